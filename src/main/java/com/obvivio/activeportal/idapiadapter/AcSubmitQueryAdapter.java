/*
 * Builds a SubmitQuery request for the job service and sends it. The job setters write straight
 * into the request. The schedule settings are kept as the user typed them and become a JobSchedule
 * only when invokeService runs, so they can be set in any order before then. schedule() picks the
 * kind of schedule detail from scheduleType and recurringDay. xml() reparses each date and time
 * from the user's pattern into the XML form, and the job id of the response is kept for getJobId.
 */
package com.obvivio.activeportal.idapiadapter;

import com.obvivio.common.util.AcLocale;
import com.obvivio.schemas.AbsoluteDate;
import com.obvivio.schemas.ArrayOfJobScheduleDetail;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.Daily;
import com.obvivio.schemas.JobSchedule;
import com.obvivio.schemas.JobScheduleDetail;
import com.obvivio.schemas.JobScheduleDetailScheduleType;
import com.obvivio.schemas.Monthly;
import com.obvivio.schemas.NewFile;
import com.obvivio.schemas.Query;
import com.obvivio.schemas.SubmitQuery;
import com.obvivio.schemas.SubmitQueryResponse;
import com.obvivio.schemas.Weekly;

import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Submits a query as a job: at once, once ("once": onceDate at onceTime) or recurring
 * ("recurring": recurringTime on the recurringDay choice CH_EVERY_DAY, CH_WEEKDAYS, CH_MONDAYS...,
 * CH_FIRST_DAY_OF_MONTH or CH_LAST_DAY_OF_MONTH, from startDate to endDate). Dates and times are
 * in the user's short patterns and locale.
 */
public class AcSubmitQueryAdapter extends IPortalBaseAdapter
{
    /**
     * Protected so that a subclass can set further request fields on it, such as the id of a job
     * being resubmitted.
     */
    protected final SubmitQuery request = new SubmitQuery();
    private String jobId;
    private AcLocale locale;
    private String datePattern;
    private String timePattern;
    private String timeZoneName;
    /**
     * Compared case-insensitively with "once" and "recurring"; any other value, null included,
     * submits with no schedule.
     */
    private String scheduleType;
    private String onceDate;
    private String onceTime;
    /**
     * Read only for a recurring schedule, and a null value there also means no schedule.
     */
    private String recurringDay;
    private String recurringTime;
    private String startDate;
    private String endDate;

    protected Object invokeService() throws RemoteException
    {
        // The schedule is built here rather than in the setters, so the patterns and locale set at
        // any time before the call apply; a bad date or time throws IllegalArgumentException
        // before anything is sent.
        request.setSchedules( schedule() );
        SubmitQueryResponse response = proxy.getProxyPort().submitQuery( request );
        // Stored only after the call returns; a failing call leaves any earlier id in place.
        jobId = response.getJobId();
        return response;
    }

    /** The schedule of the settings; null to run at once. */
    private JobSchedule schedule()
    {
        JobScheduleDetail detail = new JobScheduleDetail();
        // A one-time run uses only onceDate and onceTime; startDate and endDate are ignored.
        if( "once".equalsIgnoreCase( scheduleType ) )
        {
            AbsoluteDate absoluteDate = new AbsoluteDate();
            absoluteDate.setRunOn( xml( onceDate, datePattern, "yyyy-MM-dd" ) );
            absoluteDate.setOnceADay( xml( onceTime, timePattern, "HH:mm:ss" ) );
            detail.setScheduleType( JobScheduleDetailScheduleType.AbsoluteDate );
            detail.setAbsoluteDate( absoluteDate );
        }
        else if( "recurring".equalsIgnoreCase( scheduleType ) && recurringDay != null )
        {
            // The time is converted once and shared by whichever of the three recurring kinds is
            // chosen below.
            String time = xml( recurringTime, timePattern, "HH:mm:ss" );
            if( "CH_EVERY_DAY".equals( recurringDay ) )
            {
                Daily daily = new Daily();
                daily.setOnceADay( time );
                detail.setScheduleType( JobScheduleDetailScheduleType.Daily );
                detail.setDaily( daily );
            }
            else if( recurringDay.endsWith( "_OF_MONTH" ) )
            {
                Monthly monthly = new Monthly();
                // 1 for CH_FIRST_DAY_OF_MONTH; CH_LAST_DAY_OF_MONTH and any other _OF_MONTH value
                // get 0.
                monthly.setOnDay( "CH_FIRST_DAY_OF_MONTH".equals( recurringDay ) ? 1 : 0 );
                monthly.setOnceADay( time );
                detail.setScheduleType( JobScheduleDetailScheduleType.Monthly );
                detail.setMonthly( monthly );
            }
            else
            {
                // CH_MONDAYS gives "Mon"
                Weekly weekly = new Weekly();
                // Other choices take their fourth character followed by the next two lowered:
                // "CH_FRIDAYS" gives 'F' + "ri" = "Fri". A value shorter than six characters
                // throws StringIndexOutOfBoundsException.
                weekly.setRunOn( "CH_WEEKDAYS".equals( recurringDay ) ? "Mon,Tue,Wed,Thu,Fri"
                    : recurringDay.charAt( 3 ) + recurringDay.substring( 4, 6 ).toLowerCase() );
                weekly.setOnceADay( time );
                detail.setScheduleType( JobScheduleDetailScheduleType.Weekly );
                detail.setWeekly( weekly );
            }
            // A blank start or end date yields null, so no bound is sent for it.
            detail.setScheduleStartDate( xml( startDate, datePattern, "yyyy-MM-dd" ) );
            detail.setScheduleEndDate( xml( endDate, datePattern, "yyyy-MM-dd" ) );
        }
        else
        {
            // No schedule is attached, so the job is submitted to run at once.
            return null;
        }
        ArrayOfJobScheduleDetail details = new ArrayOfJobScheduleDetail();
        details.setJobScheduleDetail( new JobScheduleDetail[]{ detail } );
        JobSchedule schedule = new JobSchedule();
        // Sent as set, possibly null; the date and time strings above carry no zone of their own.
        schedule.setTimeZoneName( timeZoneName );
        schedule.setScheduleDetails( details );
        return schedule;
    }

    /** A date or time of the user's pattern in the XML pattern; null for none. */
    private String xml( String value, String pattern, String xmlPattern )
    {
        // Null, empty and blank values all yield null, so optional dates leave their field unset.
        if( value == null || value.trim().length() == 0 )
            return null;
        try
        {
            // Without a locale the parser uses the default locale, which matters for patterns with
            // month or day names.
            SimpleDateFormat format = locale == null ? new SimpleDateFormat( pattern )
                : new SimpleDateFormat( pattern, locale.getJavaLocale() );
            // Strict parsing rejects values such as a 25th hour instead of rolling them over into
            // the next day.
            format.setLenient( false );
            // Both formats use the default time zone, so the clock value carries over unchanged:
            // with the pattern "h:mm a", "2:30 PM" becomes "14:30:00". The value is trimmed first.
            return new SimpleDateFormat( xmlPattern ).format( format.parse( value.trim() ) );
        }
        catch( ParseException e )
        {
            // The ParseException is kept as the cause; callers see an unchecked exception, not a
            // RemoteException.
            throw new IllegalArgumentException( "Not a date or time of the pattern " + pattern + ": " + value, e );
        }
    }

    /** The job's id, once submitted. */
    public String getJobId()
    {
        // Null until a submit call has returned.
        return jobId;
    }

    public void setJobName( String jobName )
    {
        request.setJobName( jobName );
    }

    public void setPriority( int priority )
    {
        // Boxed, so once this is called the request always carries a priority.
        request.setPriority( Integer.valueOf( priority ) );
    }

    public void setInputFileName( String inputFileName )
    {
        request.setInputFileName( inputFileName );
    }

    public void setRunLatestVersion( boolean runLatestVersion )
    {
        request.setRunLatestVersion( Boolean.valueOf( runLatestVersion ) );
    }

    public void setQuery( Query query )
    {
        request.setQuery( query );
    }

    public void setRequestedOutputFile( NewFile requestedOutputFile )
    {
        request.setRequestedOutputFile( requestedOutputFile );
    }

    public void setNotify( boolean notify )
    {
        request.setNotify( Boolean.valueOf( notify ) );
    }

    public void setNotifyUsersByName( String[] names )
    {
        // A null array sets the field to null rather than to an empty list.
        request.setNotifyUsersByName( names == null ? null : new ArrayOfString( names ) );
    }

    public void setNotifyGroupsByName( String[] names )
    {
        request.setNotifyGroupsByName( names == null ? null : new ArrayOfString( names ) );
    }

    public void setNotifyChannelsByName( String[] names )
    {
        request.setNotifyChannelsByName( names == null ? null : new ArrayOfString( names ) );
    }

    public void setNotificationAttachment( String format )
    {
        request.setNotificationAttachment( format );
    }

    public void setLocale( AcLocale locale )
    {
        this.locale = locale;
    }

    public void setDatePattern( String datePattern )
    {
        this.datePattern = datePattern;
    }

    public void setTimePattern( String timePattern )
    {
        this.timePattern = timePattern;
    }

    public void setTimeZoneName( String timeZoneName )
    {
        this.timeZoneName = timeZoneName;
    }

    public void setScheduleType( String scheduleType )
    {
        this.scheduleType = scheduleType;
    }

    public void setOnceDate( String onceDate )
    {
        this.onceDate = onceDate;
    }

    public void setOnceTime( String onceTime )
    {
        this.onceTime = onceTime;
    }

    public void setRecurringDay( String recurringDay )
    {
        this.recurringDay = recurringDay;
    }

    public void setRecurringTime( String recurringTime )
    {
        this.recurringTime = recurringTime;
    }

    public void setStartDate( String startDate )
    {
        this.startDate = startDate;
    }

    public void setEndDate( String endDate )
    {
        this.endDate = endDate;
    }
}
