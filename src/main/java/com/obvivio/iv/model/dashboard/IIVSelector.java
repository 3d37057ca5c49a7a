package com.obvivio.iv.model.dashboard;

import com.obvivio.iv.model.IIVElement;
import com.obvivio.iv.model.IIVFilter;
import com.obvivio.iv.model.data.IIVCube;
import com.obvivio.iv.model.data.IIVDataSet;

import java.util.List;
import java.util.Map;

/**
 * A data selector gadget content of a dashboard.
 */
public interface IIVSelector extends IIVElement
{
	String getTitle( );

	/** The gadget showing the selector. */
	IIVGadget getGadget( );

	/** The value column of the selector's first column setting. */
	String getColumnName( );

	/**
	 * The data type of the selector's values, given as text.
	 */
	String getDataType( );

	/** The filter operator the selector applies, or null to choose by its values. */
	String getOperator( );

	/**
	 * The kind of selector as text; isGroupSelector and isTreeSelector answer for particular
	 * kinds.
	 */
	String getSelectorType( );

	/**
	 * Slicer filters, in the same IIVFilter type that charts use.
	 */
	List<IIVFilter> getSlicer( );

	/** The name of the parameter the selector gives its value to, or null. */
	String getParameterName( );

	/**
	 * Asked separately from getParameterName; check both before passing a value on to a parameter.
	 */
	boolean hasParameterBinding( );

	/** The report whose parameter the selector sets, or null. */
	String getReportParameterFileName( );

	/** Whether the selector chooses the version of a data mart. */
	boolean isDataMartVersionBased( );

	boolean isGroupSelector( );

	boolean isTreeSelector( );

	/** The values the selector holds, by value column. */
	Map<String, String[]> getLocaleNeutralValues( );

	/** The values the selector holds for its first column. */
	String[] getSelectedValues( );

	/** Whether the selector's values come from a cube, or from a data set. */
	boolean isCubeBased( );

	/**
	 * Pairs with isCubeBased; getDataSet and getCube give the source behind each case.
	 */
	boolean isDataSetBased( );

	IIVDataSet getDataSet( );

	IIVCube getCube( );

	/** One row per column setting: its display column and its value column. */
	String[][] getBindings( );

	/** The pattern of the selector's property "displayFormat", or null. */
	String getDisplayFormat( );

	/** The most values the selector lists (property "listLimit"); 0 for no limit. */
	int getListLimit( );
}
