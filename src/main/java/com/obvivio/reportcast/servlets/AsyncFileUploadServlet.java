package com.obvivio.reportcast.servlets;

import com.obvivio.activeportal.idapiadapter.AcAdministrateAdapter;
import com.obvivio.activeportal.idapiadapter.AcGetFileACLAdapter;
import com.obvivio.common.util.AcLocale;
import com.obvivio.iportal.security.IUploadSecurityAdapter;
import com.obvivio.iportal.security.UploadSecurityManager;
import com.obvivio.reportcast.dstruct.ErrorObject;
import com.obvivio.reportcast.exceptions.HttpException;
import com.obvivio.reportcast.resources.ResourceManager;
import com.obvivio.reportcast.upload.ExtractParametersParser;
import com.obvivio.reportcast.upload.FileUploadResponseParser;
import com.obvivio.reportcast.upload.UploadFileResult;
import com.obvivio.reportcast.utils.DefaultParamHandler;
import com.obvivio.reportcast.utils.HttpRequest;
import com.obvivio.reportcast.utils.HttpResponse;
import com.obvivio.reportcast.utils.ResetableInputStream;
import com.obvivio.reportcast.utils.SoapBody;
import com.obvivio.reportcast.utils.SoapEnvelope;
import com.obvivio.reportcast.utils.SoapHeader;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.UserMap;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.reportcast.utils.multipart.FormPart;
import com.obvivio.reportcast.utils.multipart.MultiPartFormReader;
import com.obvivio.reportcast.utils.multipart.PartInputStream;
import com.obvivio.schemas.ArrayOfPermission;
import com.obvivio.schemas.GetFileACLResponse;
import com.obvivio.schemas.Permission;
import com.obvivio.schemas.UpdateFile;
import com.obvivio.schemas.UpdateFileOperation;
import com.obvivio.schemas.UpdateFileOperationGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The servlet handles the multi-part requests which contain files to be uploaded.
 */
public class AsyncFileUploadServlet	extends AcServlet
{	
	private String sCacheFolder = "temp";
	/**
	 * Static, so every instance shares the last folder chosen by init. doPost and doUpload build
	 * temp paths from it.
	 */
	static String sCacheFolderPath = null;
	static final String sSeparator = System.getProperty("file.separator");
	static final String PROPS_NAME_EXTENSION = "EXTENSION";
	static final String PROPS_NAME_BASENAME = "BASENAME";
	static final String PROPS_NAME_FOLDERNAME = "FOLDERNAME";
	static final String PROPS_NAME_FULLNAME = "FULLNAME";
	public static final String PERMISSION_BUTTON = "permissionButton";
	public static final String PERMISSION = "permission";
	public static final String FOLDER = "folder";
	public static final String TEMPLATE = "template";
	public static final String LATEST = "latest";
	public static final String EXPAND_ARCHIVE = "expandarchive";
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		initializeTempFolder(config);
	}

	/**
	 * Initialize the temp folder for upload.
	 * @param config The servlet config.
	 */
	private void initializeTempFolder(ServletConfig config) {
		ServletContext context = config.getServletContext();
		String tempLoc = context.getInitParameter("TEMP_FOLDER_LOCATION");
		File tempFolder = null;
		if (tempLoc != null) {
			tempLoc = tempLoc.trim();
			tempFolder = new File(tempLoc);
			if (!tempFolder.exists() || !tempFolder.isDirectory()) {
				context.log("directory " + tempLoc + " doesn't exist ");
				tempLoc = null;
			}
		}
		
		if (tempLoc == null) {
			// getRealPath returns null when the application is not unpacked on disk. In that case
			// the system temp directory is used.
			String tomcatPath = context.getRealPath("");
			if (tomcatPath == null) {
				String sTmpPath = System.getProperty("java.io.tmpdir");
				// Avoids a doubled separator. Both "/tmp/" and "/tmp" give "/tmp/temp".
				tempLoc = sTmpPath + (sTmpPath.endsWith(sSeparator) ? "" : sSeparator)
				              + sCacheFolder;
				tempFolder = new File(tempLoc);
			}
			else {
				tempLoc = tomcatPath + sSeparator + sCacheFolder;
				tempFolder = new File(tempLoc);
			}
		}

	    if ( tempFolder.exists() ) {
	    	if (tempFolder.isDirectory()) {
	    		sCacheFolderPath = tempLoc;
	    		return;
	    	}
	    	else {
	    		// The path exists but is a regular file, so a different unique name is created
	    		// instead.
	    		tempLoc = StaticFuncs.getUniqueFile(tempLoc);
	    	}
	    }

	    // sCacheFolderPath is set only when mkdirs creates the directory. Otherwise it keeps its
	    // earlier value, which is null on the first init.
	    if ( ! new File(tempLoc).mkdirs () ) ;	// Return true if and only if the directory was created, 
	    										// along with all necessary parent directories
	    										// in case the above getUniqueFile was invoked
	    else {
    		sCacheFolderPath = tempLoc;
	    }
	}

	protected void handleServletRequest( HttpServletRequest req, HttpServletResponse resp, 
		UserMap userMap, DefaultParamHandler paramHandler ) 
	throws ServletException, IOException 
	{

	}

	protected HttpResponse submitRequest( HttpServletRequest req, DefaultParamHandler paramHandler, UserMap userMap ) throws ServletException 
	{

		return null;
	}
	
	/**
	 * Simply process the GET request like a POST request.
	 * @param request The HttpRequest object.
	 * @param response The HttpResponse object.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET takes the same multipart path as POST.
		doPost(request, response);
	}

	/**
	 * Process the POST request from HTML page.
	 * @param request The HttpRequest object.
	 * @param response The HttpResponse object.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {  
		String file = null;
		String contentType = null;
		FormPart part = null;
		
		// Collect name-value pairs of parameters
		Properties props = new Properties();

		// ===============
		// Read MIME body
		// ===============
	    MultiPartFormReader reader = MultiPartFormReader.getFormReader(request);

		// Fields are collected only until the first file part, because the loop breaks there. Form
		// fields must come before the file in the request or they are missing from props,
		// including those authenticate reads. The file part and anything after it stay unread in
		// the reader for uploadFile.
		while (reader.nextPart()) {
			if (!reader.isFormPart() ) {
				continue;
			}
			
			// Get a part of the MIME body
			//
			part = reader.getFormPart();
			
			// ============================================
			// NAME-VALUE pairs Content-Disposition: form-data
			// ============================================
			if( !part.isFile() ) {
				// The value's characters are turned back into bytes one per character with
				// ISO-8859-1 and decoded again as UTF-8. This gives the sent text only when the
				// reader produced one character per raw byte. For example, "é" sent as bytes C3 A9
				// arrives as "Ã©" and becomes "é" again. Names are lowercased, so lookups such as
				// "targetfile" or "workingfolder" ignore the case the form used.
				props.put(part.getName().toLowerCase(),new String(part.getValue().getBytes("ISO-8859-1"), "UTF-8"));
				continue;
			}

			// ================
			// Content-Disposition: form-data; filename=...
			// ================
			file  = part.getFileName();
			if ( file != null )
			{
				contentType = part.getContentType();
				if (contentType == null)
					contentType = "text/plain";
			}

			// We only expect one file, so we break out of the loop
			break;
		}
		
		UserMap userMap = authenticate(request, response, props);
		String message;
		if(userMap == null)
		{
			message = "Authentication failed";
			StaticFuncs.error(getClass().getName(), message);
			sendResponse(response, false, false, message);
			return;
		}
		
		
		// A non-empty "targetfile" field replaces the file name sent with the part.
		String targetFileName = props.getProperty("targetfile");
		if(targetFileName != null && !targetFileName.equals("")) {
			file = targetFileName;
		}
		
		UploadFileResult uploadFileResult = null;
		// Only the value "expand", in any case, triggers archive handling. Any other value uploads
		// the stream as a single file.
		boolean isExpandArchive = "expand".equalsIgnoreCase(props.getProperty(EXPAND_ARCHIVE));
		uploadFileResult = new UploadFileResult();
		try{
			if(isExpandArchive)
			{
				// The archive test reads the stream ahead. The resettable wrapper lets isZip
				// rewind it, so the upload that follows starts from the first byte again.
				ResetableInputStream inputStream = new ResetableInputStream(part.getInputStream());
				if(isZip(inputStream))
				{
					uploadFileResult = processZip(file, props, contentType, userMap, inputStream, reader, request, uploadFileResult);
				}
				else
				{
					
					uploadFileResult = uploadFile(file, props, contentType, userMap, inputStream, reader, request, uploadFileResult);
				}
				
			}
			else
			{
				uploadFileResult = uploadFile(file, props, contentType, userMap, part.getInputStream(), reader, request, uploadFileResult);
			}
			
			final MessageItem messageItem = uploadFileResult.getErrorMessageItem();
			if(messageItem == null)
			{
				message	= "File upload error";
				sendResponse(response, true, true, message);
			} 
			else 
			{
				message = parseErrorMessage(messageItem, userMap.getLocale());
				StaticFuncs.error(getClass().getName(), message);
				sendResponse(response, true, false, message);
			}
			
			
			
			
		}
		catch(Exception excep)
		{
			StaticFuncs.error(getClass().getName(), "An internal exception occurred.", excep);
			// remove the temporary file from cache folder
			File tempFile = new File(sCacheFolderPath + sSeparator + file);
	    	// The name can come from the "targetfile" field, so it may contain "..". The delete is
	    	// allowed only when the canonical path lies under the cache folder.
	    	if(tempFile.exists() && isInsideFolder(new File(String.valueOf(sCacheFolderPath)), tempFile))
	    	{
	    		tempFile.delete();
	    	}
	    	
			// Clears any partly written output so that only the error JSON is sent.
			response.reset();
			ErrorObject errorObj = new ErrorObject();
			
			errorObj.setProperty( "item", uploadFileResult.getCurrentFile() );

			ResourceManager resources = StaticFuncs.getResources( getClass(), userMap.getLocale() ); 
			errorObj.setProperty( "class", this.getClass().getName() );    
			String contextStr = "JSRVLT_";
			errorObj.setProperty( "errorcode", StaticFuncs.getErrorCode( contextStr, getClass(), "processResponse" ) );
			errorObj.setProperty( "message", excep.toString() );
			errorObj.setProperty( "function", "processResponse" );
			errorObj.setProperty( "clienterrsource", "Servlet" );
			errorObj.setProperty( "clientrequest", resources.getString( 17 )  );
			errorObj.setProperty( "operation", resources.getString( 15 ) );
			errorObj.setClientException(excep);
			
			StaticFuncs.error(getClass().getName(), excep.toString());
			
			message	= "File upload error";
			sendResponse(response, true, false, message);
		}
	}


	/**
	 * Check whether a file lies within the given folder.
	 * @param folder The base folder.
	 * @param target The file to check.
	 * @return true if the file is located inside the folder.
	 */
	private static boolean isInsideFolder(File folder, File target) {
		try {
			String base = folder.getCanonicalPath();
			// The trailing separator stops a sibling folder with the same prefix from matching.
			// For example, base "/srv/temp" must not accept "/srv/temp2/a.txt", and "/srv/temp/"
			// does not.
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return target.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside, so nothing is deleted.
			return false;
		}
	}

	/**
	 * 	Parse the error message and get localized string
	 * @param messageItem The MessageItem object which contains the message key
	 * @param acLocale The locale used to look up the message
	 * @return Localized error message
	 */
	private String parseErrorMessage(MessageItem messageItem, AcLocale acLocale) {
	    String format = "";
		String key = messageItem.getKey();
		
		// A key missing from the bundle throws MissingResourceException. In doPost this ends in
		// the generic error response.
		return ResourceBundle.getBundle( "com.obvivio.activeportal.resources.ActivePortalResources", acLocale.getJavaLocale() ).getString( key );
	}

	
	/**
	 * Wrap around the process to upload a file.
	 * @param file The file name.
	 * @param params The properties object.
	 * @param contentType The content type of the file.
	 * @param userMap The UserMap object.
	 * @param inputstream The stream with the file content.
	 * @param reader The multi-part form reader.
	 * @param request The HttpRequest object.
	 * @param uploadFileResult The result object to fill.
	 * @return The upload result.
	 */
	private UploadFileResult uploadFile( String file, Properties params, String contentType, UserMap userMap, InputStream inputstream, MultiPartFormReader reader, HttpServletRequest request, UploadFileResult uploadFileResult) throws Exception{
		if(uploadFileResult == null)
		{
			uploadFileResult = new UploadFileResult();
		}
		uploadFileResult.setCurrentFile(file);
    
		boolean fromZipFile = false;
		fromZipFile = inputstream instanceof ZipInputStream;
	    
		// This is the last path segment, used as the attachment's Content-ID. For example,
		// "a/b/r.rptdesign" gives "r.rptdesign", and a name without "/" is kept whole, since -1 +
		// 1 = 0. createApiDocumentForUpload writes the same segment as ContentId.
		final String idName = file.substring( file.lastIndexOf("/") + 1 );
		HttpRequest connection = null;  
		SoapEnvelope envelope;
		LinkedList params2 = null;
		Document doc;
		
		// set contentId
		String folderReal = params.getProperty("workingfolder");
	    
	    //Get permission type
		String permissiontype=params.getProperty("permission");
		// A missing or empty permission type falls back to "folder". With a working folder, that
		// copies the folder's ACL onto the new file after upload.
		if(!(null!=permissiontype && permissiontype.length()>0)){
			permissiontype=FOLDER;
		}

	    String fileId = null; // used for copy folder permission

	    // The working folder selects the request kind. With one, the file is stored through
	    // UploadFile. Without one, only ExtractParameterDefinitionsFromFile is called and no
	    // permissions are copied.
	    if(folderReal!=null) {
			// Ensures exactly one slash before the file name. For example, "/Home/u" and
			// "r.rptdesign" give "/Home/u/r.rptdesign".
			if(!folderReal.endsWith("/")){
				folderReal += '/';
			}
			doc = createApiDocumentForUpload( params, folderReal + file, contentType, userMap, permissiontype );
	    } else {
			doc = createApiDocumentForExtractParameters( params, file, contentType , userMap, permissiontype);
	    }

		envelope = getSoapEnvelope( doc, params, userMap);

	    connection = getConnection( userMap );
	       
	    
		StringBuffer soapBuff = new StringBuffer();
		// The first MIME part carries the SOAP envelope. Its Content-ID "<request.xml>" must match
		// start=<request.xml> in the Content-Type set below.
		soapBuff.append( "\r\n" ).append( "--" + "MIME_boundary" );
		soapBuff.append( "\r\n" ).append( "Content-Type: " + "Multipart/Related" + ";charset=utf-8");
		soapBuff.append( "\r\n" ).append( "Content-Transfer-Encoding" + ":" + "8bit");
		soapBuff.append( "\r\n" ).append( "Content-ID" + ":" + "<request.xml>");
		soapBuff.append( "\r\n" ).append( "\r\n" );
		soapBuff.append( envelope.createEnvelope() );
		

		String soapMsg = soapBuff.toString();
		
		// "--MIME_boundary--" is the closing delimiter that ends the multipart body.
		String crlf = "\r\n--" + "MIME_boundary" + "--" + "\r\n\r\n";// crlf
		String moreInfo = "Multipart/Related;boundary=MIME_boundary;type=text/xml;start=<request.xml>";
		
		// Encoded as UTF-8 to match the charset declared in the part header.
		final byte[] bytes = soapMsg.getBytes( "UTF-8" );
		boolean isFirst = true;
		connection.setContentType( moreInfo );
		connection.setHeader( "SOAPAction", "" );
		
		
		OutputStream out = connection.getOutputStream();
		out.write(bytes);

	      
      
		StringBuffer inlineBuff = new StringBuffer();
		inlineBuff.append( "\r\n" ).append( "--" + "MIME_boundary" );
		inlineBuff.append("\r\n").append("Content-Transfer-Encoding" + ":" + "binary");
		inlineBuff.append( "\r\n" ).append( "Content-ID" + ":" +  idName);
		inlineBuff.append( "\r\n" ).append( "\r\n" );
		
		
	    // A zip entry is sent as exactly one attachment per SOAP request. Otherwise the loop walks
	    // consecutive file parts of the form and stops at the first non-file part. Because isFirst
	    // is false after the first pass, the attachment header is written only once.
	    if(fromZipFile) {
	    	// On failure the error is already stored in uploadFileResult. The closing boundary is
	    	// not written and no response is read.
	    	if ( !doUpload( folderReal, file, inputstream, out, inlineBuff.toString(), request, params, isFirst, uploadFileResult ) ) {
	    		return uploadFileResult;
	    	}
	    } else {
	    	do {
	    		if(! reader.getFormPart().isFile() ) {
	    			break;
	    		}
			
	    		if ( !doUpload( folderReal, file, inputstream, out, inlineBuff.toString(), request, params, isFirst, uploadFileResult ) ) {
	    			return uploadFileResult;
	    		}
				
	    		isFirst = false;
	    	} while(reader.nextPart() );
	    }
    
	    out.write( crlf.getBytes( "UTF-8" ) );
	    out.flush();
	    
	    //Handle return
	    ErrorObject error = null;
		if(folderReal != null) {
	    	FileUploadResponseParser fileUploadResponseParser = new FileUploadResponseParser(); 
	    	fileUploadResponseParser.processResponse(connection.getResponse());
	    	error = fileUploadResponseParser.getError();
	    	fileId = fileUploadResponseParser.getFileId();
	    }else{
	    	ExtractParametersParser fileUploadResponseParser = new ExtractParametersParser(); 
	    	fileUploadResponseParser.processResponse(connection.getResponse());
	    	error = fileUploadResponseParser.getError();
	    	
	    	if(error==null){
	        	params2=fileUploadResponseParser.getParameters(); 
	    	}
	    }
	    
		// The permission follow-up runs only when the upload itself reported no error.
		if ( error == null ) {
			error = finishUpload(fileId, params, params2, folderReal, permissiontype, userMap, request);
		}
	    
		if(error!=null){
			uploadFileResult.setErrorMessageItem(error);    		
		}
		return uploadFileResult;
	}

	/**
     * Handle zip file upload. Expand the files in zip and upload them
     * @param file The archive file name.
     * @param params The properties object.
     * @param contentType The content type of the archive.
     * @param userMap The UserMap object.
     * @param inputstream The stream with the archive content.
     * @param reader The multi-part form reader.
     * @param request The HttpRequest object.
     * @param uploadFileResult The result object to fill.
     * @return The upload result.
     */
	private UploadFileResult processZip( String file, Properties params, String contentType, UserMap userMap, InputStream inputstream, MultiPartFormReader reader, HttpServletRequest request, UploadFileResult uploadFileResult ) throws Exception {
		uploadFileResult.setCurrentFile(file);
		// Directory entries are skipped. Each file entry is sent as its own request under its path
		// inside the archive, so "sub/r.rptdesign" lands at workingfolder + "sub/r.rptdesign".
		// Processing stops after the first entry that fails.
		ZipInputStream input = new ZipInputStream(inputstream);
		for(ZipEntry entry=input.getNextEntry(); entry!=null; entry=input.getNextEntry()) {

			if(entry.isDirectory()) {
				input.closeEntry();
			} else {
				uploadFile(entry.getName(), params, "application/octet-stream", userMap, input, reader, request, uploadFileResult);
				input.closeEntry();
				if(uploadFileResult.getErrorMessageItem() != null) {
					break;
				}
			}
		}
		// Closing the ZipInputStream also closes the request stream it wraps.
		input.close();
		return uploadFileResult;
	}

	/**
	 * Finish the upload process
	 * @param fileId The file id uploaded.
	 * @param params The properties object.
	 * @param params2 The parameters object.
	 * @param folderReal The working folder.
	 * @param permissiontype The permission type.
	 * @param userMap The UserMap object.
	 * @return The ErrorObject instance if error happens. 
	 * @throws IOException 
	 */
	private ErrorObject finishUpload( String fileId, Properties params, LinkedList params2, String folderReal, String permissiontype, UserMap userMap, HttpServletRequest request ) throws IOException {

		ErrorObject errList = null;
	    if ( folderReal != null && FOLDER.equalsIgnoreCase(permissiontype)) {
	    	errList = copyFolderPermission( fileId, folderReal, userMap, request );
	    }

		return errList;
	}
	
	/**
	 * Copy permission from folder
	 * @param fileId The id of the uploaded file.
	 * @param folderId The folder to copy the permissions from.
	 * @param userMap The UserMap object.
	 * @param request The HttpRequest object.
	 * @return The ErrorObject instance if error happens.
	 */
	private ErrorObject copyFolderPermission(String fileId, String folderId, UserMap userMap, HttpServletRequest request) {
		Permission[] permissionList = null;
		ErrorObject error = null;
		GetFileACLResponse response = null;
		
		AcGetFileACLAdapter gfAdapter = new AcGetFileACLAdapter();
		gfAdapter.setHttpRequest(request);
		gfAdapter.setServerUrl(userMap.getServerURL());
		gfAdapter.setVolume(userMap.getVolume());
		gfAdapter.setAuthId(userMap.getAuthID());
		gfAdapter.setLocale(userMap.getLocale().getID());
		gfAdapter.setFileName(folderId);
		response = (GetFileACLResponse) gfAdapter.execute();
		MessageItem errorObj = gfAdapter.getErrorObj();
		// If the folder ACL cannot be read, the administrate call is never made.
		if ( errorObj != null )
		{
			ErrorObject errObj = new ErrorObject();
			errObj.setProperty( "message", errorObj.getMessage() );
			errObj.setProperty( "function", "getFileACL" );
			return errObj;
		} 
		ArrayOfPermission permissions = response.getACL();
	
		
		AcAdministrateAdapter adAdapter = new AcAdministrateAdapter();
		UpdateFile updates=new UpdateFile();
		UpdateFileOperation op=new UpdateFileOperation();
		ArrayOfPermission permissionList2=new ArrayOfPermission();
		// A missing ACL is sent as an empty permission array rather than null.
		if(permissions!=null){
			permissionList=permissions.getPermission();
		}
		if(permissionList!=null)
		    permissionList2.setPermission(permissionList);
		else
			permissionList2.setPermission(new Permission[0]);
        op.setSetPermissions(permissionList2);
		UpdateFileOperationGroup updateFileOperationGroup = new UpdateFileOperationGroup();
		updateFileOperationGroup.setUpdateFileOperation(new UpdateFileOperation[]{op});
		updates.setUpdateFileOperationGroup(updateFileOperationGroup);
		updates.setId(fileId);
		adAdapter.setUpdateFile(updates);
		adAdapter.setServerUrl(userMap.getServerURL());
		adAdapter.setVolume(userMap.getVolume());
		adAdapter.setAuthId(userMap.getAuthID());
		adAdapter.setLocale(userMap.getLocale().getID());
		adAdapter.execute();
	
		errorObj= adAdapter.getErrorObj(); 
		if(errorObj!=null ){
			error = new ErrorObject();
			error.setProperty( "message", errorObj.getMessage() );
			error.setProperty( "function", "administrate setFileACL" );
			
		}
		
		return error;
	}
	
	/**
	 * Create the ACAPI document for upload.
	 * @param params The properties object.
	 * @param file The target file path.
	 * @param contentType The content type of the request.
	 * @param userMap The UserMap object.
	 * @param permissiontype The permission type.
	 * @return A Document instance.
	 */
	private Document createApiDocumentForUpload( Properties params, String file, String contentType, UserMap userMap, String permissiontype)
	{
		UserMap map = userMap;
		String realName = StaticFuncs.changeExtension(file, StaticFuncs.getFileType(file, map.getServerURL(), map.getVolume(), map.getAuthID(), map.getLocale()).getName() );
		
		String versioning = params.getProperty( "hiddenreplacementpolicy" );
		String maxVer = params.getProperty( "hiddenversions" );
		String description = null;
		
		if ( versioning == null ) versioning = "";
		// "Create" creates a new version. Otherwise "migratedependencies"=true replaces the latest
		// version and migrates dependencies, and anything else replaces it only if it has no
		// dependents. Boolean.valueOf(null) is false, so missing flags count as off.
		final boolean createNew =  versioning.equals( "Create" );
		Integer maxVersion = null;
		if ( maxVer != null && !maxVer.equals("") )
		{
			try
			{
				maxVersion = Integer.valueOf( maxVer );
			}
			catch ( NumberFormatException ne )
			{
				// A non-numeric version limit such as "abc" becomes 1. An empty or missing one
				// writes no MaxVersions element at all.
				maxVersion = 1;
			}
		}
		
		Document doc = createDocument();
		Element root = null;
		Element newFile = null;
		Element content = null;
		String id = file.substring( file.lastIndexOf("/") + 1 );

		root = createRootElement( doc, "UploadFile" );
		newFile = createChildElement( doc, root, "NewFile" );
		String[] names = new String[] { "Name", "VersionName" };
		Object[] values = new Object[] { realName, description };
		
		for ( int i = 0; i < names.length; i++ )
		{
			// Null values such as the description are left out instead of written as empty
			// elements.
			if ( values[ i ] != null )
				createChildElement( doc, newFile, names[ i ], values[ i ].toString() );
		}

		if ( createNew )
		{
			createChildElement( doc, newFile, "Versioning", "CreateNewVersion" );
		}
		else if ( Boolean.valueOf(params.getProperty( "migratedependencies" )))
		{
			createChildElement( doc, newFile, "Versioning", "ReplaceLatestMigrateDependency" );
		}
		else
		{
			createChildElement( doc, newFile, "Versioning", "ReplaceLatestIfNoDependents" );
		}
		
		if ( maxVersion != null )
		{
			createChildElement( doc, newFile, "MaxVersions", maxVersion.toString() );
		}

		// Holds at most the three possible items. The element is written only when at least one
		// item is present.
		final Vector copyFromLatest = new Vector( 3 );
		if ( Boolean.valueOf(params.getProperty( "copydescription" )))
		{
			copyFromLatest.addElement( "Description" );
		}

		if ( LATEST.equalsIgnoreCase(permissiontype) )
		{
			copyFromLatest.addElement("Permissions");
		}

		if ( Boolean.valueOf(params.getProperty( "copyautoarchiverules" )))
		{
			copyFromLatest.addElement( "ArchiveRules" );
		}

		if ( copyFromLatest.size() > 0 )
		{
			Element fromLatest = createChildElement( doc, root, "CopyFromLatestVersion" );
			for ( int i = 0; i < copyFromLatest.size(); i++ )
			{
				createChildElement( doc, fromLatest, "String", (String) copyFromLatest.elementAt( i ) );
			}
		}
		
		content = createChildElement( doc, root, "Content" );
		createChildElement( doc, content, "ContentId", id );
		if ( contentType != null )
		{
			createChildElement( doc, content, "ContentType", contentType );
		}
				
		createChildElement( doc, content, "Locale", userMap.getLocale().toString() );	
		return doc;
	}

	/**
	 * Create the ACAPI document for get the parameters for the report file.
	 * @param params The properties object.
	 * @param file The file name used as content id.
	 * @param contentType The content type of the request.
	 * @param userMap The UserMap object.
	 * @param permissiontype The permission type.
	 * @return A Document instance.
	 */
	private Document createApiDocumentForExtractParameters( Properties params, String file, String contentType, UserMap userMap, String permissiontype) {
		Document doc = createDocument();

		Element root = createRootElement( doc, "ExtractParameterDefinitionsFromFile" );

		Element content = null;
		
		content = createChildElement( doc, root, "Content" );
		createChildElement( doc, content, "ContentId", file );
		if ( contentType != null )
		{
			createChildElement( doc, content, "ContentType", contentType );
		}
		return doc;
	}

	/**
	 * Get SoapEnvelope object for the ACAPI request.
	 * @param function The request document.
	 * @param params The properties object.
	 * @param userMap The UserMap object.
	 * @return A SoapEnvelope instance.
	 */
	private SoapEnvelope getSoapEnvelope(Document function, Properties params, UserMap userMap)
	{
		SoapHeader header = new SoapHeader();
		header.addProperty( "AuthId", userMap.getAuthID() );
		header.addProperty( "TargetVolume", userMap.getVolume() );
		header.addProperty( "Locale", userMap.getLocale().getID() );
		final String connectionHandle = params.getProperty( "connectionhandle" );
		// A blank connection handle is left out of the header.
		if ( connectionHandle != null && connectionHandle.trim().length() > 0 )
		{
			header.addProperty( "ConnectionHandle", connectionHandle );
		}

		SoapBody body = new SoapBody();
		body.setContent( function );

		SoapEnvelope envelope = new SoapEnvelope();
		envelope.setHeader( header );
		envelope.setBody( body );

		return envelope;
	}

	
	/**
	 * Acquire file properties
	 *
	 * @param filename - base filename
	 *
	 * @return Properties object with EXTENSION, BASENAME, FOLDERNAME and FULLNAME entries
	 */
	private static Properties getFileNameProperties( String filename )
	{
		Properties props = new Properties();

		if( filename == null )
			return props;

		int pos;

		props.setProperty(PROPS_NAME_FULLNAME, filename);
		pos = filename.lastIndexOf( "/" );
		// pos > 0 keeps a leading "/" at index 0 as part of the name, with no folder. After a
		// split the rest keeps its leading "/", so "d/r.x" gives FOLDERNAME "d" and a basename
		// starting with "/".
		if( pos > 0 )
		{
			props.setProperty(PROPS_NAME_FOLDERNAME, filename.substring(0, pos));
			filename = filename.substring( pos );
		}
		String basename;
		basename = StaticFuncs.stripVersionNumber( filename );
		
		pos = basename.lastIndexOf(".");
		// Without a dot, the EXTENSION key is absent, not empty.
		if( pos >= 0 ) {
			props.setProperty(PROPS_NAME_EXTENSION, basename.substring(pos+1));
			basename = basename.substring(0, pos);
		}
		props.setProperty( PROPS_NAME_BASENAME, basename );

		return props;
	}
	
	/**
	 * Check if a file is a zip file.
	 * @param in The input stream to be checked; it is reset afterwards.
	 * @return true if the file is a zip file.
	 * @throws IOException
	 */
	private static boolean isZip(InputStream in) throws IOException{
		// The archive is read to its end once just to count entries. A stream that parses but has
		// no entries, or that throws anything, is treated as not a zip. The reset in finally runs
		// on every path, so the caller always gets the stream back at its start.
		int count =0;
		try{
			ZipInputStream zipInputStream = new ZipInputStream(in);
			while(zipInputStream.getNextEntry() != null){
				count ++;
				zipInputStream.closeEntry();
			}
		}catch(Throwable t){
			return false;
		}finally{
			in.reset();
		}
		return count > 0;
	}

	/**
	 * Wrap around the upload process, this is to support extract multiple files from zip file.
	 * @param folder The working folder.
	 * @param file The file name.
	 * @param inputstream The stream with the file content.
	 * @param out The OutputStream object.
	 * @param string The HTTP header data.
	 * @param request The HttpRequest object.
	 * @param params The properties object.
	 * @param isFirst true if it is the first request.
	 * @param uploadFileResult The result object to fill.
	 * @return true if the file upload succeeded. Or false.
	 * @throws HttpException
	 * @throws IOException
	 * @throws ServletException
	 */
	private boolean doUpload(String folder, String file, InputStream inputstream, OutputStream out, String string, HttpServletRequest request, Properties params, boolean isFirst, UploadFileResult uploadFileResult) throws HttpException, IOException, ServletException{
		InputStream input = null;
		if(inputstream instanceof PartInputStream) {
			input = (PartInputStream)inputstream;
		} else if(inputstream instanceof ZipInputStream) {
			input = (ZipInputStream)inputstream;
		} else {
			input = inputstream;
		}
		// The first 64 KiB is read before any check so that an empty stream can be detected. That
		// chunk is later written out or spooled, not read again.
		byte[] buffer=new byte[65536];
		int readCount = input.read(buffer);
		
		File tempFile = null;
		// The file is empty, no need to continue
		if(isFirst && readCount == -1 ){
			MessageItem messageItem = generateErrorMessageItem("error.EmptyFile", null, null );
			messageItem.setKey("error.EmptyFile");
			uploadFileResult.setErrorMessageItem(messageItem);
			return false;
		}
		
		UploadSecurityManager uploadSecurityManager = new UploadSecurityManager(request);
		IUploadSecurityAdapter uploadSecurityAdapter = uploadSecurityManager.getUploadSecurityAdapter(new MessageItem());

		Properties props = getFileNameProperties(file);
		String extension = props.getProperty(PROPS_NAME_EXTENSION);
		
		// check file type
		if(!uploadSecurityAdapter.isFileTypeAllowed(request, extension)) {
			if(extension == null) {
				uploadFileResult.setErrorMessageItem(generateErrorMessageItem("error.addfile.nofiletype", null, null ));
			}else {
				uploadFileResult.setErrorMessageItem(generateErrorMessageItem("error.addfile.filetype.notsupported", uploadSecurityAdapter.getErrorMessage(request), new String[] {extension}));
			}
			return false;
		}
		
		InputStream inputForUpload = null;
		//The upload security feature is enabled
		try {
			// With upload security on, the whole content is spooled to a unique file in the cache
			// folder and verified there. It is then re-read from that file, so readCount is
			// refreshed from the new stream.
			if (uploadSecurityManager.isUploadSecurityEnabled()) {
				String basename = props.getProperty(PROPS_NAME_BASENAME);
				String serverfile = StaticFuncs.getUniqueFile(sCacheFolderPath + sSeparator + basename, extension);
				tempFile = new File(serverfile);
				// deleteOnExit is a fallback. The finally block deletes the file on every path
				// once it was created.
				tempFile.deleteOnExit();
				FileOutputStream localFileOutputStream = new FileOutputStream(tempFile);
				while (readCount != -1) {
					localFileOutputStream.write(buffer, 0, readCount);
	
					readCount = input.read(buffer);
				}
				
				localFileOutputStream.close();
				localFileOutputStream = null;
				
				// verify the uploaded file via upload security synchronously
				if(!uploadSecurityAdapter.verifyFile(request, serverfile, folder)) {
					uploadFileResult.setErrorMessageItem(generateErrorMessageItem("error.addfile.verification.fail", uploadSecurityAdapter.getErrorMessage(request), new String[] {uploadFileResult.getCurrentFile()}));
					return false;
				}else {
					inputForUpload = new FileInputStream(tempFile);
					readCount = inputForUpload.read(buffer);
				}
				
			}
	
			// Write out msg header if this is the first attachment.
			if (isFirst) {
				
					out.write(string.toString().getBytes("UTF-8"));
				
			}
	
			while ( readCount != -1 ) 
			{
				out.write(buffer, 0, readCount);
				if(inputForUpload != null) {
					readCount = inputForUpload.read(buffer);
				}
				else {
					readCount = input.read(buffer);
				}
	
		    }			
		} finally {
			// A ZipInputStream is left open because closing it would end the whole archive.
			// processZip closes each entry and then the stream itself.
			if ( !(input instanceof ZipInputStream) ){
				input.close();
			}
			
			if(inputForUpload!=null){
				inputForUpload.close();
			}
			//Delete file
			if(tempFile != null){
				deleteFile(tempFile);
			}
		}
		return true;
	}
	

	/**
	 * Generate a MessageItem object from the parameters
	 * @param errorKey Message key
	 * @param message Error message
	 * @param args Arguments to format the error message
	 * @return The new MessageItem.
	 */
	private MessageItem generateErrorMessageItem(String errorKey, String message, Object args[]) {
		MessageItem returnVal = new MessageItem();
		returnVal.setKey(errorKey);
		returnVal.setMessage(message);
		returnVal.addArguments(args);
		return returnVal; 
	}
	
	/**
	 * 	Delete a file or folder recursively
	 */
	static public final void deleteFile( File file )
	{
		if ( file == null )
			return;

		// Children go first because File.delete fails on a non-empty directory. listFiles returns
		// null on an I/O error, and those children are then skipped.
		if ( file.isDirectory() )
		{
			File[] files = file.listFiles();
			if ( files != null )
			{
				for ( int i = 0; i < files.length; i++ )
				{
					deleteFile( files[i] );
				}
			}
		}
		file.delete();
	}

	/**
	 * Send the JSON response to the Console page.
	 * @param response The HttpResponse object.
	 * @param authenticated If authentication succeeded.
	 * @param uploadSuccess If upload succeeded.  
	 * @param errMsg The error message if errors happen.
	 */
	private void sendResponse(HttpServletResponse response, boolean authenticated, boolean uploadSuccess, String errMsg) {
		// The client receives {"authenticated":…, "success":…, "errMsg":…}.
		JSONObject json = new JSONObject();

		json.put("authenticated", authenticated);
		json.put("success", uploadSuccess);
		json.put("errMsg", errMsg);

		sendJSONResponse(response, json);
	}

	/**
	 * Send the JSON response to the browser.
	 * @param response The HttpResponse object.
	 * @param json The JSON object to be sent.
	 */
	private void sendJSONResponse(HttpServletResponse response, JSON json) {
		try {
			ServletOutputStream out = response.getOutputStream();
			response.setContentType("text/javascript;charset=utf-8");
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
		} catch (IOException e) {
			// Write failures are only printed. The caller cannot tell whether the response reached
			// the client.
			e.printStackTrace();
		}
	}
}
