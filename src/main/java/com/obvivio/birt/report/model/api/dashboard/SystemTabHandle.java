/*
 * Gives a system tab named settings by prefixing each name with "custom.", so
 * setCustomProperty("folder", v) writes the property "custom.folder". Title, refresh, header and
 * footer settings come from TitledHandle.
 */
package com.obvivio.birt.report.model.api.dashboard;

import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.core.Module;
import org.eclipse.birt.report.model.elements.FreeForm;

/**
 * Custom properties are user properties named "custom." and the property's name.
 */
class SystemTabHandle extends TitledHandle implements ISystemTabHandle
{
	SystemTabHandle( Module module, FreeForm element )
	{
		super( module, element );
	}

	public String getCustomProperty( String name )
	{
		return getStringProperty( "custom." + name );
	}

	public void setCustomProperty( String name, String value )
			throws SemanticException
	{
		setProperty( "custom." + name, value );
	}
}
