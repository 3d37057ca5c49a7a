package com.obvivio.birt.report.model.api.dashboard;

/**
 * Gadget content: a button applying the pending selections.
 */
public interface IApplyButtonHandle extends IGadgetContentHandle
{
	/**
	 * The handle that wrap returns for kind "applyButton" implements this interface.
	 */
	String getDisplayName( );
}
