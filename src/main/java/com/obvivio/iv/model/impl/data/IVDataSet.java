/*
 * Wraps a BIRT data set handle and exposes its columns and column hints through the IV model
 * interfaces. Column wrappers and hint lookups are built lazily on first use and then cached in
 * fields of the instance, so later changes to the underlying handle are not picked up. Hints live
 * in a two-level map keyed by category name and then by column name or alias; the null category is
 * used for plain data sets, and subclasses override the column and hint builders to fill other
 * categories. Name lookups such as getColumn, getBinding and getAnalysisType walk the cached
 * column list, while getColumnHint, getActionHandle and getAnalysisColumn read the hint map.
 */
package com.obvivio.iv.model.impl.data;

import com.obvivio.birt.report.model.api.DataMartDataSetHandle;
import com.obvivio.birt.report.model.api.DataMartDataSourceHandle;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.model.data.IIVDataMart;
import com.obvivio.iv.model.data.IIVDataSet;
import com.obvivio.iv.model.data.IIVDataSetColumn;
import com.obvivio.iv.model.impl.IVElement;
import com.obvivio.iv.utility.IVDataTypeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.report.model.api.ActionHandle;
import org.eclipse.birt.report.model.api.ColumnHintHandle;
import org.eclipse.birt.report.model.api.ComputedColumnHandle;
import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.DataSourceHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ResultSetColumnHandle;
import org.eclipse.birt.report.model.api.ScriptDataSetHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;

public class IVDataSet extends IVElement implements IIVDataSet
{

	/**
	 * Underlying design element; initColumnHintCaches, drop and getColumnHintMap check it for
	 * null.
	 */
	DataSetHandle dataSetHandle;
	/**
	 * Cached column wrappers filled once by getAllColumns; an empty collection means not yet
	 * built, so a data set with no columns is rebuilt on every call.
	 */
	protected final Collection<IIVDataSetColumn> dataSetcolumns = new ArrayList<IIVDataSetColumn>();
	/**
	 * Category name to a map from column name or alias to hint; the base class fills only the null
	 * key, and a non-empty map means the cache has been built.
	 */
	protected final Map <String,Map<String,ColumnHintHandle>> hintColumns = new HashMap<String,Map<String,ColumnHintHandle>>();
	
	public IVDataSet(ReportDesignHandle designHandle, DataSetHandle dataSetHandle) 
	{
		super(designHandle);
		this.dataSetHandle = dataSetHandle;
	}

	public Iterator clientsIterator( )
	{
		return dataSetHandle.clientsIterator( );
	}
	
	/**
	 * Returns null both when the category has no entry and when the column has none in it; the
	 * base class only fills the null category.
	 */
	public ColumnHintHandle getColumnHint(String categoryName, String columnName)
	{
		Map<String, ColumnHintHandle> columnHints = getAllColumnHints().get(categoryName);
		if (columnHints != null)
		{
			return columnHints.get(columnName);
		}
		return null;
	}
	
	/**
	 * Runs once: after the first pass the map holds the null key and is no longer empty. Each hint
	 * is stored under its column name and again under its alias, so either key resolves it; if an
	 * alias equals another hint's column name, whichever is put later wins.
	 */
	protected void initColumnHintCaches()
	{
		if (hintColumns.isEmpty() && dataSetHandle != null)
		{
			HashMap<String,ColumnHintHandle> columnHints = new HashMap<String,ColumnHintHandle>();
			Iterator iChH = dataSetHandle.columnHintsIterator();
			while (iChH != null && iChH.hasNext())
			{
				ColumnHintHandle iChH1 = (ColumnHintHandle) iChH.next();
				
				if (iChH1 != null) 
				{
					if (iChH1.getColumnName() != null)
						columnHints.put(iChH1.getColumnName(), iChH1);
					if (iChH1.getAlias() != null)
						columnHints.put(iChH1.getAlias(), iChH1);
				}
			}
			// Plain data sets keep all their hints under the null category, which
			// getColumnHint(null, name) and the column wrappers read.
			hintColumns.put(null, columnHints);
		}
	}
	
	public Map<String, Map<String, ColumnHintHandle>> getAllColumnHints() 
	{	
		initColumnHintCaches();
		return hintColumns;
	}
	
	/**
	 * Result-set columns come first, then computed columns, collected in a LinkedHashMap keyed by
	 * name so the output order follows the handle. A computed column whose name matches a
	 * result-set column replaces that wrapper but keeps its position, because LinkedHashMap keeps
	 * insertion order when a key is put again.
	 */
	public Collection<IIVDataSetColumn> getAllColumns()
	{
		if (dataSetcolumns.isEmpty())
		{
			Iterator iResultSet = null;
			
			// When a data mart data set wraps a script data set, the columns come from its
			// result-set hints; otherwise cached metadata is preferred over the declared result
			// set.
			if (dataSetHandle instanceof DataMartDataSetHandle && ((DataMartDataSetHandle)dataSetHandle).getDataObjectInstance() instanceof ScriptDataSetHandle)
			{
				iResultSet = dataSetHandle.resultSetHintsIterator();
			}
			else
			{
				if (dataSetHandle.getCachedMetaDataHandle() != null)
					iResultSet = dataSetHandle.getCachedMetaDataHandle().getResultSet().iterator();
			    else
			    	iResultSet = dataSetHandle.resultSetIterator( );
			}
		    Map<String,IIVDataSetColumn> columns = new LinkedHashMap<String,IIVDataSetColumn>();
		    while(iResultSet.hasNext())
		    {
		    	ResultSetColumnHandle resultSetColumnHandle =  (ResultSetColumnHandle)iResultSet.next();
		    	columns.put(resultSetColumnHandle.getColumnName(), new IVDataSetColumn(this,resultSetColumnHandle,null));
		    }
		    Iterator iComputedColumn = dataSetHandle.computedColumnsIterator();
		    while(iComputedColumn.hasNext())
		    {
		    	ComputedColumnHandle computedColumnHandle =  (ComputedColumnHandle)iComputedColumn.next();
		    	columns.put(computedColumnHandle.getName(), new IVDataSetColumn(this,null,computedColumnHandle));
		    	
		    }
		    // Filling the shared collection marks the cache as built; callers receive this same
		    // collection, not a copy.
		    dataSetcolumns.addAll(columns.values());
		}
	    return dataSetcolumns;

	}
	
	public Iterator<IIVDataSetColumn> columnIterator()
	{
		return getAllColumns().iterator( );
	}
	public void drop( ) throws IVExecutionException
	{
		if (dataSetHandle != null)
		{
			try 
			{
				dataSetHandle.drop( );
			} 
			catch (SemanticException e) 
			{
				throw new IVExecutionException(e);
			}
		}
	}
	/**
	 * Looks in the null category only, so the name may match either a hint's column name or its
	 * alias.
	 */
	public ActionHandle getActionHandle(String name) {
		if (name == null)
			return null;
		ColumnHintHandle columnHint = getColumnHint(null, name);
		if (columnHint != null)
			return columnHint.getActionHandle();
		return null;
	}

	/**
	 * Same null-category lookup as getActionHandle, returning the hint's analysis column instead
	 * of its action.
	 */
	public String getAnalysisColumn(String name) {
		if (name == null)
			return null;
		Map<String, ColumnHintHandle> columnHints = getAllColumnHints().get(null);
		if (columnHints != null)
		{
			ColumnHintHandle columnHint = columnHints.get(name);
			if (columnHint != null)
			{
				return columnHint.getAnalysisColumn();
			}
		}
		return null;
	}

	/**
	 * Unlike getAnalysisColumn, this resolves through each column wrapper's own hint, matching the
	 * wrapper name (alias first); the first matching column that has a hint wins.
	 */
	public String getAnalysisType(String name) {
		if (name != null)
		{
			Collection<IIVDataSetColumn> dataSetColumns = getAllColumns();
			for (IIVDataSetColumn dataSetColumn : dataSetColumns)
			{
				if (name.equals(dataSetColumn.getName()))
				{
					ColumnHintHandle hint = dataSetColumn.getColumnHint();
					if (hint != null)
					{
						return hint.getAnalysis();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Exact match against getName, which returns the alias when the hint defines one; null when
	 * nothing matches.
	 */
	public IIVDataSetColumn getBinding(String name)
	{
		Iterator <IIVDataSetColumn> iColumns = columnIterator();
		while (iColumns.hasNext())
		{
			IIVDataSetColumn column = iColumns.next();
			if (column.getName().equals(name))
				return column;
		}
		return null;
	}

	/**
	 * Besides plain name matching, a date-typed column can be addressed as base/attribute. For
	 * "OrderDate/year" the slash is at 9, so baseName is "OrderDate" and attributeName is "year",
	 * and that column's getAttribute result is returned at once, even if null. A leading or
	 * trailing slash skips this path.
	 */
	public IIVDataSetColumn getColumn(String name)
	{
		IIVDataSetColumn column = null;
		Iterator <IIVDataSetColumn> iColumns = columnIterator();
		String columnName = name;
		while (iColumns.hasNext())
		{
			IIVDataSetColumn column1 = iColumns.next();
			if (IVDataTypeUtil.isDateType(column1.getDataType()))
			{
				int slashPos = columnName != null ? columnName.lastIndexOf("/"): -1;
				if (slashPos > 0 && slashPos < (columnName.length() - 1))
				{
					String attributeName = columnName.substring(slashPos + 1);
					String baseName = columnName.substring(0, slashPos);
					if (column1.getName().equals(baseName))
					{
						// date column addressed as "column/attribute"
						return column1.getAttribute(attributeName);
					}
				}
			}
			if (column1.getName().equals(columnName))
			{
				column = column1;
				break;
			}
		}
		return column;
	}
	
	/**
	 * Builds a new IVDataMart wrapper on each call from the data mart's data source; null for any
	 * other handle type.
	 */
	public IIVDataMart getDataMart() {
		if (dataSetHandle instanceof DataMartDataSetHandle)
		{
			DataSourceHandle dataSourceHandle = ((DataMartDataSetHandle)dataSetHandle).getDataSource();
			return new IVDataMart(designHandle, (DataMartDataSourceHandle) dataSourceHandle);
		}
		return null;
	}

	public String getDataObject() {
		if (dataSetHandle instanceof DataMartDataSetHandle) 
		{
			return ((DataMartDataSetHandle)dataSetHandle).getDataObject();
		}
		return null;
	}
	
	public DataSetHandle getDataSetHandle()
	{
		return dataSetHandle;
	}
	
	public String getDataSource() 
	{
		return dataSetHandle.getDataSourceName( );
	}

	/**
	 * Both id accessors return the same handle ID.
	 */
	public long getId() {
		return dataSetHandle.getID();
	}

	public long getID() {
		return dataSetHandle.getID();
	}
	
	public String getName() {
		return dataSetHandle.getName( );
	}

	/**
	 * Data mart data sets report their own visibility; any other handle counts as visible unless
	 * its isVisible boolean property is false.
	 */
	public boolean isVisible()
	{
		if (dataSetHandle instanceof DataMartDataSetHandle)
		{
            return ((DataMartDataSetHandle)dataSetHandle).isVisible( );
		}
		if (!dataSetHandle.getBooleanProperty(
				"isVisible" ))
		{
			return false;
		}
		return true;
	}

	/**
	 * Picks the source the same way as getAllColumns but returns the raw result-set iterator,
	 * without computed columns and without wrapping.
	 */
	public Iterator resultSetIterator( )
	{
		Iterator iResultSet = null;
		if (dataSetHandle instanceof DataMartDataSetHandle && ((DataMartDataSetHandle)dataSetHandle).getDataObjectInstance() instanceof ScriptDataSetHandle)
		{
			iResultSet = dataSetHandle.resultSetHintsIterator();
		}
		else
		{
			if (dataSetHandle.getCachedMetaDataHandle() != null)
				iResultSet = dataSetHandle.getCachedMetaDataHandle().getResultSet().iterator();
		    else
		    	iResultSet = dataSetHandle.resultSetIterator( );
		}
		return iResultSet;
	}
	@Override
	public String getElementTypeString()
	{
		return "DATASET";
	}
	
	/**
	 * Separate cache for getColumnHintMap, keyed by column name only, unlike hintColumns which
	 * also keys by alias; null until the first call.
	 */
	private Map<String, ColumnHintHandle> columnHintMapCache = null;
	
	/******************************************************************************
	 * getColumnHintMap 
	 * 	
	 * 	return HashMap of columnName key with ColumnHintHandle value, or null if 
	 * 	dataSetHandle is missing.
	 */
	public Map<String, ColumnHintHandle> getColumnHintMap()
	{	
		// load map cache if empty:
		if (columnHintMapCache != null)
		{
			return columnHintMapCache;
		}
		else
		{
			columnHintMapCache = new HashMap<String, ColumnHintHandle>();
		}
		
		if (dataSetHandle == null)
		{
			return null;
		}
		
		List<ColumnHintHandle> columnHints = new ArrayList<ColumnHintHandle>();
		Iterator iChH = dataSetHandle.columnHintsIterator();
		while (iChH != null && iChH.hasNext())
		{
			ColumnHintHandle iChH1 = (ColumnHintHandle) iChH.next();
			
			if (iChH1 != null) 
			{
				String hintColumnName = iChH1.getColumnName();
				if (hintColumnName != null)
					columnHintMapCache.put(hintColumnName, iChH1);
			}
		}
		return columnHintMapCache;
	}
}
