/*
 * Keeps a section's gadgets as children of role "gadgets", added with index -1 or at a caller's
 * index and returned as a new typed list.
 */
package com.obvivio.birt.report.model.api.dashboard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.core.Module;
import org.eclipse.birt.report.model.elements.FreeForm;

class SectionHandle extends DashboardElementHandle implements ISectionHandle
{
	SectionHandle( Module module, FreeForm element )
	{
		super( module, element );
	}

	public void addGadget( IGadgetItemHandle gadget ) throws SemanticException
	{
		addChild( "gadgets", gadget, -1 );
	}

	public void addGadget( IGadgetItemHandle gadget, int index )
			throws SemanticException
	{
		addChild( "gadgets", gadget, index );
	}

	public List<IGadgetItemHandle> getAllGadgets( )
	{
		return new ArrayList<IGadgetItemHandle>( children( "gadgets" ) );
	}

	public void removeGadget( IGadgetItemHandle gadget )
			throws SemanticException
	{
		// Removal goes through the report items slot rather than the "gadgets" role. The gadget
		// must be a DashboardElementHandle, or the cast throws ClassCastException.
		getReportItems( ).drop( (DashboardElementHandle) gadget );
	}
}
