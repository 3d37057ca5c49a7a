package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.AbsoluteDate;
import com.obvivio.schemas.ActuateSoapPort;
import com.obvivio.schemas.AdminOperation;
import com.obvivio.schemas.Administrate;
import com.obvivio.schemas.AdministrateResponse;
import com.obvivio.schemas.ArrayOfJobScheduleDetail;
import com.obvivio.schemas.ArrayOfParameterValue;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.Daily;
import com.obvivio.schemas.JobSchedule;
import com.obvivio.schemas.JobScheduleDetail;
import com.obvivio.schemas.JobScheduleDetailScheduleType;
import com.obvivio.schemas.Monthly;
import com.obvivio.schemas.NewFile;
import com.obvivio.schemas.ParameterValue;
import com.obvivio.schemas.Transaction;
import com.obvivio.schemas.TransactionOperation;
import com.obvivio.schemas.Weekly;

import java.rmi.RemoteException;

import org.apache.axis.AxisFault;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.struts.action.ActionForm;

/**
 * Base of the adapters for jobs, notices and report runs, which only the report server keeps: the
 * port of the call (refused for a session on the local repository), the job and channel the
 * request names, and the run settings of the submit form.
 */
abstract class AcJobAdapter extends IPortalBaseAdapter
{
    protected ActuateSoapPort port( ) throws AxisFault
    {
        // A missing portal session is let through to the server. Only a session known to be on the
        // local repository is refused, and before any call goes out.
        if ( portalSession != null && !portalSession.isEnterprise( ) )
            throw new AxisFault( "Server.NoReportServer",
                    "Jobs and report runs need the report server; this session works on the local repository.",
                    null, null );
        return proxy.getProxyPort( );
    }

    /** The job of the request: its jobid parameter, else its id parameter. */
    protected String jobId( )
    {
        // The id parameter is only the default, so jobid wins when both are given.
        return m_requestHandler.getParameterFromHttpRequest( "jobid",
                m_requestHandler.getParameterFromHttpRequest( "id", null ) );
    }

    /** The channel the request names; null for the user's personal notices. */
    protected String channel( )
    {
        // A missing channel defaults to __personal; __personal in any case gives null.
        String channel = m_requestHandler.getGenericParameter( "__channel", "__personal" );
        return "__personal".equalsIgnoreCase( channel ) ? null : channel;
    }

    /** A job name filter as the server takes it: a prefix with a trailing wildcard; null for none. */
    protected static String nameMatch( String filter )
    {
        // A blank or all-space filter means no filter. For example, "sales" becomes "sales*", and
        // "sales*" stays as it is. The result is not trimmed, so " a" becomes " a*".
        if ( filter == null || filter.trim( ).length( ) == 0 )
            return null;
        return filter.endsWith( "*" ) ? filter : filter + "*";
    }

    /** Sends one administrate transaction made of that operation. */
    protected AdministrateResponse administrate( TransactionOperation operation ) throws RemoteException
    {
        Transaction transaction = new Transaction( );
        // One operation, in one transaction, in one admin operation.
        transaction.setTransactionOperation( new TransactionOperation[]{ operation } );
        AdminOperation adminOperation = new AdminOperation( );
        adminOperation.setTransaction( transaction );
        Administrate request = new Administrate( );
        request.setAdminOperation( new AdminOperation[]{ adminOperation } );
        return port( ).administrate( request );
    }

    /** A property of the form; null when the form has none of that name. */
    protected static Object formValue( ActionForm form, String property )
    {
        try
        {
            // Any failure, including a missing property or a null form, gives null rather than an
            // exception.
            return PropertyUtils.getProperty( form, property );
        }
        catch ( Exception e )
        {
            return null;
        }
    }

    protected static String formString( ActionForm form, String property )
    {
        Object value = formValue( form, property );
        return value == null ? null : value.toString( );
    }

    protected static ArrayOfParameterValue parameterValues( ActionForm form )
    {
        Object values = formValue( form, "parameters" );
        // Anything else under "parameters", including a missing property, gives null.
        if ( !( values instanceof ParameterValue[] ) )
            return null;
        ArrayOfParameterValue array = new ArrayOfParameterValue( );
        array.setParameterValue( (ParameterValue[]) values );
        return array;
    }

    /**
     * The output file the form asks to save, in the absolute folder it names or else the user's
     * home folder; null when the output is not saved.
     */
    protected NewFile outputFile( ActionForm form )
    {
        String name = formString( form, "outputName" );
        // The output is saved only when saveOutput is a Boolean TRUE (the string "true" does not
        // count) and the name is not blank.
        if ( !Boolean.TRUE.equals( formValue( form, "saveOutput" ) ) || name == null || name.trim( ).length( ) == 0 )
            return null;
        // Any folder type other than "absolute", including none, uses the user's home folder.
        String folder = "absolute".equalsIgnoreCase( formString( form, "folderType" ) ) ? formString( form, "absFolder" )
                : m_requestHandler.getUserInfoBeanFromSession( ).getHomefolder( );
        // Makes the folder absolute, and a missing folder gives the root. For example, "reports"
        // becomes "/reports".
        folder = folder == null ? "/" : folder.startsWith( "/" ) ? folder : "/" + folder;
        NewFile file = new NewFile( );
        // An absolute name ignores the folder. For example, folder "/reports" with name "q1.rpt"
        // gives "/reports/q1.rpt", and folder "/" gives "/q1.rpt".
        file.setName( name.startsWith( "/" ) ? name : folder + ( folder.endsWith( "/" ) ? "" : "/" ) + name );
        file.setVersionName( formString( form, "versionName" ) );
        // Replaces only for ifExists "replace" in any case; any other value, or none, gives false.
        file.setReplaceExisting( Boolean.valueOf( "replace".equalsIgnoreCase( formString( form, "ifExists" ) ) ) );
        String versions = formString( form, "numVersions" );
        // Only all-digit counts are taken, and anything else leaves the maximum unset. A digit
        // string beyond the long range makes Long.valueOf throw NumberFormatException.
        if ( versions != null && versions.matches( "\\d+" ) )
            file.setMaxVersions( Long.valueOf( versions ) );
        return file;
    }

    /**
     * The schedule the form sets, in the user's time zone: once at a date and time, or recurring
     * on a day (AcConstants.JSPRC_RECURRING_SCHEDULES) at a time; null to run at once.
     */
    protected JobSchedule schedule( ActionForm form )
    {
        String type = formString( form, "scheduleType" );
        JobScheduleDetail detail = new JobScheduleDetail( );
        if ( "once".equalsIgnoreCase( type ) )
        {
            AbsoluteDate date = new AbsoluteDate( );
            date.setRunOn( formString( form, "onceDate" ) );
            date.setOnceADay( formString( form, "onceTime" ) );
            detail.setScheduleType( JobScheduleDetailScheduleType.AbsoluteDate );
            detail.setAbsoluteDate( date );
        }
        else if ( "recurring".equalsIgnoreCase( type ) )
        {
            // A missing day becomes "NULL" here and takes the weekly branch. Days are upper-cased,
            // so case does not matter.
            String day = String.valueOf( formString( form, "recurringDay" ) ).toUpperCase( );
            String time = formString( form, "recurringTime" );
            if ( day.equals( "EVERYDAY" ) )
            {
                detail.setScheduleType( JobScheduleDetailScheduleType.Daily );
                detail.setDaily( new Daily( ) );
                detail.getDaily( ).setOnceADay( time );
            }
            else if ( day.endsWith( "OFMONTH" ) )
            {
                detail.setScheduleType( JobScheduleDetailScheduleType.Monthly );
                detail.setMonthly( new Monthly( ) );
                // A day ending in OFMONTH that starts with FIRST runs on day 1; every other one
                // runs on day 31.
                detail.getMonthly( ).setOnDay( day.startsWith( "FIRST" ) ? 1 : 31 );
                detail.getMonthly( ).setOnceADay( time );
            }
            else
            {
                detail.setScheduleType( JobScheduleDetailScheduleType.Weekly );
                detail.setWeekly( new Weekly( ) );
                // WEEKDAYS expands to Monday through Friday; any other day is passed on
                // upper-cased, as given.
                detail.getWeekly( ).setRunOn( day.equals( "WEEKDAYS" ) ? "MONDAY,TUESDAY,WEDNESDAY,THURSDAY,FRIDAY" : day );
                detail.getWeekly( ).setOnceADay( time );
            }
            // Start and end dates apply only to recurring schedules; a once schedule sets neither.
            detail.setScheduleStartDate( formString( form, "startDateUTF" ) );
            detail.setScheduleEndDate( formString( form, "endDateUTF" ) );
        }
        else
            return null;
        JobSchedule schedule = new JobSchedule( );
        schedule.setScheduleDetails( new ArrayOfJobScheduleDetail( ) );
        schedule.getScheduleDetails( ).setJobScheduleDetail( new JobScheduleDetail[]{ detail } );
        // Without a user time zone, the schedule carries no zone name.
        if ( m_requestHandler.getUserInfoBeanFromSession( ).getTimezone( ) != null )
            schedule.setTimeZoneName( m_requestHandler.getUserInfoBeanFromSession( ).getTimezone( ).getID( ) );
        return schedule;
    }

    protected static ArrayOfString strings( String[] values )
    {
        // Null stays null rather than becoming an empty array.
        return values == null ? null : new ArrayOfString( values );
    }
}
