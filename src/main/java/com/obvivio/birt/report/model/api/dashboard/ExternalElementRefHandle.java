/*
 * Reads an external element reference: the source file and the bookmark in it are two string
 * properties of the element, returned as stored.
 */
package com.obvivio.birt.report.model.api.dashboard;

import org.eclipse.birt.report.model.core.Module;
import org.eclipse.birt.report.model.elements.FreeForm;

class ExternalElementRefHandle extends DashboardElementHandle implements
		IExternalElementRefHandle
{
	ExternalElementRefHandle( Module module, FreeForm element )
	{
		super( module, element );
	}

	public String getSourceFile( )
	{
		return getStringProperty( "sourceFile" );
	}

	public String getTargetBookmark( )
	{
		return getStringProperty( "targetBookmark" );
	}
}
