package com.obvivio.reportservice;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Runs reports and reads their parameters and bookmarks, on the report server or with the
 * in-process engine. Failures come as ActuReportServiceException (or ServerSoapFault for a fault
 * of the report server); none of them throws a checked exception.
 *
 * Status maps (runReport's results, waitForReportExecution's additional map) receive: taskStatus
 * (runReport: Integer 1 pending, 2 done, 3 failed; waitForReportExecution: the status text, as
 * it returns it), connectionHandle, ObjectID, FileType, isViewable
 * (Boolean) and, on failure, ErrorDescription.
 */
public interface IActuReportService {

	/**
	 * Runs the executable with the parameter values (ReportParameterValue); taskOptions as
	 * AcSubmitJobAction fills them (FileType, versionName, replaceExisting, maxVersions,
	 * TimeZoneID, ...). Returns the name of the output document.
	 */
	String runReport(String executableName, String outputName, Locale locale, List parameterValues,
			Map taskOptions, Map results);

	/** Returns the status: Done, FirstPage, Pending or Failed. */
	String waitForReportExecution(String objectId, String connectionHandle, Map additional, Locale locale);

	/** Returns the status after cancelling: Succeeded, or Done / Failed when the run had ended. */
	String cancelReport(String objectId, String connectionHandle, Locale locale);

	/**
	 * The parameter definitions (ReportParameter) of a design or document. rootType 1 and 2 name
	 * information object sources, which the engine treats as plain designs.
	 */
	List getReportParameters(String fileName, int rootType, Locale locale, boolean withSelectionLists,
			Map parameterValues);

	/**
	 * The choices (Map.Entry of label to value) of a list parameter; in a cascading group, those
	 * that follow the preceding values (ReportParameterValue). Options: PickListFilter,
	 * PickListStartIndex, PickListFetchSize; extendedInfo receives PickListTotalCount (Long).
	 */
	List getParameterPickList(String fileName, String parameterName, String cascadingGroupName,
			List precedingValues, Locale locale, String dependentFileType, Map options, Map extendedInfo,
			String connectionHandle);

	/** The bookmarks (IBookmark) of a design's report items. */
	List getBookmarksFromDesign(String fileName, Locale locale);

	/** The bookmarks (IBookmark) of a report document. */
	List getBookmarksFromDocument(String fileName, Locale locale);

	/** Gives back what the service holds for one request. */
	void release();
}
