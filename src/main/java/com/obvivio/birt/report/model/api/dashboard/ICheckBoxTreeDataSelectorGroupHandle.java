/*
 * Declares a tree selector of check boxes. It keeps a list of selected paths, each an
 * ISelectedValuesHandle, which can be added to or cleared. It also carries flags for multiple
 * values and search, a null-value option, and the root's name.
 */
package com.obvivio.birt.report.model.api.dashboard;

import java.util.List;

import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * A selector showing its columns as a tree of check boxes; it keeps the selected paths.
 */
public interface ICheckBoxTreeDataSelectorGroupHandle extends IDataSelectorHandle
{
	void addSelectedValues( ISelectedValuesHandle values ) throws SemanticException;

	boolean allowMultiValue( );

	void clearSelectedValuesList( ) throws SemanticException;

	List getAllSelectedValuesLists( );

	String getNullValueOption( );

	String getRootName( );

	boolean isSearchEnabled( );

	void setAllowMultiValue( boolean allow ) throws SemanticException;

	void setNullValueOption( String option ) throws SemanticException;

	void setRootName( String name ) throws SemanticException;

	void setSearchEnable( boolean enable ) throws SemanticException;
}
