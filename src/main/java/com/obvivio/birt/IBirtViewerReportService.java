package com.obvivio.birt;

import com.obvivio.reportapi.engine.FilterCondition;
import com.obvivio.reportapi.engine.SortCriteria;

import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.birt.data.engine.api.IDataQueryDefinition;
import org.eclipse.birt.data.engine.olap.api.query.ICubeQueryDefinition;
import org.eclipse.birt.report.service.api.IViewerReportDesignHandle;
import org.eclipse.birt.report.service.api.IViewerReportService;
import org.eclipse.birt.report.service.api.InputOptions;
import org.eclipse.birt.report.service.api.OutputOptions;
import org.eclipse.birt.report.service.api.ReportServiceException;

/**
 * The viewer's report service: BIRT's, with the reportlet, bookmark and data extraction members
 * the viewer's handlers call.
 */
public interface IBirtViewerReportService extends IViewerReportService
{
	/**
	 * Renders the element of the document with the bookmark (the whole first page for none) as
	 * HTML; the output options tell what the render found out.
	 */
	void renderReportlet( String docName, String bookmark, Map parameters,
			InputOptions inputOptions, OutputOptions outputOptions,
			List activeIds, OutputStream out ) throws ReportServiceException;

	/** The instance id of the element with the bookmark in the document, or null. */
	String getIntanceIdByBookmark( String docName, String bookmark,
			InputOptions options ) throws ReportServiceException;

	/** Runs the design into a new transient document and gives its name. */
	String runReport( IViewerReportDesignHandle design, String outputDocName,
			InputOptions options, Map parameters, OutputOptions outputOptions )
			throws ReportServiceException;

	/**
	 * Writes the rows of the document's result set that pass the filters, sorted, as separated
	 * text (options: DataSep, dataExtractionEncoding, exportDataType, ...); at most rowCount rows
	 * when it is positive.
	 */
	void extractResultSet( String docName, String resultSetName, Collection<String> columns,
			Set<FilterCondition> filters, Set<SortCriteria> sorts, Integer rowCount,
			InputOptions options, OutputStream out ) throws ReportServiceException;

	/** Writes the rows of a cube result set of the document. */
	void extractCubeResultSet( String docName, String resultSetName, Collection<String> columns,
			Set<FilterCondition> filters, Set<SortCriteria> sorts, InputOptions options,
			OutputStream out ) throws ReportServiceException;

	/** The cube result sets of the document (for the element with the iid). */
	List getCubeResultSetsMetadata( String docName, String iid, InputOptions options )
			throws ReportServiceException;

	/** Writes the rows of a data object (data mart) of the repository. */
	void extractDatamartDataAsOutputStream( String objectId, int version, String versionName,
			Object parameters, Integer rowCount, Integer startRow, Collection<String> columns,
			String resultSetName, boolean withHeader, Set<FilterCondition> filters,
			Set<SortCriteria> sorts, InputOptions options, OutputStream out, boolean isCube )
			throws ReportServiceException;

	/** The result sets of a data object (data mart) of the repository. */
	Collection getDatamartResultSetMetaData( String objectId, int version, String versionName,
			InputOptions options ) throws ReportServiceException;

	/** The design of the repository file (its latest version). */
	IViewerReportDesignHandle getReportDesignHandle( String fileName, InputOptions options )
			throws ReportServiceException;

	/** Writes the bytes of a resource (a file of the app's repository folder) of an info app. */
	void getAppResource( String appPath, String resourceName, InputOptions inputOptions,
			OutputOptions outputOptions, OutputStream output ) throws ReportServiceException;

	/** Whether the run of the dashboard's document has generated it completely. */
	boolean checkDashboardGenerationStatus( String docName, InputOptions options )
			throws ReportServiceException;

	/** Runs the query on the data set of the document's design; writes its binding values as CSV. */
	void extractResultSetByQueryDefinition( String docName, String dataSetName,
			IDataQueryDefinition query, InputOptions options, OutputStream out )
			throws ReportServiceException;

	/** Runs the cube query on the cube of the document's design; writes the columns' values as CSV. */
	void extractCubeResultSetByQueryDefinition( String docName, String cubeName,
			ICubeQueryDefinition query, InputOptions options, OutputStream out, String[] columns )
			throws ReportServiceException;

	/** Whether the dashboard's document has generated the gadget (option BIRTDashboardGadget). */
	boolean checkGadgetGenerationStatus( String docName, InputOptions options )
			throws ReportServiceException;
}
