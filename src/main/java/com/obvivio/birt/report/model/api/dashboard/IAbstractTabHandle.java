package com.obvivio.birt.report.model.api.dashboard;

import org.eclipse.birt.report.model.api.TimeIntervalHandle;

/**
 * A tab of a dashboard: a tab of gadgets or a system tab.
 */
public interface IAbstractTabHandle
{
	TimeIntervalHandle getAutoRefresh( );

	String getBackgroundColor( );

	String getBackgroundImage( );

	String getFooterHTML( );

	String getHeaderHTML( );

	/**
	 * The element ID of the tab's item in the design.
	 */
	long getID( );

	/**
	 * The name that the dashboard's "activeTab" property and getTabByName are matched against.
	 */
	String getName( );

	String getTitle( );

	boolean showFooter( );

	boolean showHeader( );
}
