package com.obvivio.reportcast.servlets;

import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.FileAccess;

class AcDatabeaconRequest {
	// Incoming parameter tags for the DataBeacon request
	public static final String AC_PROFILE_ID = "id";
	public static final String AC_PROFILE_NAME = "name";
	public static final String AC_VIEW_NAME = "viewname";
	
	// Reserved Actuate names/symbols
	private static final String AC_VIEW_FILE_EXT = ".cvw";
	private static final String AC_ROOT_FOLDER = "/";

	// Parameters and values used to parse a DataBeacon request
	private static final String DB_COMMAND_OVERWRITE_VIEW = "overwrite_report"; // new_report, old_report
	private static final String DB_COMMAND_ADD_VIEW = "add_report"; // value
	private static final String DB_COMMAND_GET_PASSWORD = "gp"; // n/a
	private static final String DB_COMMAND_GET_VIEWS = "get_reports"; // n/a
	
	private static final String DB_OVERWRITE_NEW_VIEW_VALUE = "new_report";
	private static final String DB_OVERWRITE_OLD_VIEW_VALUE = "old_report";
	private static final String DB_ADD_VIEW_VALUE = "value";

	private static final String DB_COMMAND = "comm";
	private static final String DB_UNICODE_MARKER = "\\u";
	private static final String DB_SKIN_PREFERENCE = "__skin_preference__";
	
	// database to Actuate coding constants
	private static final int DB_USER_INDEX = 2;
	private static final int DB_ENCODING_LENGTH = 4;
	private static final int DB_ENCODING_BASE = 16;
	private static final int DB_START_VIEW_INDEX = 9;
	private static final int DB_VIEW_MARKER_LENGTH = 3;
	
	private String dbCommand = null;
	private String dbValue = null;
	private String dbOldReport = null;
	private String dbNewReport = null;
	
	private boolean acByProfileId = true;
	private String acProfileName = null;
	private String acProfileId = null;
	private String acContentData = null;
	private String acWorkingFolder = null;
	private String acTargetName = null;
	private String acTargetVersion = "";
	private String acViewName = null;
	private FileAccess acViewType = FileAccess.Private;
	
	AcDatabeaconRequest( AcRequestHandlerBean wsBean ) {
		
		dbCommand = wsBean.getParameterFromHttpRequest( DB_COMMAND, null );		
		dbValue = wsBean.getParameterFromHttpRequest( DB_ADD_VIEW_VALUE, null );
		dbNewReport = wsBean.getParameterFromHttpRequest( DB_OVERWRITE_NEW_VIEW_VALUE, null );
		dbOldReport = wsBean.getParameterFromHttpRequest( DB_OVERWRITE_OLD_VIEW_VALUE, null );
	
		acProfileName = wsBean.getParameterFromHttpRequest( AC_PROFILE_NAME, null );
		acProfileId =  wsBean.getParameterFromHttpRequest( AC_PROFILE_ID, null );
		acViewName = wsBean.getParameterFromHttpRequest( AC_VIEW_NAME, null);
		
		// When both a profile name and an id are sent, the id check runs second and wins, so
		// lookup is by id.
		if ( acProfileName != null && acProfileName.length() > 0 )
			acByProfileId = false;
		if ( acProfileId != null && acProfileId.length() > 0 )
			acByProfileId = true;
	}
	
	public boolean isGetViews() {
		return DB_COMMAND_GET_VIEWS.equalsIgnoreCase(dbCommand);
	}
	
	/**
	 * True only when no command parameter was sent at all.
	 */
	public boolean isGetViewsTest() {
		return dbCommand == null;
	}
	
	public boolean isGetPassword() {
		return DB_COMMAND_GET_PASSWORD.equalsIgnoreCase(dbCommand);
	}
	
	public boolean isAddView() {
		return DB_COMMAND_ADD_VIEW.equalsIgnoreCase(dbCommand);
	}
	
	public boolean isOverwriteView() {
		return DB_COMMAND_OVERWRITE_VIEW.equalsIgnoreCase(dbCommand);
	}
	
	public boolean byProfileId() {
		return acByProfileId;
	}
	
	public String getProfileId() {
		return acProfileId;
	}
	
	public String getProfileName() {
		return acProfileName;
	}

	public String getWorkingFolder() {
		return acWorkingFolder;
	}
	
	public String getTargetName() {
		return acTargetName;
	}
	
	/**
	 * Returns the full path to the report where the report is located or should be placed
	 * 
	 * @param includeVersion true to append version number to report path 
	 */
	public String getFullPath( boolean includeVersion ) {
		String pathTargetName = acTargetName;
		// The version follows a semicolon, e.g. "a.cvw" with version "2" becomes "a.cvw;2".
		if ( includeVersion && acTargetVersion.length() > 0 )
			pathTargetName += ";" + acTargetVersion;
		// Avoids a double slash: root gives "/a.cvw", folder "/x" gives "/x/a.cvw". The folder is
		// only set by generateActuateView, which must run first.
		if ( acWorkingFolder.equals(AC_ROOT_FOLDER)) 
			return acWorkingFolder + pathTargetName;
		return acWorkingFolder + AC_ROOT_FOLDER + pathTargetName;
	}
	
	public String getViewName() {
		return acViewName;
	}
	
	public FileAccess getViewType() {
		return acViewType;
	}	
	
	/**
	 * Content is only filled by generateActuateView for add or overwrite commands; before that it
	 * is null.
	 */
	public byte[] getContentData() {
		return acContentData.getBytes();
	}
	
	public boolean isSkinPreferenceData() {
		if (acContentData.indexOf(DB_SKIN_PREFERENCE) >=0)
			return true;
		return false;
	}
	
	/**
	 *  Validates the request and returns a MessageItem object with status and error string if not valid request
	 */
	public MessageItem validateRequest() {
		// Every request must name a profile by name or id; add and overwrite also need non-empty
		// report data. Returns null when valid, and other commands get no further checks.
		if ((acProfileName == null || acProfileName.length() <= 0)&&
				(acProfileId == null || acProfileId.length() <= 0)) {
			return new MessageItem("ERROR_CUBESTORE_UNSPECIFIED_PROFILE");
		}
		if ( isAddView() ) { 
			if ( dbValue == null || dbValue.length() <= 0 ) {
				return new MessageItem("ERROR_CUBESTORE_INVALID_VIEW");				
			}
		} else if ( isOverwriteView() ) {
			if ( dbOldReport == null || dbOldReport.length() <= 0 ||
				 dbNewReport == null || dbNewReport.length() <= 0 ) {
				return new MessageItem("ERROR_CUBESTORE_INVALID_VIEW");								
			}
		}
		return null;
	}

	/**
	 * Commands other than add and overwrite leave folder, target name and content unset.
	 */
	public void generateActuateView() {
		if ( isAddView() )
			generateActuateView( dbValue );
		else if ( isOverwriteView() )
			generateActuateView( dbNewReport );
	}
	
	private void generateActuateView( String dbReportData ) {
		// parse the report header and find where the content data begins
		int cindex = parseViewHeader( dbReportData );
		// parse the content data and store into local member for use by caller
		parseViewContent( dbReportData, cindex );
	}
	
	/**
	 * Header layout: char 0 'A' marks a shared view, else it stays private; chars 2-5 hold a hex
	 * length; the encoded view name starts at index 9. Returns the index where content begins.
	 */
	private int parseViewHeader( String dbReportData ) {
		// get the view name length	
		String alen = dbReportData.substring( DB_USER_INDEX, DB_USER_INDEX + DB_ENCODING_LENGTH);
		// The hex value minus 3 is the number of characters in the view name, e.g. "0010" gives 16
		// - 3 = 13.
		int ilen = Integer.parseInt( alen, DB_ENCODING_BASE ) - DB_VIEW_MARKER_LENGTH;
		
		// get the report type (Private or Shared)
		if ( dbReportData.charAt(0) == 'A')
			acViewType = FileAccess.Shared;
		
		// get the view name escaping the Actuate unicode flag
		String stmp = "", mkey = "";
		int cindex = DB_START_VIEW_INDEX;
		for ( int i = 0; i < ilen; i++ ) {
			mkey = dbReportData.substring( cindex, cindex + DB_VIEW_MARKER_LENGTH -1 );
			if ( mkey.compareToIgnoreCase(DB_UNICODE_MARKER) == 0 ) { // unicode escaped character found
				cindex = cindex + 6; // skip the unicode characters and move cindex to start of the next character
			} else {
				cindex++;
			}
		}
		// The raw name still holds its escapes; the version is split off before decoding and kept
		// separately in acTargetVersion.
		stmp = dbReportData.substring( DB_START_VIEW_INDEX, cindex);
		
		// check if a version has been added
		acTargetVersion = StaticFuncs.getVersionFromFilename(stmp);
		stmp = StaticFuncs.stripVersionNumber(stmp);		
		
		// decode the database name into ASCII format for use by Actuate
		String decoded = AcDatabeaconUtil.decodeDoubleByteString(stmp);
		
		// get the working folder name
		acWorkingFolder = StaticFuncs.getFolderFromFilename( decoded );
		// A name with no folder part goes into the root folder.
		if ( acWorkingFolder == null || acWorkingFolder.equals(AC_ROOT_FOLDER)) {
			acWorkingFolder = AC_ROOT_FOLDER;
			acTargetName = decoded + AC_VIEW_FILE_EXT;
		} else {
			if ( acWorkingFolder.length() < stmp.length() ) {
				// The +1 skips the separator after the folder.
				acTargetName = decoded.substring(acWorkingFolder.length()+1) + AC_VIEW_FILE_EXT;
			} else {
				// A folder covering the whole name leaves an empty target name.
				acTargetName = "";
			}
		}
		return cindex;		
	}

	private void parseViewContent( String dbReportData, int cStart) {
		acContentData = dbReportData.substring(cStart);
	}	
}
