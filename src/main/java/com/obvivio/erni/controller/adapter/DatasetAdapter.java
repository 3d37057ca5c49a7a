package com.obvivio.erni.controller.adapter;

import com.obvivio.erni.controller.datatype.DataFieldTree;
import com.obvivio.erni.exception.ExecutionException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.birt.report.model.api.ColumnHintHandle;
import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;

/**
 * Lists the fields of a data set of a design for the designer; subclasses know the kind of data
 * set.
 */
public abstract class DatasetAdapter
{
	protected DataSetHandle dataSetHandle;

	/**
	 * Always the data set handle itself; the constructor sets both fields to the same object.
	 */
	protected DesignElementHandle element;

	protected ReportDesignHandle rptDesignHandle;

	/** The column hints of the data set by category, filled by the subclass when it needs them. */
	protected Map<String, Collection<ColumnHintHandle>> hintColumns = new HashMap<String, Collection<ColumnHintHandle>>( );

	public DatasetAdapter( DataSetHandle dataSetHandle, ReportDesignHandle rptDesignHandle )
	{
		this.dataSetHandle = dataSetHandle;
		this.element = dataSetHandle;
		this.rptDesignHandle = rptDesignHandle;
	}

	/**
	 * Builds a new tree on every call, so fields added by one call never show up in another.
	 */
	public DataFieldTree getDataFields( ) throws ExecutionException
	{
		DataFieldTree tree = new DataFieldTree( );
		getColumnDef( dataSetHandle, tree );
		return tree;
	}

	/**
	 * Implementations add the data set's fields to parent, and getDataFields returns that tree as
	 * they left it.
	 */
	protected abstract void getColumnDef( DataSetHandle datasetHandle, DataFieldTree parent )
			throws ExecutionException;

	/** Numbers are right aligned, everything else left. */
	protected String getDefaultAlignment( String dataType )
	{
		// The type is compared ignoring case, so "Integer" and "FLOAT" are right aligned; a null
		// type gives left.
		return "decimal".equalsIgnoreCase( dataType ) || "integer".equalsIgnoreCase( dataType ) //$NON-NLS-1$ //$NON-NLS-2$
				|| "float".equalsIgnoreCase( dataType ) ? "right" : "left"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** The category name trimmed; a field without a category is listed under "". */
	protected String getNormalizedCategory( String category )
	{
		// Null gives "" and other names lose their surrounding blanks, e.g. " Sales " becomes
		// "Sales".
		return category == null ? "" : category.trim( ); //$NON-NLS-1$
	}
}
