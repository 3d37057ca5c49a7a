package com.obvivio.iv.dataservice;

import java.util.List;

import org.eclipse.birt.report.service.api.ExportedColumn;
import org.eclipse.birt.report.service.api.ExportedResultSet;

/**
 * A result set of a document that knows whether it comes from a cube (BIRT's result set does
 * not).
 */
public class IVExportedResultSet extends ExportedResultSet
{
	private final boolean fromCube;

	public IVExportedResultSet( String queryName, List<ExportedColumn> columns, boolean fromCube )
	{
		super( queryName, columns );
		this.fromCube = fromCube;
	}

	public boolean isFromCube( )
	{
		return fromCube;
	}

	/** Whether the result set comes from a cube; BIRT's own result sets come from queries. */
	public static boolean isFromCube( ExportedResultSet resultSet )
	{
		// A plain BIRT result set never counts as cube data, so callers can pass any
		// ExportedResultSet without checking its class first.
		return resultSet instanceof IVExportedResultSet && ( (IVExportedResultSet) resultSet ).fromCube;
	}
}
