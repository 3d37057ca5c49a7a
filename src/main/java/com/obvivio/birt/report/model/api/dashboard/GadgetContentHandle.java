package com.obvivio.birt.report.model.api.dashboard;

import org.eclipse.birt.report.model.core.Module;
import org.eclipse.birt.report.model.elements.FreeForm;

/**
 * Content of a gadget: its type is the user property "gadgetType", its external reference the
 * child of role "externalContentRef".
 */
class GadgetContentHandle extends DashboardElementHandle implements
		IGadgetContentHandle
{
	GadgetContentHandle( Module module, FreeForm element )
	{
		super( module, element );
	}

	/**
	 * Null when there is no child of the role; a child there must be an external reference, or the
	 * cast fails.
	 */
	public IExternalElementRefHandle getExternalContentRef( )
	{
		return (IExternalElementRefHandle) child( "externalContentRef" );
	}

	public String getGadgetType( )
	{
		return getStringProperty( "gadgetType" );
	}
}
