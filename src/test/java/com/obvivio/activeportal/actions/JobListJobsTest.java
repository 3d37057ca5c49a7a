/*
 * Runs the job pages end to end. Setup uploads a design with one required parameter straight to
 * the report server and starts the webapp. It then submits two jobs through the portal, one run at
 * once and one scheduled once for a future date, and keeps their ids. Every submit and every test
 * logs in anew, so each runs in its own session, and the filter checks rely on that session
 * keeping the filter. Tests then read listings, details and notices and check what cancel, delete
 * and delete-schedule change.
 */
package com.obvivio.activeportal.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.obvivio.activeportal.utils.IdapiProxy;
import com.obvivio.schemas.Attachment;
import com.obvivio.schemas.NewFile;
import com.obvivio.schemas.UploadFile;
import com.obvivio.test.PortalSession;
import com.obvivio.test.SharedStandIn;
import com.obvivio.test.WebappServer;

/**
 * The job list by state with its filter, job details, cancel, delete and delete-schedule, and the
 * job notices, through the running webapp, on jobs submitted through the portal to the report server stand-in.
 */
public class JobListJobsTest {

	/**
	 * Country is required, so every submit below must pass it.
	 */
	private static final String DESIGN = "<report xmlns=\"http://www.eclipse.org/birt/2005/design\"><parameters>"
			+ "<scalar-parameter name=\"Country\"><property name=\"isRequired\">true</property></scalar-parameter>"
			+ "</parameters></report>";
	/**
	 * Used both as the upload's file name and as the executable name of every submit.
	 */
	private static final String REPORT = "/Home/administrator/quarterly.rptdesign";

	private static WebappServer server;
	/**
	 * The completed and the still-pending job from setup, read by the listing and details tests.
	 */
	private static String ranId;
	private static String scheduledId;

	@BeforeClass
	public static void start() throws Exception {
		String url = "http://127.0.0.1:" + SharedStandIn.get().getPort();
		IdapiProxy proxy = PortalSession.administrator(url);
		NewFile file = new NewFile();
		file.setName(REPORT);
		Attachment attachment = new Attachment();
		attachment.setContentId("quarterly.rptdesign");
		attachment.setContentData(DESIGN.getBytes("UTF-8"));
		UploadFile upload = new UploadFile();
		upload.setNewFile(file);
		upload.setContent(attachment);
		// The design goes in through the administration API before the webapp starts, so the first
		// submit finds it.
		proxy.getProxyPort().uploadFile(upload);
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("SERVER_DEFAULT", url);
		server = new WebappServer().start(parameters);
		// Submitting needs the running webapp, so this must follow server start.
		ranId = submit("Quarterly sales", false, "FR");
		scheduledId = submit("Quarterly stock", true, "DE");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/** Submits a job through the portal, in a session of its own (the submit form stays in the session): run at once, or once on 12/31/2030. */
	private static String submit(String name, boolean scheduled, String country) throws Exception {
		String cookie = admin();
		// invokeSubmit=true submits in one request. __requesttype is always "scheduled", and
		// __scheduleType chooses between once, with date and URL-encoded time, and immediate. The
		// job id is then read from the td with id jobId on the answer page.
		String page = get("/submitjob.do?invokeSubmit=true&__requesttype=scheduled&__executablename=" + URLEncoder.encode(REPORT, "UTF-8")
				+ "&__jobname=" + URLEncoder.encode(name, "UTF-8") + "&Country=" + country + (scheduled
						? "&__scheduleType=once&__onceDate=12/31/2030&__onceTime=" + URLEncoder.encode("10:00 PM", "UTF-8")
						: "&__scheduleType=immediate"), cookie);
		Matcher m = Pattern.compile("<td id=\"jobId\">([^<]+)</td>").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	private static String get(String path, String cookie) throws Exception {
		WebappServer.Response r = PortalSession.send(server, path, null, cookie);
		assertEquals(r.body, 200, r.status);
		return r.body;
	}

	/**
	 * Each call opens a fresh session with the same Administrator credentials.
	 */
	private static String admin() throws Exception {
		return PortalSession.login(server, "Administrator", "", "Enterprise");
	}

	@Test
	public void jobsAreListedByStateAndFiltered() throws Exception {
		String cookie = admin();
		// With no subpage the list shows completed jobs only, so the scheduled job must be absent.
		String completed = get("/selectjobs.do", cookie);
		assertTrue(completed, completed.contains(">Quarterly sales<") && !completed.contains(">Quarterly stock<")
				&& completed.contains(">Jobs: Completed<"));
		String scheduled = get("/selectjobs.do?subpage=_scheduled", cookie);
		// The ">null<" check makes sure no empty field of a pending job is rendered as the text
		// null.
		assertTrue(scheduled, scheduled.contains(">Quarterly stock<") && !scheduled.contains(">Quarterly sales<")
				&& scheduled.contains(">Jobs: Scheduled<") && !scheduled.contains(">null<"));
		// the filter stays with the session until it is reset; succeeded jobs can be hidden
		String none = get("/selectjobs.do?applyfilter=true&Filter=" + URLEncoder.encode("Quarterly st", "UTF-8"), cookie);
		assertFalse(none, none.contains(">Quarterly sales<"));
		// A plain request in the same session still applies the filter.
		assertFalse(get("/selectjobs.do", cookie).contains(">Quarterly sales<"));
		assertTrue(get("/selectjobs.do?resetfilter=true", cookie).contains(">Quarterly sales<"));
		String failedOnly = get("/selectjobs.do?applyfilter=true&cbfail=true&cbsuccess=false", cookie);
		// cbsuccess=false hides succeeded jobs, and the page echoes succeeded=false.
		assertTrue(failedOnly, !failedOnly.contains(">Quarterly sales<") && failedOnly.contains("succeeded=false"));
	}

	@Test
	public void detailsShowParametersAndScheduleAndAnUnknownJobIsAnError() throws Exception {
		String cookie = admin();
		// The scheduled job's details show its one-time schedule, its Country value and completed
		// false.
		String scheduled = get("/getjobdetails.do?jobid=" + scheduledId, cookie);
		assertTrue(scheduled, scheduled.contains("<td id=\"name\">Quarterly stock</td>") && scheduled.contains(">Scheduled<")
				&& scheduled.contains("<td id=\"schedule\">Once on 12/31/2030 at 10:00 PM</td>") && scheduled.contains(">Country=DE<")
				&& scheduled.contains("<td id=\"completed\">false</td>") && !scheduled.contains(">null<"));
		String ran = get("/getjobdetails.do?jobid=" + ranId, cookie);
		assertTrue(ran, ran.contains(">Succeeded<") && ran.contains("<td id=\"schedule\">None</td>") && ran.contains(">Country=FR<")
				&& ran.contains("<td id=\"completed\">true</td>") && ran.contains(">Job details: Quarterly sales<"));
		// An id that was never issued gives an error page with the expected title and a not-found
		// message.
		String unknown = get("/getjobdetails.do?jobid=987654", cookie);
		assertTrue(unknown, unknown.contains("title=\"3072\"") && unknown.contains("The job 987654 was not found."));
	}

	@Test
	public void cancelDeleteAndDeleteScheduleChangeTheNextListing() throws Exception {
		String cookie = admin();
		// A scheduled job is used so that it is still pending when cancelled.
		String cancelled = submit("Cancelled count", true, "IT");
		String page = get("/canceljob.do?jobid=" + cancelled, cookie);
		assertTrue(page, page.contains("title=\"cancelJob\">Succeeded<") && page.contains(">Cancelled count<")
				&& page.contains(">Cancelled<"));
		// The delete answers with a listing, which must no longer hold the job.
		assertFalse(get("/deletejob.do?jobid=" + cancelled, cookie).contains(">Cancelled count<"));
		// After the delete, a cancel finds no job.
		assertTrue(get("/canceljob.do?jobid=" + cancelled, cookie).contains("The job " + cancelled + " was not found."));

		String dropped = submit("Dropped schedule", true, "ES");
		assertTrue(get("/selectjobs.do?subpage=_scheduled", cookie).contains(">Dropped schedule<"));
		// This action takes the job in "id", not "jobid", and answers with the scheduled listing.
		String after = get("/deletejobschedule.do?id=" + dropped, cookie);
		assertTrue(after, after.contains(">Jobs: Scheduled<") && !after.contains(">Dropped schedule<"));
	}

	@Test
	public void aCompletedJobsNoticeIsListedShownAndDeleted() throws Exception {
		String cookie = admin();
		// An immediate job leaves a notice, which is listed on the personal channel.
		String noticed = submit("Noticed sales", false, "NL");
		String notices = get("/selectjobnotices.do", cookie);
		assertTrue(notices, notices.contains(">Noticed sales<") && notices.contains(">Personal channel<"));
		String details = get("/getnoticejobdetails.do?jobid=" + noticed, cookie);
		assertTrue(details, details.contains("<td id=\"name\">Noticed sales</td>") && details.contains(">Country=NL<")
				&& details.contains(">Personal channel<"));
		String after = get("/deletejobnotice.do?jobid=" + noticed, cookie);
		// The delete answer carries the action's title and a notice list without the job.
		assertTrue(after, after.contains("title=\"deleteJobNotice\"") && !after.contains(">Noticed sales<"));
	}
}
