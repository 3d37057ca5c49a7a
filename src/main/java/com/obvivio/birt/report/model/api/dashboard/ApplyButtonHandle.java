/*
 * A dashboard node for an apply button; it adds no settings beyond the common gadget content
 * handle.
 */
package com.obvivio.birt.report.model.api.dashboard;

import org.eclipse.birt.report.model.core.Module;
import org.eclipse.birt.report.model.elements.FreeForm;

class ApplyButtonHandle extends GadgetContentHandle implements
		IApplyButtonHandle
{
	ApplyButtonHandle( Module module, FreeForm element )
	{
		super( module, element );
	}
}
