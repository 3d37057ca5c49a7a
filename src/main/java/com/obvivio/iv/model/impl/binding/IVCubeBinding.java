package com.obvivio.iv.model.impl.binding;

import org.eclipse.birt.report.model.api.ComputedColumnHandle;

/**
 * A column binding of a cube-bound item; its expression references dimension levels or measures.
 */
public class IVCubeBinding extends IVColumnBinding
{
	public IVCubeBinding( ComputedColumnHandle handle, boolean sharedBinding )
	{
		// Adds no behaviour; the type alone marks a cube binding.
		super( handle, sharedBinding );
	}
}
