/*
 * Exposes a linked data model as an IV data set, where columns and hints are grouped by category
 * instead of coming straight from one data set handle. Construction resolves the owning data mart,
 * either the one passed in or one derived from the model's data mart data source. Columns are
 * built per category from its category columns, and each category's hints are borrowed from the
 * origin data set behind each column's alias data set, through a per-build cache so each origin is
 * wrapped once. Dropping removes the linked data model rather than the data set handle.
 */
package com.obvivio.iv.model.impl.data;

import com.obvivio.birt.report.model.api.AliasDataSetHandle;
import com.obvivio.birt.report.model.api.CategoryColumnHandle;
import com.obvivio.birt.report.model.api.CategoryHandle;
import com.obvivio.birt.report.model.api.DataMartDataSourceHandle;
import com.obvivio.birt.report.model.api.DataMartLinkedDataModelHandle;
import com.obvivio.birt.report.model.api.LinkedDataModelDataSetHandle;
import com.obvivio.birt.report.model.api.LinkedDataModelHandle;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.model.data.IIVDataMart;
import com.obvivio.iv.model.data.IIVDataSetColumn;
import com.obvivio.iv.model.data.IIVLinkedDataModel;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.report.model.api.ColumnHintHandle;
import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.DataSourceHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;

public class IVLinkedDataSet extends IVDataSet implements IIVLinkedDataModel
{
	/**
	 * Data mart used for data source lookups; null when it was neither passed in nor derivable
	 * from the linked model.
	 */
	private IIVDataMart ivDataMart;
	/**
	 * Both constructors take a LinkedDataModelDataSetHandle, so the casts to that type in
	 * getLinkedDataModelHandle hold for instances built here.
	 */
	public IVLinkedDataSet(ReportDesignHandle designHandle, LinkedDataModelDataSetHandle dataSetHandle) 
	{
		this(designHandle,dataSetHandle,null);
	}
	public IVLinkedDataSet(ReportDesignHandle designHandle, LinkedDataModelDataSetHandle dataSetHandle,IIVDataMart ivDataMart) 
	{
		super(designHandle, dataSetHandle);
		this.ivDataMart = ivDataMart;
		// Only a data mart linked model whose data source is a data mart data source yields a
		// derived mart; any other shape leaves it null.
		if (ivDataMart == null)
		{
			if (this.dataSetHandle instanceof LinkedDataModelDataSetHandle)
			{
				LinkedDataModelHandle linkedDateModelHandle = ((LinkedDataModelDataSetHandle)dataSetHandle).getLinkedDataModel();
				if (linkedDateModelHandle instanceof DataMartLinkedDataModelHandle)
				{
					DataSourceHandle dataSourceHandle = ((DataMartLinkedDataModelHandle)linkedDateModelHandle).getDataSource();
					if (dataSourceHandle instanceof DataMartDataSourceHandle)
					{
						this.ivDataMart = new IVDataMart(designHandle,(DataMartDataSourceHandle)dataSourceHandle);
					}
				}
			}
		}
	}
	public LinkedDataModelHandle getLinkedDataModelHandle()
	{
		return ((LinkedDataModelDataSetHandle)dataSetHandle).getLinkedDataModel();
	}
	@Override
	public String getDataSource() 
	{
		// Prefers the data mart's source name over the name stored on the handle.
		if (ivDataMart!=null)
		{
			return ivDataMart.getDataSourceName();                              
		}
		return super.getDataSource();
	}

	/**
	 * Falls back to the base lookup, which returns null for handles that are not data mart data
	 * sets.
	 */
	public IIVDataMart getDataMart( )
	{
		return ivDataMart != null? ivDataMart: super.getDataMart();
	}
	
	/**
	 * Reads the data object from a data mart linked model, otherwise from the base class.
	 */
	public String getDataObject() 
	{
		if (dataSetHandle instanceof LinkedDataModelDataSetHandle)
		{
			LinkedDataModelHandle linkedDataModelHandle = ((LinkedDataModelDataSetHandle)dataSetHandle).getLinkedDataModel();
			if (linkedDataModelHandle instanceof DataMartLinkedDataModelHandle)
				return ((DataMartLinkedDataModelHandle)linkedDataModelHandle).getDataObject();
		}
		return super.getDataObject();
	}
	/**
	 * Drops the linked data model, not the data set handle, and wraps the model's
	 * SemanticException the same way the base drop does.
	 */
	public void drop( ) throws IVExecutionException
	{
		try 
		{
			getLinkedDataModelHandle().drop( );
		} 
		catch (SemanticException e) 
		{
			throw new IVExecutionException(e);
		}
	}

	/**
	 * Replaces the base column list with one IVLinkedDataSetColumn per category column, in
	 * category then column order, each tagged with its category. Null category or column lists are
	 * skipped, and an empty result is rebuilt on the next call.
	 */
	@Override
	public Collection<IIVDataSetColumn> getAllColumns()
	{
		if (dataSetcolumns.isEmpty())
		{
			LinkedDataModelHandle linkedDateModelHandle = getLinkedDataModelHandle();
			if (linkedDateModelHandle != null)
			{
				java.util.List<CategoryHandle> categoryHandles = linkedDateModelHandle.getCategories();
				if (categoryHandles != null)
				{
					for (CategoryHandle categoryHandle:categoryHandles)
					{
						java.util.List<CategoryColumnHandle> columnHandles = categoryHandle.getCategoryColumns();
						if (columnHandles != null)
						{
							for (CategoryColumnHandle columnHandle:columnHandles)
							{
								dataSetcolumns.add(new IVLinkedDataSetColumn(this,columnHandle,categoryHandle));
							}
						}
					}
				}
			}
		}
	
		return dataSetcolumns;
	}
	/**
	 * Builds one hint map per category, keyed by the category column's result-set column name. A
	 * hint is only found for columns that have an alias data set: its origin data set is checked
	 * first by column name alone, then through its full null-category map, which also matches
	 * aliases. Columns with no hint or no alias data set get no entry, and categories sharing a
	 * name overwrite each other's map.
	 */
	@Override
	protected void initColumnHintCaches() 
	{
		if (!hintColumns.isEmpty())
		{
			return;
		}
		LinkedDataModelHandle linkedDate = getLinkedDataModelHandle();
		if (linkedDate != null)
		{
			java.util.List<CategoryHandle> categoryHandles = linkedDate.getCategories();
			if (categoryHandles != null)
			{
				// Shared across all categories of one build, so each origin handle is wrapped, and
				// its hint maps computed, only once.
				DataSetCache dataSetCache = new DataSetCache(getDesignHandle());
				for (CategoryHandle categoryHandle:categoryHandles)
				{
					java.util.List<CategoryColumnHandle> columnHandles = categoryHandle.getCategoryColumns();
					if (columnHandles != null)
					{
						Map<String, ColumnHintHandle> hintColumn = new HashMap<String, ColumnHintHandle>();
						for (CategoryColumnHandle columnHandle:columnHandles)
						{
							
							AliasDataSetHandle aliasDataSetHandle = columnHandle.getAliasDataSet();
							String name = columnHandle.getResultSetColumn() == null ? null: columnHandle.getResultSetColumn().getColumnName();
							if (aliasDataSetHandle != null)
							{
								IVDataSet hintDataSet = dataSetCache.getDataSet(aliasDataSetHandle.getOriginDataSet());
								Map<String, ColumnHintHandle> columnHintMap = hintDataSet.getColumnHintMap();
								if (columnHintMap.get(name) != null)
								{
									
									hintColumn.put(name,columnHintMap.get(name));
								}
								else
								{
								
									figureColumnHintQuery:
									{
										Map<String,ColumnHintHandle> columnHintMap1 = hintDataSet.getAllColumnHints().get(null);
										if (columnHintMap1 != null)
										{
											if (columnHintMap1.get(name) != null)
											{
												hintColumn.put(name, columnHintMap1.get(name));
												break figureColumnHintQuery;
											}
										}
									}
								}
							}
						}
						// Stored even when empty, so the category is still present in the cache.
						hintColumns.put(categoryHandle.getName(), hintColumn);
					}
				}
			}
		}
	}
	
	/**
	 * Memoises IVDataSet wrappers by data set handle for the duration of one hint build, using the
	 * handle's equals and hashCode as the key.
	 */
	private static class DataSetCache
	{
		private ReportDesignHandle designHandle;
		private HashMap<DataSetHandle,IVDataSet> dataSetCache = new HashMap<DataSetHandle,IVDataSet>();
		
				protected DataSetCache(ReportDesignHandle designHandle)
		{
			this.designHandle = designHandle;
		}
		
				public IVDataSet getDataSet(DataSetHandle dataSetHandle)
		{
			IVDataSet dataSet;
			if (dataSetCache.containsKey(dataSetHandle))
			{
				dataSet = dataSetCache.get(dataSetHandle);
			}
			else
			{
				dataSet = new IVDataSet(designHandle, dataSetHandle);
				dataSetCache.put(dataSetHandle, dataSet);
			}
		
			return dataSet;
		}
	}


}
