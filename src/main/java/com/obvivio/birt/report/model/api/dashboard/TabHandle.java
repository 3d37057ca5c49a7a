/*
 * Backs a tab. Sections and free-form gadgets are two separate child lists, of roles "sections"
 * and "freeFormGadgets". The external tab's name and reference are two string properties. Title,
 * refresh, header and footer settings come from TitledHandle.
 */
package com.obvivio.birt.report.model.api.dashboard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.core.Module;
import org.eclipse.birt.report.model.elements.FreeForm;

class TabHandle extends TitledHandle implements ITabHandle
{
	TabHandle( Module module, FreeForm element )
	{
		super( module, element );
	}

	public void addFreeFormGadget( IGadgetItemHandle gadget )
			throws SemanticException
	{
		addChild( "freeFormGadgets", gadget, -1 );
	}

	public void addSection( ISectionHandle section ) throws SemanticException
	{
		addChild( "sections", section, -1 );
	}

	public String getExternalTabName( )
	{
		return getStringProperty( "externalTabName" );
	}

	public String getExternalTabReference( )
	{
		return getStringProperty( "externalTabReference" );
	}

	public List<IGadgetItemHandle> getFreeFormGadgets( )
	{
		// Free-form gadgets come back as a new typed list, while getSections returns the sections
		// list just as children gives it.
		return new ArrayList<IGadgetItemHandle>( children( "freeFormGadgets" ) );
	}

	public List getSections( )
	{
		return children( "sections" );
	}

	public void setExternalTabName( String name ) throws SemanticException
	{
		setProperty( "externalTabName", name );
	}

	public void setExternalTabReference( String reference )
			throws SemanticException
	{
		setProperty( "externalTabReference", reference );
	}
}
