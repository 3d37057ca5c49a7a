package com.obvivio.iportal.common;

/**
 * Holds shared string keys for request parameters, web.xml settings, file types and dashboard
 * options. Changing a value breaks any request, page or web.xml entry that still uses the old
 * text.
 */
public class IPortalConsts {

	//HTTP parameters

	public static final String HTTP_REQ_PARAM_IS_FORWARD = "isforward";

	/**
	 * Parameter names are matched by their exact text, so their mixed casing ("isPortlet" beside
	 * "isforward") must be kept as it is.
	 */
	public static final String HTTP_REQ_PARAM_IS_PORTLET = "isPortlet";

	public static final String HTTP_REQ_PARAM_NEW_WINDOW = "__newWindow";

	public static final String HTTP_REQ_PARAM_PASSWORD = "password";

	public static final String HTTP_REQ_PARAM_REPOSITORY_TYPE = "repositorytype";

	public static final String HTTP_REQ_PARAM_SERVER_URL = "serverUrl";

	public static final String HTTP_REQ_PARAM_TARGET_PAGE = "targetPage";

	public static final String HTTP_REQ_PARAM_TARGET_URL = "targeturl";

	public static final String HTTP_REQ_PARAM_USERID = "userid";

	public static final String HTTP_REQ_PARAM_VOLUME = "volume";

	public static final String HTTP_REQ_PARAM_FORCELOGIN = "forcelogin";
	
	/**
	 * Refresh folder tree.
	 */
	public static final String REFRESH_TREE = "refreshtree";
	
	// constants for workgroup skin.
	public static final String DEFAULT_WORKGROUP_SKIN = "classic";
	
	public static final String TREEVIEW_SKIN_TYPE = "treeview";
	
	public static final String TABBED_SKIN_TYPE = "tabbed";
	
	// constant for workgroup role
	public static final String DEFAULT_WORKGROUP_ROLE = null;

	// to represent different repository type
    public static final String ENCYC_REPOSITORY = "EncyclopediaRepository";
    
    /**
     * The three repository type values are the strings compared against the repositorytype
     * parameter or setting.
     */
    public static final String FILE_SYSTEM_REPOSITORY = "FileSystemRepository";
    
    public static final String JACK_RABBIT_REPOSITORY = "JackrabbitRepository";
	
	/**
	 * This key differs from HTTP_REQ_PARAM_REPOSITORY_TYPE only by the capital T, so the two
	 * cannot be swapped.
	 */
	public static final String REPOSITORY_TYPE = "repositoryType";
	
	/**
	 * This is a count of files, not a size.
	 */
	public static final int MAX_NUMBER_FILES = 100;

	public static final String USERINFOBEAN_KEY = "userinfobean";

	public static final String PORTALINFOBEAN_KEY = "acportalinfobean";

	/**
	 * The session attribute key under which the iPortal session id is kept.
	 */
	public static final String IPORTAL_SESSION_ID_KEY = "iPortalID";

	//Web.xml parameter keys


	public static final String WEBXML_DEFAULT_LOCALE = "DEFAULT_LOCALE";

	public static final String WEBXML_DEFAULT_TIMEZONE = "DEFAULT_TIMEZONE";

	public static final String WEBXML_SERVER_DEFAULT = "SERVER_DEFAULT";

	public static final String WEBXML_DEFAULT_VOLUME = "DEFAULT_VOLUME";

	public static final String WEBXML_DAEMON_DEFAULT = "DAEMON_DEFAULT";

	public static final String WEBXML_TRANSIENT_STORE_PATH = "TRANSIENT_STORE_PATH";

	public static final String WEBXML_STANDALONE_REPOSITORY_CLASS = "STANDALONE_REPOSITORY_CLASS";

	public static final String WEBXML_STANDALONE_REPOSITORY_PATH = "STANDALONE_REPOSITORY_PATH";

	public static final String WEBXML_STANDALONE_REPOSITORY_FILE_AUTHENTICATION = "STANDALONE_REPOSITORY_FILE_AUTHENTICATION";


	public static final String WEBXML_STANDALONE_ACCESS_MANAGER = "STANDALONE_ACCESS_MANAGER";

	//the max memory-based capacity of the
	//transient file store from the web.xml file.
	public static final String WEBXML_TRANSIENT_STORE_MAX_SIZE_KB = "TRANSIENT_STORE_MAX_SIZE_KB";

	//the transient file store scan period from the
	//web.xml file.  This is basically how often to scan the transient store to
	//see if there are any stale files that need to be purged.
	public static final String WEBXML_TRANSIENT_STORE_TIMEOUT_MIN = "TRANSIENT_STORE_TIMEOUT_MIN";

	/**
	 * This value is in seconds, while TRANSIENT_STORE_TIMEOUT_MIN is in minutes.
	 */
	public static final String WEBXML_REPOSITORY_CACHE_TIMEOUT_SEC = "REPOSITORY_CACHE_TIMEOUT_SEC";

	//the stand alone "Home" and "Public" folders from the web.xml file.
	public static final String WEBXML_STANDALONE_HOME_FOLDER = "STANDALONE_HOME_FOLDER";

	public static final String WEBXML_STANDALONE_PUBLIC_FOLDER = "STANDALONE_PUBLIC_FOLDER";

	public static final String WEBXML_STANDALONE_ALLOW_ANONYMOUS = "STANDALONE_ALLOW_ANONYMOUS";

	public static final String WEBXML_STANDALONE_ANONYMOUS_USERNAME = "STANDALONE_ANONYMOUS_USERNAME";

	// ---------- BIRT related parameter keys ----------

	/** BIRT application path in servlet context */
	public static final String WEBXML_BIRT_APP_PATH = "BIRT_APP_PATH";

	/** Application resource path is relative to servlet context. */
	public static final String WEBXML_BIRT_RESOURCE_PATH = "BIRT_RESOURCE_PATH";

	/** A folder in servlet context, where scripting libraries placed. */
	public static final String WEBXML_BIRT_SCRIPT_LIB_PATH = "BIRT_SCRIPT_LIB_PATH";

	/** Connection pool timeout in minutes */
	public static final String WEBXML_BIRT_JDBC_CONNECTION_POOL_TIMEOUT = "BIRT_JDBC_CONNECTION_POOL_TIMEOUT";

	/** Connection pool size. */
	public static final String WEBXML_BIRT_JDBC_CONNECTION_POOL_SIZE = "BIRT_JDBC_CONNECTION_POOL_SIZE";

	/** Connection validation interval checking enabled */
	public static final String WEBXML_BIRT_JDBC_CONNECTION_VALIDATION_INVERVAL = "BIRT_JDBC_CONNECTION_VALIDATION_INTERVAL";

	/** Mapping for output format and emitter */

	public static final String WEBXML_BIRT_RENDER_FORMAT_EMITTER_ID_MAPPING = "BIRT_RENDER_FORMAT_EMITTER_ID_MAPPING";

	/** Time interval in seconds for Java report API to check image cache's expiration date */
	public static final String WEBXML_JAVAREPORTAPI_IMGCACHE_EXPIREINSECONDS = "JAVA_REPORT_API_IMAGE_CACHE_EXPIRATION";

	/** Report wait time in seconds for viewing a running report. */
	public static final String WEBXML_EXECUTE_REPORT_WAIT_TIME = "EXECUTE_REPORT_WAIT_TIME";

	/**
	 * This key is read from web.xml; the constant's value is what appears there.
	 */
	public static final String WEBXML_PROGRESSIVE_VIEWING_ENABLED = "PROGRESSIVE_VIEWING_ENABLED";

	/** Maximum memory size in mega bytes for a zip file. */
	public static final String WEBXML_BIRT_MAX_MEMORY_SIZE_PER_ARCHIVE = "BIRT_MAX_MEMORY_SIZE_PER_ARCHIVE";

	/** Total memory size allocated to hold zip files. */
	public static final String WEBXML_BIRT_ARCHIVE_MEMORY_TOTALSIZE = "BIRT_ARCHIVE_MEMORY_TOTALSIZE";

	/** Report design object cache timeout. */
	public static final String WEBXML_BIRT_REPORT_DESIGN_CACHE_TIMEOUT = "BIRT_REPORT_DESIGN_CACHE_TIMEOUT";
	/** Report design object total number of entries on the cache. */
	public static final String WEBXML_BIRT_REPORT_DESIGN_CACHE_TOTAL_NUMBER_OF_ENTRIES = "BIRT_REPORT_DESIGN_CACHE_TOTAL_NUMBER_OF_ENTRIES";

	/** Report document object cache enabled flag. */
	public static final String WEBXML_BIRT_REPORT_DOCUMENT_CACHE_ENABLED = "BIRT_REPORT_DOCUMENT_CACHE_ENABLED";

	/**
	 * Together with the document cache flag, this key belongs to the BIRT archive cache settings.
	 */
	public static final String WEBXML_BIRT_ARCHIVE_AUTO_CLOSE_ENABLED = "BIRT_ARCHIVE_AUTO_CLOSE_ENABLED";

	public static final String WEBXML_BIRT_REPORT_PAGE_COUNT_CACHE_ENABLED = "BIRT_REPORT_PAGE_COUNT_CACHE_ENABLED";

	/** Report design and document object cache timeout. */
	public static final String WEBXML_TRANSIENT_ARCHIVEFILECACHE_TIMEOUT_SECONDS = "TRANSIENT_ARCHIVEFILECACHE_TIMEOUT_SECONDS";
	/**
	 * The transient and persistent archive cache timeouts are separate keys, both in seconds.
	 */
	public static final String WEBXML_PERSISTENT_ARCHIVEFILECACHE_TIMEOUT_SECONDS = "PERSISTENT_ARCHIVEFILECACHE_TIMEOUT_SECONDS";

	/** Maximum buffer size of a data result set. */
	public static final String WEBXML_BIRT_DATA_RESULTSET_BUFFER_SIZE = "BIRT_DATA_RESULTSET_MAX_BUFFER_SIZE";

	/** Size of a linked data model. */
	public static final String WEBXML_BIRT_LINKED_DATA_MODEL_DATA_MODEL_SIZE = "BIRT_LINKED_DATA_MODEL_DATA_MODEL_SIZE";

	/**
	 * The constant's name ends in ROWS, but the value is the singular BIRT_CHART_MAX_ROW.
	 */
	public static final String WEBXML_BIRT_CHART_MAX_ROWS = "BIRT_CHART_MAX_ROW";
	/** Allowed maximum size in KB for a scriptable object. */
	public static final String WEBXML_BIRT_CHART_MAX_VARIABLE_SIZE = "BIRT_CHART_MAX_VARIABLE_SIZE";
	/** Convert svg to image time out */
	public static final String WEBXML_BIRT_CHART_CONVERT_TO_IMAGE_TIME_OUT = "BIRT_CHART_CONVERT_TO_IMAGE_TIME_OUT";

	// -----------------------------------------------------------------------
	// JDK Logging related parameters
	// -----------------------------------------------------------------------

	/**
	 * JDK Logging console log level.
	 */
	public static final String WEBXML_JUL_LOG_CONSOLE_LEVEL = "JUL_LOG_CONSOLE_LEVEL";

	/**
	 * JDK Logging file log level. 
	 */
	public static final String WEBXML_JUL_LOG_FILE_LEVEL = "JUL_LOG_FILE_LEVEL";

	/** 
	 * JDK Logging file size in kilo bytes.
	 */
	public static final String WEBXML_JUL_LOG_FILE_SIZE_KB = "JUL_LOG_FILE_SIZE_KB";

	/** 
	 * JDK Logging file count.
	 */
	public static final String WEBXML_JUL_LOG_FILE_COUNT = "JUL_LOG_FILE_COUNT";

	/** Enables the JUL logs */
	public static final String WEBXML_ENABLE_JUL_LOG = "ENABLE_JUL_LOG";

	/** The location (and file name) of the log file */
	public static final String WEBXML_LOG_FILE_LOCATION = "LOG_FILE_LOCATION";

	// ---------- JREM related parameter keys ----------

	/** Asynchronous report engine's thread pool size. */
	public static final java.lang.String WEBXML_JREM_THREAD_POOL_SIZE = "JREM_THREAD_POOL_SIZE";

	/** Asynchronous report engine's task queue size. */
	public static final java.lang.String WEBXML_JREM_TASK_QUEUE_SIZE = "JREM_TASK_QUEUE_SIZE";
	
	/** Time to wait for dashboard gadget generation to complete.*/
	public static final java.lang.String WEBXML_GADGET_GENERATION_WAIT_TIME = "EXECUTE_DASHBOARD_GADGET_GENERATION_WAIT_TIME";

	/** preload engine list */
	public static final String WEBXML_JREM_PRELOAD_ENGINE_LIST = "PRELOAD_ENGINE_LIST";
	// ---------- JREM thread pool parameter keys ----------

	/** If async task fails, timeout to report sync task to get a thread from thread pool. In seconds.*/
	public static final java.lang.String WEBXML_JREM_THREADPOOL_SYNC_TASKQUEUE_TIMEOUT = "JREM_THREADPOOL_SYNC_TASKQUEUE_TIMEOUT";

	/** Max time allowed for a sync task running in thread pool before taking action. In seconds.*/
	public static final java.lang.String WEBXML_JREM_THREADPOOL_MAXSYNC_TASK_RUNTIME = "JREM_THREADPOOL_MAXSYNC_TASKRUNTIME";

	/** Time interval to check the total amount of memory.In seconds.*/
	public static final java.lang.String WEBXML_JREM_THREADPOOL_MONTHREAD_POLLINGINERVAL = "JREM_THREADPOOL_MONITORTHREAD_POLLINGINTERVAL";

	// ---------- Security adapter parameter keys ----------

	/** Security adapter */
	public static final java.lang.String WEBXML_SECURITY_ADAPTER = "SECURITY_ADAPTER_CLASS";

	/** Allow dynamic repository path */
	public static final java.lang.String WEBXML_BIRT_ALLOW_DYNAMIC_REPOSITORY_PATH = "BIRT_ALLOW_DYNAMIC_REPOSITORY_PATH";
	
	/** Allow dynamic resource path */
	public static final java.lang.String WEBXML_BIRT_ALLOW_DYNAMIC_RESOURCE_PATH = "BIRT_ALLOW_DYNAMIC_RESOURCE_PATH";

	//WEB.XML param for product mode
	public static final String WEBXML_WORKGROUP_PRODUCT_MODE = "WORKGROUP_PRODUCT_MODE";

	/**
	 * The character encoding name used when encoding or decoding request and response text.
	 */
	public static final String ENCODING_UTF8 = "UTF-8";


	// -----------------------------------------------------------------------
	// JREM and BIRT related constants
	// -----------------------------------------------------------------------

	// Root of report engines
	public static final String JREM_ROOT = "/WEB-INF/reportengines";

	// BIRT home folder in War file.
	public static final String BIRT_Engine_Home = "/WEB-INF/platform";

	/**
	 * The Windows path uses "Jar" and the Unix path uses "jar"; the case differs on purpose
	 * because Unix file systems are case-sensitive.
	 */
	public static final String ENTERPRISE_WINDOWS_BIRT_Engine_Home = "../../Jar/birt/platform";

	public static final String ENTERPRISE_UNIX_BIRT_Engine_Home = "../../jar/birt/platform";

	/**
	 * These values are file extensions without a leading dot, in lower case.
	 */
	public static final String BIRT_RPT_DESIGN = "rptdesign";

	public static final String BIRT_RPT_LIBRARY = "rptlibrary";

	public static final String BIRT_RPT_DOCUMENT = "rptdocument";

	public static final String BIRT_RPT_TEMPLATE = "rpttemplate";

	public static final String BIRT_DASHBOARD_DOCUMENT = "dashboarddocument";

	//Added to support BIO/BOX
	public static final String BIZ_RPT_IOB = "iob";

	public static final String BIZ_RPT_SMA = "sma";

	public static final String BIZ_RPT_CUBEVIEW = "cubeview";

	public static final String BIZ_RPT_DESIGN = "bizdesign";

	public static final String BIZ_RPT_DOCUMENT = "bizdocument";

	// Supported File Type
	public static final String FILE_EXT_XLS = "XLS";

	/**
	 * These extensions are upper case, unlike the BIRT and BIZ extensions above, so comparisons
	 * need to take case into account.
	 */
	public static final String FILE_EXT_ROI = "ROI";

	public static final String FILE_EXT_DOI = "DOI";

	public static final String FILE_EXT_CB4 = "CB4";

	public static final String FILE_EXT_CVW = "CVW";

	public static final String FILE_EXT_ROS = "ROS";

	public static final String FILE_EXT_ODP = "ODP";

	public static final String FILE_EXT_ROW = "ROW";

	public static final String FILE_EXT_RPW = "RPW";

	public static final String FILE_EXT_SQW = "SQW";

	public static final String FILE_EXT_DOX = "DOX";

	public static final String FILE_EXT_DOV = "DOV";

	public static final String FILE_EXT_ROX = "ROX";

	public static final String FILE_EXT_ROV = "ROV";

	/**
	 * "data" and "datadesign" are lower case, unlike the rest of this group.
	 */
	public static final String FILE_EXT_DATA = "data";

	public static final String FILE_EXT_DATADESIGN = "datadesign";

	//SOX is univers and SOI is BOI universe
	public static final String FILE_EXT_SOX = "SOX";

	public static final String FILE_EXT_SOI = "SOI";

	public static final String FILE_EXT_VTX = "VTX";

	public static final String FILE_EXT_VTF = "VTF";

	public static final String FILE_EXT_VTS = "VTS";

	/**
	 * The report generation status strings are compared as exact text.
	 */
	public static final String REPORT_GENERATION_STATUS_DONE = "Done";

	public static final String REPORT_GENERATION_STATUS_FIRST_PAGE = "FirstPage";

	public static final String REPORT_GENERATION_STATUS_FAILED = "Failed";

	//Suffix for the types of view
	public static final String VIEW_COMPLETED_JOBS = "_completed";

	/**
	 * Each view suffix is appended to a view name; all of them are also listed in VIEW_JOBS.
	 */
	public static final String VIEW_SCHEDULED_JOBS = "_scheduled";

	public static final String VIEW_WAITING_JOBS = "_waiting";

	public static final String VIEW_PENDING_JOBS = "_pending";

	public static final String VIEW_RUNNING_JOBS = "_running";

	public static final String VIEW_ALL_JOBS = "_all";

	//Default job state
	public static final String JOB_STATE_ALL = "All";

	//HTTP parameters
	public static final String REPORT_FILE_TYPE = "__fileType";

	/**
	 * The parameter names with a double underscore are those that carry report and viewer options.
	 */
	public static final String REQ_PARAM_EXECUTABLE_NAME = "__executablename";

	public static final String REQ_PARAM_EXECUTABLE_ID = "__executableid";

	/**
	 * This key differs from REPORT_FILE_TYPE only in letter case ("__filetype" against
	 * "__fileType"), so the two are separate parameters.
	 */
	public static final String REQ_PARAM_FILE_TYPE = "__filetype";

	public static final String REQ_PARAM_ID = "id";

	public static final String REQ_PARAM_OUTPUT_NAME = "outputName";

	public static final String REQ_PARAM_REPORT = "__report";

	public static final String REQ_PARAM_CONNECTION_HANDLE = "connectionHandle";

	public static final String REQ_PARAM_REPORT_PARAM = "__reportparam";

	public static final String REQ_PARAM_LOCALE = "locale";

	public static final String REQ_PARAM_REPOSITORY_FOLDER = "__repositoryFolder";

	public static final String REQ_PARAM_RESOURCE_FOLDER = "__resourceFolder";

	public static final String REQ_PARAM_OUTPUT_DOCUMENT = "__outputDocName";

	public static final String PARAMETER_DEFINITION = "PARAMETER_DEFINITION";

	/**
	 * The order of this array follows the suffix constants above; any new view suffix must be
	 * added here as well to be included.
	 */
	public static final String[] VIEW_JOBS = {
		VIEW_COMPLETED_JOBS,
		VIEW_SCHEDULED_JOBS,
		VIEW_WAITING_JOBS,
		VIEW_PENDING_JOBS,
		VIEW_RUNNING_JOBS,
		VIEW_ALL_JOBS};

	//The following are used when create a new session
	public static final String NEW_SESSION = "newSession";

	/**
	 * This name and NEW_SESSION are used together when a new session is created.
	 */
	public static final String LOGIN_RESPONSE = "loginResponse";

	// Indicates whether the invocation is for Mobile Central.
	public static final String IS_MC = "__isMC";

	//Web.xml parameter keys
	public static final String WEBXML_BIRT_HTMLRENDEROPTION_ENGCASSTYLE = "BIRT_HTMLRENDEROPTION_ENGCASSTYLE";

	/**
	 * The key under which the BIRT class loader is stored.
	 */
	public static final String BIRT_CLASS_LOADER = "BirtClassLoader";
	
	/** A Web xml param to allow enable persist report document saved on the repository with the session id */ 
	public static final java.lang.String WEBXML_ALLOW_TRANSIENT_SECURITY_ID = "ALLOW_TRANSIENT_SECURITY_ID";
	
	

	// ---------- BIRT rest API related parameter keys ----------

	/** Enable for save report document on repository */
	public static final String WEBXML_BIRT_SAVE_REPORT_DOCUMENT_ENABLED = "BIRT_SAVE_REPORT_DOCUMENT_ENABLED";
		
	/** The folder for saved report documents */
	public static final String WEBXML_BIRT_SAVE_REPORT_DOCUMENT_FOLDER = "BIRT_SAVE_REPORT_DOCUMENT_FOLDER";
	
	/**
	 * These values are those of the WORKGROUP_PRODUCT_MODE setting and the product mode names.
	 */
	public static final String ENTERPRISE = "enterprise";

	public static final String WORKGROUP = "workgroup";

	public static final String USE_DASHBOARD = "useDashboard";

	public static final String USE_PERSONAL_DASHBOARD = "usePersonalDashboard";
	
	public static final String OPTIONS_TARGET_URL = "optionsTargetUrl";
	
	public static final String OPTIONS_SKIN_CHANGED = "optionsSkinChanged";
	
	public static final String OPTIONS_VIEW_CHANGED = "optionsViewChanged";
	
	public static final String OPTIONS_SHOWFILTER_CHANGED = "optionsShowFilterChanged";

	/**
	 * The short value "__vp" is the name used for the volume profile parameter.
	 */
	public static final String VOLUME_PROFILE = "__vp";

	public static final String DASHBOARD_CONF = "conf";

	public static final String DASHBOARD_DESIGN = "__design";

	public static final String DASHBOARD_TRANSIENT = "_transient";

	public static final String DASHBOARD_DRAFT_PATH = "draftpath";

	public static final String DASHBOARD_VOLUME_DEFAULT = "_volDefault";

	public static final String DRAFT_MODE = "draftmode";

	public static final String LAUNCH_DASHBOARD_DESIGNER = "__launchDesigner";

	public static final String DASHBOARD_TEMPLATE_PATH = "DashboardTemplatePath";

	public static final String IVCONFIG = "IVConfig";

	/**
	 * The dashboard layout names; the names containing digits are plain strings, not numbers.
	 */
	public static final String ONE_COLUMN_LAYOUT = "1column";

	public static final String TWO_COLUMN_LAYOUT = "2column";

	public static final String THREE_COLUMN_LAYOUT = "3column";

	public static final String FREE_FORM_LAYOUT = "freeform";

	/**
	 * The grid spacing values include the CSS "px" unit, so they can be used directly as CSS
	 * lengths.
	 */
	public static final String GRID_SPACING_9PX = "9px";

	public static final String GRID_SPACING_12PX = "12px";

	public static final String GRID_SPACING_18PX = "18px";

	public static final String GRID_SPACING_24PX = "24px";

	public static final String DASHBOARD = "dashboard";

	public static final String LICENSE = "license";

	public static final String ABOUT = "about";

	public static final String CHANNELS = "channels";

	public static final String NOTIFICATION = "notification";

	public static final String GENERAL = "general";
	
	public static final String RESET_PERSONAL_DASHBOARD = "resetPersonalDashboard";

	public static final String RESET_DASHBOARD_DONE= "resetDashboardDone";

	public static final String FREE_FORM_LAYOUT_SHOW_GRID = "freeFormLayoutShowGrid";

	public static final String FREE_FORM_LAYOUT_SNAP_TO_GRID = "freeFormLayoutSnapToGrid";

	public static final String AUTO_SAVE_PERSONAL_DASHBOARD = "autoSaveDashboard";

	public static final String AUTO_SAVE_PERSONAL_DASHBOARD_DONE= "autoSaveDashboardDone";
	
	/**
	 * The default auto-save delay equals AUTO_SAVE_DELAY_OPTION1. It is held as a string, so it is
	 * parsed before use as a number.
	 */
	public static final String DEFAULT_AUTO_SAVE_DELAY = "30";
	
	public static final String AUTO_SAVE_DELAY_OPTION1 = "30";

	public static final String AUTO_SAVE_DELAY_OPTION2 = "60";

	/**
	 * "custom" marks a delay entered by the user instead of one of the preset options.
	 */
	public static final String AUTO_SAVE_DELAY_CUSTOM = "custom";
	
	public static final String PRIVILEGE_FOLDER = "folder";
	
	public static final String PRIVILEGE_TEMPLATE = "template";

	/**
	 * The privilege names for a folder, a template and the latest version.
	 */
	public static final String PRIVILEGE_LATEST_VERSION = "latest";
	
	/**
	 * The request parameter that carries the REST API authentication token.
	 */
	public static final String REST_API_AUTHTOKEN = "__authToken";
}
