/*
 * Describes one data set column for the viewer: its name, display name, type, format and column
 * hint. A column can have attributes, such as a date column's year, which are columns themselves.
 */
package com.obvivio.iv.model.data;

import com.obvivio.schemas.Format;

import java.util.Collection;

import org.eclipse.birt.report.model.api.ColumnHintHandle;
import org.eclipse.birt.report.model.api.FormatValueHandle;

/**
 * A column of a data set.
 */
public interface IIVDataSetColumn
{
	IIVDataSetColumn getAttribute( String name );

	Collection<IIVColumnAttribute> getAttributes( );

	ColumnHintHandle getColumnHint( );

	String getDataType( );

	String getDisplayName( );

	Format getFormat( );

	FormatValueHandle getFormatValueHandle( );

	String getName( );
}
