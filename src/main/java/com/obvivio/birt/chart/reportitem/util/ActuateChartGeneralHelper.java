package com.obvivio.birt.chart.reportitem.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.birt.report.model.api.ModuleHandle;
import org.eclipse.birt.report.model.api.ReportItemThemeHandle;
import org.eclipse.birt.report.model.api.core.IAccessControl;

/**
 * Chart settings shared by the viewer and the designer.
 */
public class ActuateChartGeneralHelper
{
	/**
	 * Names of the chart themes the design sees, its own and those of the libraries it includes, after the
	 * name of "no theme" when asked for.
	 */
	public static List<String> getAvailableThemes( ModuleHandle handle,
			boolean includeNone, String noneName )
	{
		// A new list on each call, so callers may change it.
		List<String> names = new ArrayList<String>( );
		if ( includeNone )
		{
			// The "no theme" entry, when asked for, always comes first, before the themes.
			names.add( noneName );
		}
		// Chart themes of the design and of the libraries it includes directly, by qualified name.
		for ( ReportItemThemeHandle theme : handle.getVisibleReportItemThemes( IAccessControl.DIRECTLY_INCLUDED_LEVEL,
				"Chart" ) )
		{
			names.add( theme.getQualifiedName( ) );
		}
		return names;
	}
}
