package com.obvivio.iv.dataservice;

import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import com.obvivio.reportapi.engine.FilterCondition;
import com.obvivio.reportapi.engine.SortCriteria;
import com.obvivio.schemas.ResultSetData;

import org.eclipse.birt.report.service.api.ExportedResultSet;
import org.eclipse.birt.report.service.api.InputOptions;
import org.eclipse.birt.report.service.api.ReportServiceException;

/**
 * The viewer's data service: the result sets of a report document, extracted as CSV text, and
 * that text read back as rows.
 */
public interface IIVReportDataService
{
	/**
	 * The result sets of the document for the element with the iid (all when iid is null), with
	 * their columns sorted by name when asked.
	 */
	List<ExportedResultSet> getResultSetsMetadata( String documentName, String iid,
			InputOptions options, boolean sortColumn ) throws ReportServiceException;

	/** Writes the rows of the result set (or cube) of the document as separated text. */
	void extractResultSet( String documentName, String resultSetName, boolean isCube,
			Collection<String> columns, Set<FilterCondition> filters, Set<SortCriteria> sorts,
			Integer rowCount, InputOptions options, OutputStream out ) throws ReportServiceException;

	/** The CSV text as rows; the first line names the columns. */
	ResultSetData getResultSetData( String csv, Collection<String> columns, boolean useDisplayNames );

	/** The CSV text as rows, at most maxRow of them (all for a negative maxRow). */
	ResultSetData getResultSetData( String csv, Collection<String> columns, boolean useDisplayNames,
			int maxRow );

	/** As getResultSetData, with the values of each row in the order of the columns. */
	ResultSetData getCheckboxtreeResultSetData( String csv, Collection<String> columns,
			boolean useDisplayNames, int maxRow );
}
