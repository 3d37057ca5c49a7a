package com.obvivio.iv.model.impl.data;

import com.obvivio.birt.report.model.api.CategoryColumnHandle;
import com.obvivio.birt.report.model.api.CategoryHandle;

import org.eclipse.birt.report.model.api.ColumnHintHandle;

/**
 * A column of a linked data model, in one of its categories; its hints are those of the category.
 */
public class IVLinkedDataSetColumn extends IVDataSetColumn
{
	private final CategoryColumnHandle columnHandle;
	private final CategoryHandle categoryHandle;

	public IVLinkedDataSetColumn( IVLinkedDataSet dataSet, CategoryColumnHandle columnHandle,
			CategoryHandle categoryHandle )
	{
		// The name and data type are taken from the category column through the overrides below,
		// not from the result-set column passed to the base.
		super( dataSet, columnHandle.getResultSetColumn( ), null );
		this.columnHandle = columnHandle;
		this.categoryHandle = categoryHandle;
	}

	@Override
	public String getCategoryName( )
	{
		return categoryHandle.getName( );
	}

	/** The help text of the column's hint in its category. */
	public String getCategoryHelpText( )
	{
		// Without a hint there is no help text, so null is returned.
		ColumnHintHandle hint = getColumnHint( );
		return hint == null ? null : hint.getHelpText( );
	}

	@Override
	public String getName( )
	{
		return columnHandle.getName( );
	}

	@Override
	public String getDataType( )
	{
		return columnHandle.getDataType( );
	}
}
