/*
 * A dashboard node that shows the current selections; it adds nothing to the common gadget content
 * handle.
 */
package com.obvivio.birt.report.model.api.dashboard;

import org.eclipse.birt.report.model.core.Module;
import org.eclipse.birt.report.model.elements.FreeForm;

class CurrentSelectionsHandle extends GadgetContentHandle implements
		ICurrentSelectionsHandle
{
	CurrentSelectionsHandle( Module module, FreeForm element )
	{
		super( module, element );
	}
}
