package org.eclipse.birt.report.service.api;

import java.io.OutputStream;

/**
 * The Information App Service API
 * 
 */

public interface IInfoAppService
{

	/** input option, locale name */
	public static final String INPUT_OPTION_LOCALE = "locale"; //$NON-NLS-1$

	/**
	 * input option, string value, the dimension format is
	 * "[WidthUnit]x[HeightUnit]xDPI", WidthUnit/HeightUnit can be PX/IN/MM(px/in/mm)
	 */
	public static final String INPUT_OPTION_DEVICE = "infoapp.device"; //$NON-NLS-1$

	/** input option, string value, the app design_base_path */
	public static final String INPUT_OPTION_APP_PATH = "infoapp.apppath"; //$NON-NLS-1$;

	/** input option, string value, the report design path */
	public static final String INPUT_OPTION_DESIGN_PATH = "infoapp.designPath"; //$NON-NLS-1$

	/** input option, string value, the screen_name in report design */
	public static final String INPUT_OPTION_SCREEN_NAME = "infoapp.screenName"; //$NON-NLS-1$

	/** input option, string value, the column list of the data set columns */
	public static final String INPUT_OPTION_EXTRACT_COLUMNS = "infoapp.extract.columns";

	/**
	 * input option, boolean value, whether to extract the meta definition(In
	 * default, extracted data)
	 */
	public static final String INPUT_OPTION_EXTRACT_METADATA = "infoapp.extract.metadata";

	/** input option, string value, the column filters to apply for the query */
	public static final String INPUT_OPTION_EXTRACT_FILTERS = "infoapp.extract.filters";

	/** input option, string value, the column sorts to apply for the query */
	public static final String INPUT_OPTION_EXTRACT_SORTS = "infoapp.extract.sorts";

	/** input option, int value, the start index of the data(for paging) */
	public static final String INPUT_OPTION_EXTRACT_START = "infoapp.extract.start";

	/** input option, int value, the max records count to extract(for paging) */
	public static final String INPUT_OPTION_EXTRACT_COUNT = "infoapp.extract.count";

	/** output option: the mime-type of the image */
	public static final String OUTPUT_OPTION_MIMETYPE = "infoapp.image.mimeType";

	/** output option: boolean, whether to generate css for the sprite images */
	public static final String OUTPUT_OPTION_SPRITE = "infoapp.image.sprite";

	/**
	 * Run the exploded app.
	 * 
	 * @param appPath
	 *            the app base url
	 * @param inputOptions
	 *            input parameters
	 * @param outputOptions
	 *            output parameters
	 */
	String runApp( String appPath, InputOptions inputOptions,
			OutputOptions outputOptions ) throws ReportServiceException;

	/**
	 * Render a logical container in the report design via HTML format.
	 * 
	 * @param designPath
	 *            the report design url
	 * @param screenName
	 *            the screen name
	 * @param inputOptions
	 *            input parameters
	 * @param outputOptions
	 *            output parameters
	 * @param output
	 *            output stream
	 */
	void renderScreen( String designPath, String screenName,
			InputOptions inputOptions, OutputOptions outputOptions,
			OutputStream output ) throws ReportServiceException;

	/**
	 * Extract the raw data of the data view via binary format.
	 * 
	 * @param designPath
	 *            the report design url
	 * @param dataViewName
	 *            the dataview name
	 * @param inputOptions
	 *            input parameters
	 * @param outputOptions
	 *            output parameters
	 * @param output
	 *            output stream
	 */
	void extractDataView( String designPath, String dataViewName,
			InputOptions inputOptions, OutputOptions outputOptions,
			OutputStream output ) throws ReportServiceException;

	/**
	 * Extract the image of the screen logical container.
	 * 
	 * @param designPath
	 *            the report design url
	 * @param screenName
	 *            the screen name
	 * @param inputOptions
	 *            input parameters
	 * @param outputOptions
	 *            output parameters
	 * @param output
	 *            output stream
	 */
	void getScreenImage( String designPath, String screenName,
			InputOptions inputOptions, OutputOptions outputOptions,
			OutputStream output ) throws ReportServiceException;

	/**
	 * Get metadata of the dataviews in the report design.
	 * 
	 * @param designPath
	 *            the report design url
	 * @param dataViewNames
	 *            the name of dataviews
	 * @param inputOptions
	 *            input parameters(includes the locale, etc)
	 * @param outputOptions
	 *            output parameters(includes the output mime type, etc)
	 * @param output
	 *            output stream
	 */
	void getDataViewMetaData( String designPath, String[] dataViewNames,
			InputOptions inputOptions, OutputOptions outputOptions,
			OutputStream output ) throws ReportServiceException;

	/**
	 * Get the app resource from the exploded path.
	 * 
	 * @param appPath
	 *            the app base url
	 * @param resourceName
	 *            the resource name
	 * @param inputOptions
	 *            input parameters(includes the locale, etc)
	 * @param outputOptions
	 *            output parameters(includes the output mime type, etc)
	 * @param output
	 *            output stream
	 */
	void getAppResource( String appPath, String resourceName,
			InputOptions inputOptions, OutputOptions outputOptions,
			OutputStream output ) throws ReportServiceException;

}
