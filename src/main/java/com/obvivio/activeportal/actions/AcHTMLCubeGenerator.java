/*
 * Builds the parameter list for the cube-viewing applet page from the current request.
 * generateHTMLCube first validates the request through AcViewCubeRequestHelper and takes four
 * forward paths from the Struts mapping as URL bases. It then branches on whether the file is a
 * CB4 cube, a CVW view or an ODBO source, resolving profile and file ids with
 * AcViewCubeFileSelector and appending query parts to those URLs. Finally it fills the cubeParams
 * Vector with CubeParam name/value pairs and stores it, with sizing and folder values, as request
 * attributes. A null result means success, and a MessageItem carries the first error met; calling
 * it again on the same instance keeps appending to the same fields.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.CubeParam;
import com.obvivio.activeportal.beans.UserAgentBean;
import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.idapiadapter.AcGetReportParametersAdapter;
import com.obvivio.common.util.AcLocale;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.GetReportParametersResponse;
import com.obvivio.schemas.ParameterDefinition;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

class AcHTMLCubeGenerator {

    private ActionMapping actionMapping = null;
    private AcRequestHandlerBean requestHandler = null;
    private AcViewCubeRequestHelper requestHelper = null;

    /**
     * Ordered CubeParam name/value pairs that the page receives through the "listOfCubeParam"
     * request attribute; entries are only ever appended.
     */
    private Vector cubeParams = null;

    /**
     * Each URL starts as a forward path plus "?" and gains query parts that each begin with "&",
     * so a path "x" ends up as "x?&id=7".
     */
    private String cubeDownloadURL = "";
    private String dbDetailURL = "";
    private String dbStoreURL = "";
    private String odbTunnelURL = "";
    private String viewCubeName = "";
    /**
     * Set only in the CVW branch when the resolved profile is not native; a non-empty value sends
     * generateHTMLCube down the tunnel path and names the report in addReportParameters.
     */
    private String selectedFileName = null;

    /**
     * Only stores collaborators; requestHelper is created per call in generateHTMLCube, so
     * addReportParameters needs that method to run first.
     */
    AcHTMLCubeGenerator( ActionMapping mapping, AcRequestHandlerBean requestHandler ) {
        this.actionMapping = mapping;
        this.requestHandler = requestHandler;

        this.cubeParams = new Vector();
    }

    public MessageItem generateHTMLCube() {
        UserInfoBean userInfo = this.requestHandler.getUserInfoBeanFromSession();
        AcLocale userLocale = userInfo.getAcLocale();
        MessageItem errorObject = null;
        ActionForward forward = null;

        this.requestHelper = new AcViewCubeRequestHelper( this.requestHandler, userInfo.getServerurl(),
                userInfo.getVolume(), userInfo.getAuthid(), userLocale );
        // Validation runs before any URL is built, so an invalid request returns its MessageItem
        // with nothing set on the request.
        errorObject = this.requestHelper.validateCubeRequest();

        if ( errorObject != null ) {
            return errorObject;
        }

        forward = this.actionMapping.findForward( "downloadcube" );
        this.cubeDownloadURL = forward.getPath() + "?";

        forward = this.actionMapping.findForward( "dbstore" );
        this.dbStoreURL = forward.getPath() + "?";

        forward = this.actionMapping.findForward( "dbdetail" );
        this.dbDetailURL = forward.getPath() + "?";

        forward = this.actionMapping.findForward( "odbotunnel" );
        this.odbTunnelURL = forward.getPath() + "?";

        // Only the storage URL loses a leading slash, e.g. "/store.do?" becomes "store.do?"; the
        // other three keep theirs.
        if ( this.dbStoreURL.charAt( 0 ) == '/' ) {
            this.dbStoreURL = this.dbStoreURL.substring( 1 );
        }

        if ( this.requestHelper.isCB4File() ) {

            String filename = this.requestHelper.getFileName();
            String fileId = this.requestHelper.getFileID();

            // A transient cube is fetched by file id plus the encoded connection handle; store and
            // detail URLs use the profile id when given, otherwise the encoded profile name, and
            // viewCubeName follows the same choice.
            if ( this.requestHelper.transientCube() ) {
                String profilename = this.requestHelper.getInputProfileName();
                String profileid = this.requestHelper.getInputProfileID();
                String connectionHandle = this.requestHelper.getConnectionHandle();

                this.cubeDownloadURL += "&fileid=" + fileId;
                this.cubeDownloadURL += "&connectionHandle=" + StaticFuncs.encode( connectionHandle );

                if ( profileid != null ) {
                    this.dbStoreURL += "&id=" + profileid;
                    this.dbDetailURL += "&id=" + profileid;
                    this.viewCubeName = profileid;
                }
                else {
                    this.dbStoreURL += "&name=" + StaticFuncs.encode( profilename );
                    this.dbDetailURL += "&name=" + StaticFuncs.encode( profilename );
                    this.viewCubeName = StaticFuncs.encode( profilename );
                }
            }
            else {
                // A stored cube is looked up with its required "dp4" profile, by id when one was
                // given, else by name; the profile id found is what store and detail URLs and
                // viewCubeName use.
                AcViewCubeFileSelector fileSelector = new AcViewCubeFileSelector( filename );

                if ( fileId != null ) {
                    // Required profile id specified
                    fileSelector.findRequiredByDependentId( this.requestHandler, fileId, "dp4" );
                    this.cubeDownloadURL += "&fileid=" + fileId;
                }
                else {
                    // Required profile name specified
                    fileSelector.findRequiredByDependentName( this.requestHandler, filename, "dp4" );
                    this.cubeDownloadURL += "&name=" + StaticFuncs.encode( filename );
                }

                if ( fileSelector.error() != true ) {

                    String profileId = fileSelector.getSelectedFileId();

                    this.dbStoreURL += "&id=" + profileId;
                    this.dbDetailURL += "&id=" + profileId;
                    this.viewCubeName = profileId;
                }
                else {
                    // The error is kept rather than returned here, and the shared check after the
                    // branches returns it.
                    errorObject = fileSelector.getErrorObject();
                }
            }
        }
        else if ( this.requestHelper.isCVWFile() ) {

            String filename = this.requestHelper.getFileName();
            String fileId = this.requestHelper.getFileID();
            AcViewCubeFileSelector fileSelector = new AcViewCubeFileSelector( filename );

            if ( fileId != null ) {
                // Required .cvw file id specified
                fileSelector.findRequiredByDependentId( this.requestHandler, fileId, "" );
            }
            else {
                // Required .cvw file name specified
                fileSelector.findRequiredByDependentName( this.requestHandler, filename, "" );
            }

            if ( fileSelector.error() != true ) {

                String profileId = fileSelector.getSelectedFileId();

                // A native profile has the cube as a dependent "cb4" file, so a second selector
                // finds that file's id for the download URL; a failed search returns at once.
                if ( fileSelector.isNativeProfile() ) {
                    // Dependent profiles are CB4, so search for the dependent
                    fileSelector = new AcViewCubeFileSelector( filename );
                    fileSelector.findDependentByRequiredId( this.requestHandler, profileId, "cb4" );

                    if ( fileSelector.error() != true ) {

                        String cubeFileId = fileSelector.getSelectedFileId();

                        this.cubeDownloadURL += "&fileid=" + cubeFileId;
                    }
                    else {
                        return fileSelector.getErrorObject();
                    }
                }
                else {
                    // A non-native profile keeps its file name, which later routes this request
                    // down the tunnel path.
                    this.selectedFileName = fileSelector.getSelectedFileName();
                }
                // The view name goes only into the storage URL, encoded, while the detail URL gets
                // just the profile id.
                filename = StaticFuncs.encode( filename );
                this.dbStoreURL += "&id=" + profileId + "&viewname=" + filename;
                this.dbDetailURL += "&id=" + profileId;
                this.viewCubeName = profileId;
            }
            else {
                errorObject = fileSelector.getErrorObject();
            }
        }
        else if ( this.requestHelper.isODBOFile() ) {

            String filename = this.requestHelper.getFileName();
            String fileId = this.requestHelper.getFileID();

            // The ODBO selector is built from the file id, which may be null when only a name was
            // given, and opens the tunnel connection whose handle goes into the tunnel URL.
            AcViewCubeFileSelector fileSelector = new AcViewCubeFileSelector( fileId );

            String tunnelConnectionHandle = fileSelector.openTunnelConnection( this.requestHandler );

            if ( fileSelector.error() ) {
                errorObject = fileSelector.getErrorObject();
            }
            else {
                this.odbTunnelURL += "&connectionHandle=" + StaticFuncs.encode( tunnelConnectionHandle );

                if ( fileId != null ) {
                    this.dbStoreURL += "&id=" + fileId;
                    this.odbTunnelURL += "&id=" + fileId;
                    this.viewCubeName = fileId;
                }
                else {
                    // In this branch the name is appended encoded, like the name branches above.
                    this.dbStoreURL += "&name=" + StaticFuncs.encode( filename );
                    this.odbTunnelURL += "&name=" + StaticFuncs.encode( filename );
                    // Here viewCubeName keeps the raw name, whereas the transient CB4 branch
                    // stores the encoded one.
                    this.viewCubeName = filename;
                }
            }
        }

        // Collects errors from every branch; a file matching none of the three types reaches this
        // point with its URLs still holding only the forward paths.
        if ( errorObject != null ) {
            // Errors exist
            return errorObject;
        }

        // Prepare Parameter to create HTMLCube
        HttpServletRequest request = this.requestHandler.getRequest();
        userInfo = this.requestHandler.getUserInfoBeanFromSession();
        userLocale = userInfo.getAcLocale();

        forward = this.actionMapping.findForward( "analyticsexplevel" );
        String explevel = forward.getPath();
        UserAgentBean userAgentUtil = new UserAgentBean();

        userAgentUtil.setRequest( request );

        String workingFolder = userInfo.getHomefolder();

        // An empty or missing home folder falls back to "/", used both in the browse URL and as
        // defaultSaveViewFolder.
        if ( workingFolder == null || workingFolder.length() <= 0 ) {
            workingFolder = "/";
        }

        String brwsfolderpath = this.actionMapping.findForward( "analyticsbrowsefolder" ).getPath();
        String browseFolderURL = brwsfolderpath + "?workingFolder=" + StaticFuncs.encode( workingFolder );

        this.cubeParams.addElement( new CubeParam( "cgi-program-storage", this.dbStoreURL ) );
        this.cubeParams.addElement( new CubeParam( "stringfile",
                "com.in.databeacon.resources.StringBundle" ) );
        this.cubeParams.addElement( new CubeParam( "stringfile_language", userLocale
                .getJavaLocale().getLanguage() ) );
        this.cubeParams.addElement( new CubeParam( "stringfile_country", userLocale
                .getJavaLocale().getCountry() ) );
        this.cubeParams.addElement( new CubeParam( "experiencelevelsfilename", explevel ) );
        this.cubeParams.addElement( new CubeParam( "jsremotereportsfolderdefault",
                "getTargetDefaultFolderName" ) );
        this.cubeParams.addElement( new CubeParam( "viewcubename", this.viewCubeName ) );

        // CVW views also tell the applet which report to start with, named by the file name with
        // its extension stripped by StaticFuncs.
        if ( this.requestHelper.isCVWFile() ) {
            String cvwfileName = this.requestHelper.getFileName();

            this.cubeParams.addElement( new CubeParam( "startReportName", StaticFuncs
                    .stripFileExtension( cvwfileName ) ) );
        }

        String phantom = StaticFuncs.getAnalyticsWatermark();

        // An empty configured watermark falls back to the fixed built-in value.
        if ( phantom == null || phantom.length() == 0 ) {
            phantom = "daedclejcpafef";
        }

        this.cubeParams.addElement( new CubeParam( "phantom", phantom ) );

        // A space decimal separator is sent as the token "<space>", while the grouping separator
        // is always sent as its raw character.
        if ( userLocale.getDecimalSeparator() == ' ' ) {
            this.cubeParams.addElement( new CubeParam( "DecimalSymbol", "<space>" ) );
        }
        else
            this.cubeParams.addElement( new CubeParam( "DecimalSymbol", String.valueOf( userLocale
                    .getDecimalSeparator() ) ) );

        this.cubeParams.addElement( new CubeParam( "ThousandSeparator", String
                .valueOf( userLocale.getGroupingSeparator() ) ) );

        // Saving views is offered only for non-transient cubes with saving enabled, and the user
        // id serves as the initial view name hint.
        if ( this.requestHelper.transientCube() == false
                && StaticFuncs.getAnalyticsEnableSaveView() ) {
            // Hint for the initial save view
            this.cubeParams.addElement( new CubeParam( "viewhint", userInfo.getUserid() ) );
            this.cubeParams.addElement( new CubeParam( "remotereportfoldersenabled", "true" ) );
        }

        // Internet Explorer with applet caching enabled loads the code cabinet as a named,
        // versioned library; otherwise both cabinets are listed directly.
        if ( userAgentUtil.isIE() && StaticFuncs.getAnalyticsEnableAppletCache() ) {
            this.cubeParams.addElement( new CubeParam( "cabinets", "resource.cab" ) );
            this.cubeParams.addElement( new CubeParam( "useslibrary", "dbp_610" ) );
            this.cubeParams.addElement( new CubeParam( "useslibrarycodebase", "dbp.cab" ) );
            this.cubeParams.addElement( new CubeParam( "useslibraryversion", "6,1,0,300" ) );
            this.cubeParams.addElement( new CubeParam( "namespace", "dbp_610" ) );
        }
        else {
            this.cubeParams.addElement( new CubeParam( "cabinets", "dbp.cab, resource.cab" ) );
        }

        String appletHeight = StaticFuncs.getAnalyticsAppletHeight();
        String appletWidth = StaticFuncs.getAnalyticsAppletWidth();

        // Missing or empty height and width default to filling the page with "100%".
        if ( appletHeight == null || appletHeight.length() <= 0 ) {
            appletHeight = "100%";
        }

        if ( appletWidth == null || appletWidth.length() <= 0 ) {
            appletWidth = "100%";
        }

        // The Vector itself is stored, so the parameters appended below still reach the page.
        request.setAttribute( "listOfCubeParam", this.cubeParams );
        request.setAttribute( "browseFolderURL", browseFolderURL );
        request.setAttribute( "appletHeight", appletHeight );
        request.setAttribute( "appletWidth", appletWidth );
        request.setAttribute( "defaultSaveViewFolder", workingFolder );

        // ODBO sources and CVW views with a non-native profile use the tunnel path: it gets the
        // viewer restrictions, the tunnel URL and the report's parameter defaults, but never the
        // cb4file or cgi-program-details entries.
        if ( this.requestHelper.isODBOFile() || ( this.selectedFileName != null && this.selectedFileName.length() > 0 ) ) {
            this.cubeParams.addElement( new CubeParam( "alldimensionsinbar", "false" ) );
            this.cubeParams.addElement( new CubeParam( "dialog", "none" ) );
            this.cubeParams.addElement( new CubeParam( "allowviewsourcerecords", "false" ) );
            this.cubeParams.addElement( new CubeParam( "hideworkoffline", "true" ) );
            this.cubeParams.addElement( new CubeParam( "tunnel", this.odbTunnelURL ) );
            return this.addReportParameters();
        }

        // The direct cube path points the applet at the download and detail URLs built above.
        this.cubeParams.addElement( new CubeParam( "cb4file", this.cubeDownloadURL ) );
        this.cubeParams.addElement( new CubeParam( "cgi-program-details", this.dbDetailURL ) );

        // The record-viewing flag is added only when it is disabled, leaving the applet default
        // otherwise.
        if ( StaticFuncs.getAnalyticsAllowViewRecords() == false ) {
            this.cubeParams.addElement( new CubeParam( "allowviewsourcerecords", "false" ) );
        }

        this.cubeParams.addElement( new CubeParam( "suppressusercgiparameters", "true" ) );

        return null;
    }

    /**
     * Picks the report by the selected file name, else by file id, else by the requested file
     * name, and appends each parameter definition's name and default value to cubeParams; a null
     * response returns the adapter's error, and a missing parameter list adds nothing and still
     * succeeds.
     */
    private MessageItem addReportParameters() {
        AcGetReportParametersAdapter reportParameters = new AcGetReportParametersAdapter();

        reportParameters.setParameterHandler( this.requestHandler );

        String fileID = this.requestHelper.getFileID();
        String fileName;

        if ( this.selectedFileName != null && this.selectedFileName.length() > 0 ) {
            fileName = this.selectedFileName;
            reportParameters.setReportFileName( fileName );
        }
        else if ( fileID != null )
            reportParameters.setReportFileID( fileID );
        else {
            fileName = this.requestHelper.getFileName();
            reportParameters.setReportFileName( fileName );
        }

        GetReportParametersResponse responseObject = (GetReportParametersResponse) reportParameters
                .execute();

        if ( responseObject == null ) {
            return reportParameters.getErrorObj();
        }

        if ( responseObject.getParameterList() != null ) {
            ParameterDefinition[] paramDef = responseObject.getParameterList().getParameterDefinition();
            ParameterDefinition currentDefinition = null;

            for ( int i = 0; i < paramDef.length; i++ ) {
                currentDefinition = paramDef[i];

                this.cubeParams.addElement( new CubeParam( currentDefinition.getName(),
                        currentDefinition.getDefaultValue() ) );
            }
        }

        return null;
    }
}
