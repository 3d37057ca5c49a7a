package com.obvivio.iv.dataservice;

import org.eclipse.birt.core.data.DataType;
import org.eclipse.birt.report.service.api.ExportedColumn;

/**
 * A column of a document's result set that knows its data type (a BIRT DataType constant), which
 * BIRT's exported column does not.
 */
public class IVExportedColumn extends ExportedColumn
{
	private final int dataType;

	public IVExportedColumn( String name, String label, boolean visible, int dataType )
	{
		super( name, label, visible );
		this.dataType = dataType;
	}

	public int getDataType( )
	{
		return dataType;
	}

	/** The column's data type, DataType.ANY_TYPE for a BIRT column that does not say. */
	public static int getDataType( ExportedColumn column )
	{
		// Columns that BIRT builds itself are plain ExportedColumns and carry no type, so callers
		// get ANY_TYPE instead of a failed cast.
		return column instanceof IVExportedColumn ? ( (IVExportedColumn) column ).dataType : DataType.ANY_TYPE;
	}
}
