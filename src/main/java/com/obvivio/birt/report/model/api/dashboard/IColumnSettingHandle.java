package com.obvivio.birt.report.model.api.dashboard;

import java.util.List;

/**
 * How a selector shows one column: value and display columns, order and formats.
 */
public interface IColumnSettingHandle
{
	String getDateTimeFormat( );

	String getDisplayColumn( );

	String getNumberFormat( );

	List<String> getSelectedValues( );

	String getSortDirection( );

	String getStringFormat( );

	String getValueColumn( );
}
