/*
 * Wraps one column of an IV data set, backed by either a result-set column or a computed column,
 * and derives its name, type and formatting from the matching column hint. The hint is found
 * through the owning data set's hint cache under this column's category name, which is null here,
 * and is kept once found. Name, heading, display name, alignment, pattern and formats all read
 * from that hint, so a column with no hint reports its raw column name and null for the rest.
 */
package com.obvivio.iv.model.impl.data;

import com.obvivio.iv.datatype.FormatConverter;
import com.obvivio.iv.model.data.IIVColumnAttribute;
import com.obvivio.iv.model.data.IIVDataSet;
import com.obvivio.iv.model.data.IIVDataSetColumn;
import com.obvivio.iv.model.impl.IVElement;
import com.obvivio.schemas.Format;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.eclipse.birt.report.model.api.ColumnHintHandle;
import org.eclipse.birt.report.model.api.ComputedColumnHandle;
import org.eclipse.birt.report.model.api.FormatValueHandle;
import org.eclipse.birt.report.model.api.PropertyHandle;
import org.eclipse.birt.report.model.api.ResultSetColumnHandle;
import org.eclipse.birt.report.model.api.elements.structures.FormatValue;

public class IVDataSetColumn extends IVElement implements IIVDataSetColumn
{
	/**
	 * IVDataSet builds each column with one of the two handles set and the other null;
	 * getDataType, getColumnHint and getName check the result-set column first.
	 */
	protected ComputedColumnHandle computedColumnHandle;
	protected ResultSetColumnHandle resultSetColumnHandle;
	protected IIVDataSet ivDataSet;
	/**
	 * Set lazily by getColumnHint; while no hint matches it stays null and is looked up again on
	 * each call.
	 */
	protected ColumnHintHandle columnHintHandle = null;
	/**
	 * Cached result of getName, computed once and never reset.
	 */
	private String cacheName;
	public  IVDataSetColumn(IIVDataSet dataSet,ResultSetColumnHandle resultSetColumnHandle,ComputedColumnHandle computedColumnHandle)
	{
		super(dataSet.getDesignHandle());
		this.ivDataSet = dataSet;
		this.resultSetColumnHandle = resultSetColumnHandle;
		this.computedColumnHandle = computedColumnHandle;
	}

	public String getAlignment( )
	{
		ColumnHintHandle columnHintHandle =  this.getColumnHint();
		return columnHintHandle!=null?columnHintHandle.getHorizontalAlign():null;
	}
	
	public String getCategoryName( ) {
		return null;
	}
	
	/**
	 * Looks up the hint by the raw column or computed-column name, not by alias, in the data set's
	 * map for getCategoryName(); in a plain data set that map also holds alias keys.
	 */
	public ColumnHintHandle getColumnHint(  )
	{
		if (columnHintHandle == null)
		{
			Map<String, ColumnHintHandle> columnHints  = ivDataSet.getAllColumnHints().get(getCategoryName());

			if (getResultSetColumn() != null)
			{
				columnHintHandle =  columnHints.get(getResultSetColumn().getColumnName());
			}
			else if (getComputedColumn() != null)
			{
				columnHintHandle =  columnHints.get(getComputedColumn().getName());
			}
		}
		return columnHintHandle;
		
	}

	public String getDataType( )
	{
		if (getResultSetColumn() != null)
			return getResultSetColumn().getDataType();
		if (getComputedColumn() != null)
			return getComputedColumn().getDataType();
		return null;
	}

	public String getHeading( )
	{
		String heading = null;
		ColumnHintHandle columnHintHandle = this.getColumnHint();
		if(columnHintHandle!=null)
		heading =  columnHintHandle.getHeading();
		return heading;
	}
	public String getDisplayName()
	{
		String displayName = null;
		ColumnHintHandle columnHintHandle = this.getColumnHint();
		if(columnHintHandle!=null)
		displayName =  columnHintHandle.getDisplayName();
		return displayName;
	}

	/**
	 * Conversion combines the hint's column name, this column's data type and the hint's value
	 * format; without a hint the result is null.
	 */
	public Format getFormat( ) {
		ColumnHintHandle columnHintHandle = this.getColumnHint();
		Format format = null;
		if(columnHintHandle!=null)
		format =  FormatConverter.from(columnHintHandle.getColumnName(), getDataType(), columnHintHandle.getValueFormat());
		return format;
	}
	@Override
	public FormatValueHandle getFormatValueHandle( ) {
		ColumnHintHandle columnHintHandle = this.getColumnHint();
		if (columnHintHandle != null)
		{
			// The value format is a structure inside the data set's columnHints list property, so
			// its handle is obtained relative to that property handle.
			PropertyHandle propertyHandle = ivDataSet.getDataSetHandle().getPropertyHandle("columnHints");
			if (columnHintHandle.getValueFormat() != null)
				return (FormatValueHandle) columnHintHandle.getValueFormat().getHandle(propertyHandle);
		}
		return null;
	}
	/**
	 * A non-empty alias takes precedence; an empty alias falls back to the result-set column name,
	 * then the computed column name. The result is cached, so an alias added to the hint later is
	 * not reflected.
	 */
	public String getName( )
	{
		if (cacheName == null)
		{
			String name = null;
			ColumnHintHandle columnHint  = getColumnHint();
			String alias = null;
			if (columnHint != null)
			{
				alias = columnHint.getAlias();
				if (alias != null && !alias.isEmpty())
					name = alias;
			}
			if (name == null)
			{
				if (getResultSetColumn() != null)
					name = getResultSetColumn().getColumnName();
				else 
					if (getComputedColumn() != null)
						name = getComputedColumn().getName();
			}
			cacheName = name;
		}
		return cacheName;
	}

/**
 * For Currency formats whose pattern contains .' after the first character, every single quote is
 * removed, so #,##0.'00' becomes #,##0.00; other categories keep their quotes.
 */
public String getPattern( )
	{
		String result = null;
		ColumnHintHandle columnHint = this.getColumnHint();
		
		if(columnHint != null)
		{
			FormatValue format = columnHint.getValueFormat();
			
			if (format != null)
			{
				String category = format.getCategory();
				result = format.getPattern();
				
				if(   "Currency".equals(category)
					 &&    result!=null && result.indexOf(".'")>0)
				{
					result = result.replaceAll("'", "");
				}
			}
		}
		return result;
	}

	public ResultSetColumnHandle getResultSetColumn( )
	{
		return resultSetColumnHandle;
	}

	public ComputedColumnHandle getComputedColumn( )
	{
		return computedColumnHandle;
	}
	@Override
	public String getElementTypeString() 
	{
		return "DATASET_COLUMN";
	}

	/**
	 * No attributes at this level, so getAttribute returns null unless getAttributes is
	 * overridden.
	 */
	public Collection<IIVColumnAttribute> getAttributes()
	{
		return Collections.<IIVColumnAttribute>emptyList();
	}

	public IIVDataSet getDataSet() 
	{
		return ivDataSet;
	}

	/**
	 * Linear search by exact name; returns the first match, or null when none matches.
	 */
	@Override
	public IIVColumnAttribute getAttribute(String name) 
	{
		Collection<IIVColumnAttribute> columnAtributes = getAttributes();
		if (columnAtributes != null)
		{
			for(IIVColumnAttribute attribute:columnAtributes)
			{
				if (attribute.getName().equals(name))
					return attribute;
			}
		}
		return null;
	}
	
	
	
	



}
