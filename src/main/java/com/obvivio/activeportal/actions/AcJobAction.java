/*
 * Shared static helpers for job-submission actions: a fixed list of request parameter names that
 * belong to the form rather than to the report, a lookup against that list, a check for document
 * output formats, and building an ArchiveRule from the user's expiration choice. The helpers read
 * only their arguments and the fixed class data.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.common.util.AcLocale;
import com.obvivio.reportcast.utils.AcTimeZone;
import com.obvivio.schemas.ArchiveRule;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public abstract class AcJobAction extends AcBaseAction {

    /**
     * Form-level names that are not report parameters; isReservedParameter compares against them
     * ignoring case, so "VOLUME" matches "volume".
     */
    private static final List reservedParameterNames = Collections.unmodifiableList( Arrays.asList( new String[]
    { "__accessToGrant", "__scheduleType", "__wait", "__onceDate", "__onceTime", "__schedulePeriod",
            "__recurringTime", "__priority", "__priorityValue", "__overwrite", "__versionName", "__outputName",
            "__channels", "__users", "__groups", "__limit", "__limitNumber", "__archivePolicy", "__ageDays",
            "__ageHours", "__dateToDelete", "__timeToDelete", "__archiveBeforeDelete", "__outputfoldertype",
            "__headline", "__jobname", "__recurringDay", "__executableId", "__executableName", "__ifExists",
            "__serverURL", "__from", "forceLogin", "exeVersionOption", "exeVersionNum", "__volume", "__subpage",
            "__requestType", "__saveOutput", "__startDate", "__useStartDateTime", "__endDate", "__useEndDateTime",
            "volume", "serverURL", "searchcriteria", "jobType", "postback", "invokeSubmit", "selectedtab",
            "inputfile", "serverURL", "daemonURL", "locale", "volume", "userid", "password", "sessionid", "doframe",
            "name", "authid", "isPortlet", "__progressive", "__Format", "__masterPage", "__vp",
            "fromDashboard", "showSideBar", "showBanner", "showBreadCrumb", "__KeepROIIfSucceeded",
            "__KeepROIIfFailed", "repositorytype", "iportalid", "connectionHandle", "__report", "changedparamtername",
            "changedConversionOptions", "conversionFormat", "__token", "__filetype", "windowName", "__bookMark",
            "__toc", "__locale", "__svg", "__page", "__from_page_style", "__rtl", "__resourceFolder", "folderType",
            "outputName", "outputFormat", "notificationAttachment", "notify", "notificationSupported",
            "outputFormatSupported", "__pageoverflow", "__emitterid", "__maxrows", "__outputDocName", "__newWindow",
            "__timezone",  "__osViewer", "__clientbookmark", "__launchiv", "__userenv", "__dpi" } ) );

    /**
     * Output formats treated as documents; isNotDocumentFormat matches them ignoring case.
     */
    private static String[] documentFormats = new String[]
    { "csv", "pdf", "soi", "sox", "xls", "xlsx", "doc", "docx", "ppt", "pptx", "html", "xhtml" };

    /**
     * Returns the shared list itself, which cannot be modified.
     */
    public static List getReservedParameters() {
        return reservedParameterNames;
    }

    /**
	 * 
	 * @return archiveRule object referring the archiving rule provided by user
	 */
    public static ArchiveRule createArchiveRule( String requestType, String frmtNameArchParam,
            Boolean isArchiveOnExpired, int selectedDays, int selectedHours, String expireOnDate, String expireOnTime,
            UserInfoBean userInfoBean ) {
        
    	// A null requestType yields null; "age" sets only the expiration age, "date" sets only the
    	// expiration time, and any other value gives a rule with neither set.
    	ArchiveRule retVal = null;
        if ( requestType != null ) {

            retVal = new ArchiveRule();

            retVal.setFileType( frmtNameArchParam );
            retVal.setNeverExpire( Boolean.FALSE );
            retVal.setArchiveOnExpiration( isArchiveOnExpired );

            Long ageInHours = null;
            Calendar calendar = null;

            if ( requestType.equals( "age" ) ) {

                int age = 0;

                // convert days to hours
                age += selectedDays * 24;
                // Total age in hours, e.g. 2 days and 5 hours gives 2 * 24 + 5 = 53.
                age += selectedHours;
                ageInHours = new Long( age );
            }
            else if ( requestType.equals( "date" ) ) {

                AcLocale locale = userInfoBean.getAcLocale();
                AcTimeZone timezone = userInfoBean.getTimezone();
                // Parse failures are only printed: a bad date leaves the current moment, and a bad
                // time leaves the hour and minute of Date(0) in the JVM's default zone.
                Date expDate = new Date();
                Date dt = new Date( 0 );
                Calendar calenderForTime = new GregorianCalendar();

                calenderForTime.setTime( dt );

                try {
                    expDate = locale.getDateInstance( DateFormat.SHORT ).parse( expireOnDate );
                }
                catch ( ParseException e2 ) {
                    e2.printStackTrace();
                }
                try {
                    Date expTime = locale.getTimeInstance( DateFormat.SHORT ).parse( expireOnTime );
                    calenderForTime.setTime( expTime );
                }
                catch ( ParseException e1 ) {
                    e1.printStackTrace();
                }
                // The calendar uses the user's time zone, starts at the parsed date's instant, and
                // then has its hour and minute replaced by the parsed time's.
                calendar = new GregorianCalendar();
                calendar.setTimeZone( timezone );
                calendar.setTime( expDate );
                calendar.set( Calendar.HOUR_OF_DAY, calenderForTime.get( Calendar.HOUR_OF_DAY ) );
                calendar.set( Calendar.MINUTE, calenderForTime.get( Calendar.MINUTE ) );
            }

            retVal.setExpirationAge( ageInHours );
            retVal.setExpirationTime( calendar );
        }

        return retVal;
    }

    /**
     * Null gives false; otherwise true when the name equals any reserved name ignoring case or
     * starts with "__pagesettings_", e.g. "__pagesettings_margin".
     */
    protected static boolean isReservedParameter( String parameterName ) {

        if ( parameterName != null ) {

            List reservedParameters = AcJobAction.getReservedParameters();

            for ( int i = 0; i < reservedParameters.size(); i++ ) {
                if ( parameterName.equalsIgnoreCase( (String) reservedParameters.get( i ) )
                        || parameterName.indexOf( "__pagesettings_" ) == 0 ) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Null or empty counts as not a document format; for example "PDF" returns false and "txt"
     * returns true.
     */
    protected static boolean isNotDocumentFormat( String format ) {

        if ( format == null || format.length() <= 0 ) {
            return true;
        }

        for ( int i = 0; i < AcJobAction.documentFormats.length; i++ ) {
            if ( format.equalsIgnoreCase( AcJobAction.documentFormats[i] ) ) {
                return false;
            }
        }

        return true;
    }
}
