package com.obvivio.iv.model.dashboard;

import com.obvivio.birt.report.model.api.dashboard.IAbstractTabHandle;
import com.obvivio.iv.exception.IVExecutionException;

import java.util.List;
import java.util.Map;

/**
 * The dashboard of a design: its tabs, their gadgets and the events between them.
 */
public interface IIVDashboard
{
	/** The active tab, else the first tab, else null. */
	IAbstractTabHandle getActiveTab( );

	/** The name of the tab set active, or null. */
	String getRealActiveTab( );

	/**
	 * Set by name, while getActiveTab answers with a tab handle; switching can fail with
	 * IVExecutionException.
	 */
	void setActiveTab( String tabName ) throws IVExecutionException;

	List<IIVGadget> getAllGadgets( );

	/**
	 * Gadgets of the given tab only; the overload without a tab is not limited to one tab.
	 */
	List<IIVGadget> getAllGadgets( IAbstractTabHandle tab );

	/**
	 * Passes a selector's event with its values (by value column) to the gadgets observing it;
	 * returns the gadgets that changed.
	 */
	List<IIVGadget> processEvent( IIVSelector selector, String event, Map<String, String[]> values )
			throws IVExecutionException;

	/** Reads the libraries and data designs the design includes again. */
	void reloadDataDesigns( ) throws IVExecutionException;
}
