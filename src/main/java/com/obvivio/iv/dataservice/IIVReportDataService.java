package com.obvivio.iv.dataservice;

import java.util.List;

import org.eclipse.birt.report.service.api.ExportedResultSet;
import org.eclipse.birt.report.service.api.InputOptions;
import org.eclipse.birt.report.service.api.ReportServiceException;

/**
 * The viewer's data service: the result sets of a report document.
 */
public interface IIVReportDataService
{
	/**
	 * The result sets of the document for the element with the iid (all when iid is null), with
	 * their columns sorted by name when asked.
	 */
	List<ExportedResultSet> getResultSetsMetadata( String documentName, String iid,
			InputOptions options, boolean sortColumn ) throws ReportServiceException;
}
