/*
 * Tests the job adapters as the actions drive them, against a ReportServerStandIn. Before any test
 * runs, the class logs in once as Administrator and uploads a two-parameter design through a raw
 * multipart SOAP POST. Each adapter gets a request handler whose session user info carries the
 * server URL, the shared AuthId and the home folder, with request parameters set per call.
 * Submit-form input comes through the small Form class. The first test is one long sequence, so
 * its steps depend on the jobs submitted at its start.
 */
package com.obvivio.activeportal.idapiadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.schemas.CancelJobResponse;
import com.obvivio.schemas.ExecuteReportResponse;
import com.obvivio.schemas.GetJobDetailsResponse;
import com.obvivio.schemas.GetReportParametersResponse;
import com.obvivio.schemas.JobProperties;
import com.obvivio.schemas.Login;
import com.obvivio.schemas.ODBOTunnelResponse;
import com.obvivio.schemas.ParameterDefinition;
import com.obvivio.schemas.ParameterValue;
import com.obvivio.schemas.SelectJobNoticesResponse;
import com.obvivio.schemas.SelectJobSchedulesResponse;
import com.obvivio.schemas.SelectJobsResponse;
import com.obvivio.schemas.SubmitJobResponse;
import com.obvivio.web.proxy.idapi.IdapiProxy;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;


import org.apache.struts.action.ActionForm;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.obvivio.test.FakeServlet;

import stubs.reportserver.ReportServerStandIn;

/**
 * The job adapters driven as the actions drive them, over a request of a logged-in user, against
 * the report server stand-in: jobs submitted, run, listed, cancelled and deleted, and the errors the
 * actions meet (a job that doesn't exist, a query asked of a report job, an invalid session).
 */
public class JobAdaptersTest
{
    /**
     * A design with two parameters: Country is required and offers one choice, value FR labelled
     * France, and Top has a default of 10.
     */
    private static final String DESIGN = "<report xmlns=\"http://www.eclipse.org/birt/2005/design\"><parameters>"
            + "<scalar-parameter name=\"Country\"><text-property name=\"promptText\">Country</text-property>"
            + "<property name=\"isRequired\">true</property><structure-list name=\"selectionList\"><structure>"
            + "<property name=\"value\">FR</property><text-property name=\"label\">France</text-property></structure>"
            + "</structure-list></scalar-parameter><scalar-parameter name=\"Top\"><property name=\"defaultValue\">10"
            + "</property></scalar-parameter></parameters></report>";

    private static ReportServerStandIn standIn;
    private static String url;
    private static String authId;
    private final FakeServlet fake = new FakeServlet( );

    /** The submit form's properties that the adapters read. */
    public static class Form extends ActionForm
    {
        /**
         * Form properties keyed by the names the getters read. A getter whose key was never given
         * returns null.
         */
        private final Map<String, Object> values = new HashMap<String, Object>( );

        /**
         * Arguments alternate name, value, so there must be an even count, and each name must be a
         * String.
         */
        Form( Object... pairs )
        {
            for ( int i = 0; i < pairs.length; i += 2 )
                values.put( (String) pairs[i], pairs[i + 1] );
        }

        public String getInputfile( ) { return (String) values.get( "inputfile" ); }
        public String getJobName( ) { return (String) values.get( "jobName" ); }
        public ParameterValue[] getParameters( ) { return (ParameterValue[]) values.get( "parameters" ); }
        /**
         * Saving output is switched on exactly when an output name is given, so leaving it out
         * submits a job with no saved document.
         */
        public boolean isSaveOutput( ) { return values.containsKey( "outputName" ); }
        public String getOutputName( ) { return (String) values.get( "outputName" ); }
        public String getScheduleType( ) { return (String) values.get( "scheduleType" ); }
        /**
         * The once-schedule date, time and notified user are fixed, so a form only has to give the
         * schedule type to be scheduled.
         */
        public String getOnceDate( ) { return "12/31/2030"; }
        public String getOnceTime( ) { return "10:00 PM"; }
        public String[] getNotifyUsersByName( ) { return new String[]{ "Administrator" }; }
    }

    @BeforeClass
    public static void start( ) throws Exception
    {
        standIn = new ReportServerStandIn( );
        standIn.start( 0 );
        url = "http://127.0.0.1:" + standIn.getPort( );
        // A separate fake used only to carry SERVER_DEFAULT into the static servlet context for
        // the class-level setup.
        FakeServlet settings = new FakeServlet( );
        settings.settings.put( "SERVER_DEFAULT", url );
        StaticFuncs.setServletContext( settings.context );
        Login login = new Login( );
        login.setUser( "Administrator" );
        login.setPassword( "" );
        // Logged in once; every handler reuses this AuthId, so all tests share one server session.
        authId = new IdapiProxy( url ).getProxyPort( ).login( login ).getAuthId( );
        // the design, uploaded as the upload servlet sends it
        HttpURLConnection c = (HttpURLConnection) new URL( url ).openConnection( );
        c.setRequestMethod( "POST" );
        c.setDoOutput( true );
        // Multipart/related with boundary B. The first part is the SOAP UploadFile request, and
        // its ContentId d names the second part, which holds the design.
        c.setRequestProperty( "Content-Type", "Multipart/Related;boundary=B;type=text/xml" );
        OutputStream out = c.getOutputStream( );
        out.write( ( "\r\n--B\r\nContent-ID:<request.xml>\r\n\r\n<Envelope xmlns=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<Header><AuthId>" + authId + "</AuthId></Header><Body><UploadFile xmlns=\"urn:x\"><NewFile><Name>"
                + "/Home/administrator/sales.rptdesign</Name></NewFile><Content><ContentId>d</ContentId></Content>"
                + "</UploadFile></Body></Envelope>\r\n--B\r\nContent-ID:d\r\n\r\n" + DESIGN + "\r\n--B--\r\n" ).getBytes( "UTF-8" ) );
        out.close( );
        // Opening the input stream makes the request complete before the status is checked.
        InputStream in = c.getInputStream( );
        in.close( );
        assertEquals( 200, c.getResponseCode( ) );
    }

    @AfterClass
    public static void stop( )
    {
        standIn.stop( );
        StaticFuncs.setServletContext( null );
    }

    /** A request handler over a request of the logged-in administrator with these parameters. */
    private AcRequestHandlerBean handler( String... pairs )
    {
        fake.params( pairs );
        AcRequestHandlerBean bean = new AcRequestHandlerBean( );
        bean.setRequest( fake.request );
        // The session user info, not request parameters, carries the server, AuthId and home
        // folder here. Relative names like sales.rptdesign resolve under the home folder, as the
        // output path checked later shows.
        bean.getUserInfoBeanFromSession( ).setServerurl( url );
        bean.getUserInfoBeanFromSession( ).setAuthid( authId );
        bean.getUserInfoBeanFromSession( ).setHomefolder( "/Home/administrator" );
        return bean;
    }

    private static <A extends IPortalBaseAdapter> A adapter( A adapter, AcRequestHandlerBean handler )
    {
        adapter.setParameterHandler( handler );
        return adapter;
    }

    private static ParameterValue value( String name, String value )
    {
        ParameterValue v = new ParameterValue( );
        v.setName( name );
        v.setValue( value );
        return v;
    }

    @Test
    public void jobsAreSubmittedListedCancelledAndDeleted( )
    {
        AcSubmitJobAdapter submit = adapter( new AcSubmitJobAdapter( ), handler( ) );
        submit.setActionForm( new Form( "inputfile", "sales.rptdesign", "jobName", "Sales now", "outputName", "sales",
                "parameters", new ParameterValue[]{ value( "Country", "FR" ) } ) );
        // No schedule type, so the job runs at once and saves output under the name sales.
        String ranId = ( (SubmitJobResponse) submit.execute( ) ).getJobId( );
        submit.setActionForm( new Form( "inputfile", "sales.rptdesign", "jobName", "Sales later", "scheduleType", "once",
                "parameters", new ParameterValue[]{ value( "Country", "FR" ) } ) );
        // A schedule type of once gives a job that waits for the fixed date instead of running
        // now.
        String scheduledId = ( (SubmitJobResponse) submit.execute( ) ).getJobId( );
        // a required parameter without a value
        submit.setActionForm( new Form( "inputfile", "sales.rptdesign" ) );
        assertNull( submit.execute( ) );
        assertEquals( "3004", submit.getErrorObj( ).getKey( ) );

        // The _completed subpage lists finished jobs only: the run job, not the scheduled one. Its
        // output is version 1 of the document next to the design.
        JobProperties[] done = ( (SelectJobsResponse) adapter( new AcSelectJobsAdapter( ), handler( "subpage", "_completed" ) )
                .execute( ) ).getJobs( ).getJobProperties( );
        assertEquals( 1, done.length );
        assertEquals( "Succeeded", done[0].getState( ).getValue( ) );
        assertEquals( "/Home/administrator/sales.rptdocument;1", done[0].getActualOutputFileName( ) );
        SelectJobSchedulesResponse scheduled = (SelectJobSchedulesResponse) adapter( new AcSelectJobSchedulesAdapter( ),
                handler( ) ).execute( );
        assertEquals( scheduledId, scheduled.getJobs( ).getJobProperties( )[0].getJobId( ) );
        assertEquals( "Scheduled", scheduled.getJobs( ).getJobProperties( )[0].getState( ).getValue( ) );

        // details: a report job has no query (3073), so the action asks again without it
        AcGetJobDetailsAdapter details = adapter( new AcGetJobDetailsAdapter( ), handler( "jobid", ranId ) );
        details.setIsQuery( true );
        assertNull( details.execute( ) );
        assertEquals( "3073", details.getErrorObj( ).getKey( ) );
        details.setIsQuery( false );
        GetJobDetailsResponse detail = (GetJobDetailsResponse) details.execute( );
        assertEquals( "Sales now", detail.getJobAttributes( ).getJobName( ) );
        // The details carry the parameter value the job was submitted with.
        assertEquals( "FR", detail.getReportParameters( ).getParameterValue( )[0].getValue( ) );

        // the notice of the run job, then deleted
        assertEquals( 1, ( (SelectJobNoticesResponse) adapter( new AcSelectJobNoticesAdapter( ), handler( ) ).execute( ) )
                .getTotalCount( ) );
        assertNotNull( adapter( new AcDeleteJobNoticeAdapter( ), handler( "jobid", ranId ) ).execute( ) );
        assertEquals( 0, ( (SelectJobNoticesResponse) adapter( new AcSelectJobNoticesAdapter( ), handler( ) ).execute( ) )
                .getTotalCount( ) );

        // cancel: the scheduled job is cancelled, an ended one answers Failed, a missing one 3072
        CancelJobResponse cancel = (CancelJobResponse) adapter( new AcCancelJobAdapter( ), handler( "jobid", scheduledId ) )
                .execute( );
        assertEquals( "Succeeded", cancel.getStatus( ).getValue( ) );
        cancel = (CancelJobResponse) adapter( new AcCancelJobAdapter( ), handler( "jobid", ranId ) ).execute( );
        assertEquals( "Failed", cancel.getStatus( ).getValue( ) );
        AcCancelJobAdapter missing = adapter( new AcCancelJobAdapter( ), handler( "jobid", "999" ) );
        assertNull( missing.execute( ) );
        assertEquals( "3072", missing.getErrorObj( ).getKey( ) );

        // delete: the cancelled job has no schedule any more; deleting a job twice meets 3072
        AcDeleteJobScheduleAdapter deleteSchedule = adapter( new AcDeleteJobScheduleAdapter( ), handler( "id", scheduledId ) );
        assertNull( deleteSchedule.execute( ) );
        assertEquals( "3072", deleteSchedule.getErrorObj( ).getKey( ) );
        // A run job can be deleted once.
        assertNotNull( adapter( new AcDeleteJobAdapter( ), handler( "jobid", ranId ) ).execute( ) );
        AcDeleteJobAdapter again = adapter( new AcDeleteJobAdapter( ), handler( "jobid", ranId ) );
        assertNull( again.execute( ) );
        assertEquals( "3072", again.getErrorObj( ).getKey( ) );
    }

    @Test
    public void reportsRunAtOnceAndTheirParametersAreRead( )
    {
        AcGetReportParametersAdapter parameters = adapter( new AcGetReportParametersAdapter( ), handler( ) );
        // The design is named by its full path here, and its definitions come back in design
        // order, Country then Top.
        parameters.setActionForm( new Form( "inputfile", "/Home/administrator/sales.rptdesign" ) );
        ParameterDefinition[] definitions = ( (GetReportParametersResponse) parameters.execute( ) ).getParameterList( )
                .getParameterDefinition( );
        assertEquals( "Country", definitions[0].getName( ) );
        assertEquals( "France", definitions[0].getSelectNameValueList( ).getNameValuePair( )[0].getName( ) );
        assertEquals( "10", definitions[1].getDefaultValue( ) );
        // The file name set directly replaces the one from the form, and a missing design gives
        // null with the missing-item key.
        parameters.setReportFileName( "nothing.rptdesign" );
        assertNull( parameters.execute( ) );
        assertEquals( "3072", parameters.getErrorObj( ).getKey( ) );

        AcExecuteReportAdapter run = adapter( new AcExecuteReportAdapter( ), handler( ) );
        run.setActionForm( new Form( "inputfile", "sales.rptdesign" ) );
        // Unlike submit, a run without the required value still returns a response, marked Failed,
        // with the reason as its description.
        ExecuteReportResponse failed = (ExecuteReportResponse) run.execute( );
        assertEquals( "Failed", failed.getStatus( ).getValue( ) );
        assertEquals( "The parameter Country needs a value.", failed.getErrorDescription( ) );
        // This variant takes the job name, input and parameters through setters instead of a form,
        // and returns a finished transient document with a connection handle.
        AcExecuteReportAdapter2 drill = adapter( new AcExecuteReportAdapter2( ), handler( ) );
        drill.setJobName( "TRANSIENT_JOB" );
        drill.setInputFileName( "sales.rptdesign" );
        drill.setArrayOfParameterValue( new ParameterValue[]{ value( "Country", "FR" ) } );
        ExecuteReportResponse done = (ExecuteReportResponse) drill.execute( );
        assertEquals( "Done", done.getStatus( ).getValue( ) );
        assertEquals( "rptdocument", done.getOutputFileType( ) );
        assertNotNull( done.getConnectionHandle( ) );

        // a cube tunnel is opened, then closed by its handle; a closed one can't be closed again
        String handle = ( (ODBOTunnelResponse) adapter( new AcODBOTunnelAdapter( true ), handler( ) ).execute( ) )
                .getConnectionHandle( );
        // The false flag closes a tunnel, and the handle comes in as the connectionHandle request
        // parameter.
        AcODBOTunnelAdapter close = adapter( new AcODBOTunnelAdapter( false ), handler( "connectionHandle", handle ) );
        assertEquals( handle, ( (ODBOTunnelResponse) close.execute( ) ).getConnectionHandle( ) );
        // A second close on the same adapter finds no tunnel under that handle.
        assertNull( close.execute( ) );
        assertEquals( "3072", close.getErrorObj( ).getKey( ) );
    }

    @Test
    public void aSessionThatIsNotValidIsRefused( )
    {
        AcRequestHandlerBean handler = handler( );
        // Only the AuthId in the session user info is swapped, so the refusal comes from the
        // server's session check.
        handler.getUserInfoBeanFromSession( ).setAuthid( "not-a-session" );
        AcSelectJobsAdapter select = adapter( new AcSelectJobsAdapter( ), handler );
        assertNull( select.execute( ) );
        assertEquals( "6001", select.getErrorObj( ).getKey( ) );
    }
}
