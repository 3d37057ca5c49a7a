package com.obvivio.birt.report.model.api.dashboard;

/**
 * Gadget content listing the selections made in the selectors of a tab.
 */
public interface ICurrentSelectionsHandle extends IGadgetContentHandle
{
}
