package com.obvivio.activeportal.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.obvivio.activeportal.utils.IdapiProxy;
import com.obvivio.schemas.ActuateSoapBindingStub;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.GetJobDetails;
import com.obvivio.schemas.GetJobDetailsResponse;
import com.obvivio.schemas.JobProperties;
import com.obvivio.schemas.ParameterValue;
import com.obvivio.schemas.SelectJobs;
import com.obvivio.test.PortalSession;
import com.obvivio.test.SharedStandIn;
import com.obvivio.test.WebappServer;

/**
 * Running and scheduling a report design with parameters through the running webapp, on the report
 * server stand-in (which records the job, its parameter values and its output); waiting for and
 * cancelling runs; the parameter servlet.
 */
public class RunReportJobsTest {

	/** A design whose script data set computes Count rows "Country-i" from its two required parameters. */
	private static final String DESIGN = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<report xmlns=\"http://www.eclipse.org/birt/2005/design\" version=\"3.2.23\"><parameters>"
			+ "<scalar-parameter name=\"Country\"><property name=\"dataType\">string</property>"
			+ "<property name=\"isRequired\">true</property><list-property name=\"selectionList\">"
			+ "<structure><property name=\"value\">FR</property><property name=\"label\">France</property></structure>"
			+ "<structure><property name=\"value\">DE</property><property name=\"label\">Germany</property></structure>"
			+ "<structure><property name=\"value\">FI</property><property name=\"label\">Finland</property></structure>"
			+ "</list-property></scalar-parameter>"
			+ "<scalar-parameter name=\"Count\"><property name=\"dataType\">integer</property>"
			+ "<property name=\"isRequired\">true</property></scalar-parameter></parameters>"
			+ "<data-sources><script-data-source name=\"Source\"/></data-sources>"
			+ "<data-sets><script-data-set name=\"Rows\"><property name=\"dataSource\">Source</property>"
			+ "<list-property name=\"resultSetColumns\"><structure><property name=\"position\">1</property>"
			+ "<property name=\"name\">line</property><property name=\"dataType\">string</property></structure></list-property>"
			+ "<method name=\"open\"><![CDATA[i = 0;]]></method>"
			+ "<method name=\"fetch\"><![CDATA[if (i >= params[\"Count\"].value) return false;"
			+ " row[\"line\"] = params[\"Country\"].value + \"-\" + i; i++; return true;]]></method>"
			+ "</script-data-set></data-sets>"
			+ "<body><table name=\"Lines\"><property name=\"dataSet\">Rows</property><detail><row><cell>"
			+ "<data><property name=\"resultSetColumn\">line</property></data></cell></row></detail></table></body></report>";
	/**
	 * Uploaded with the full design, so runs of it must be given both Country and Count.
	 */
	private static final String REPORT = "/Home/administrator/lines.rptdesign";
	/**
	 * Uploaded with the same design minus its parameter block, for the tests that expect a design
	 * without parameters.
	 */
	private static final String PLAIN = "/Home/administrator/plain.rptdesign";

	private static WebappServer server;
	private static IdapiProxy proxy;

	@BeforeClass
	public static void start() throws Exception {
		String url = "http://127.0.0.1:" + SharedStandIn.get().getPort();
		proxy = PortalSession.administrator(url);
		PortalSession.upload(proxy, REPORT, DESIGN);
		// The design string has no newlines, so the greedy pattern removes exactly the one block
		// from the first opening tag to the last closing tag. The stripped copy then reports no
		// parameters to the parameter servlet.
		PortalSession.upload(proxy, PLAIN, DESIGN.replaceAll("<parameters>.*</parameters>", ""));
		// createTempFile reserves a unique name as a file. Deleting it before mkdirs lets the same
		// path become a directory; with the file still there, mkdirs would fail.
		File repository = File.createTempFile("repo", "");
		repository.delete();
		repository.mkdirs();
		// Puts the design at the top of the local repository, where the Workgroup login test asks
		// for it as /lines.rptdesign.
		Files.write(new File(repository, "lines.rptdesign").toPath(), DESIGN.getBytes("UTF-8"));
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("SERVER_DEFAULT", url);
		parameters.put("STANDALONE_REPOSITORY_PATH", repository.getPath());
		server = new WebappServer().start(parameters);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}


	private static WebappServer.Response get(String path, String cookie) throws Exception {
		// A null form is what makes send issue a plain GET rather than a posted form.
		return send(path, null, cookie);
	}

	private static WebappServer.Response send(String path, String form, String cookie) throws Exception {
		WebappServer.Response r = PortalSession.send(server, path, form, cookie);
		// Any status other than 200 fails the test with the page body as the message, so callers
		// only ever see successful responses.
		assertEquals(r.body, 200, r.status);
		return r;
	}

	/**
	 * Each call logs in afresh as Administrator on the Enterprise volume, so every run starts in a
	 * new session.
	 */
	private static String run(String query) throws Exception {
		String cookie = PortalSession.login(server, "Administrator", "", "Enterprise");
		// The page and the cookie come back as one string joined by a newline, for example
		// "...</html>\nJSESSIONID=x". Callers recover the cookie with substring after
		// lastIndexOf('\n'), which works because the cookie itself holds no newline.
		return get("/submitjob.do?__executablename=" + URLEncoder.encode(REPORT, "UTF-8") + "&" + query, cookie).body
				+ "\n" + cookie;
	}

	private static String find(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		// Asserting before group(1) turns a missing match into a test failure that shows the whole
		// text, instead of an IllegalStateException from the matcher.
		assertTrue(text, m.find());
		// Only the first capture group of the first match is returned.
		return m.group(1);
	}

	/** The parameter values that the newest job of the design was given on the server. */
	private static Map<String, String> lastJobValues(String state) throws Exception {
		SelectJobs select = new SelectJobs();
		select.setStateList(new ArrayOfString(new String[] { state }));
		// Only jobs in the given state are selected, and the first one returned is taken as the
		// newest. If no job is in that state, jobs[0] throws instead of failing an assertion.
		JobProperties[] jobs = proxy.getProxyPort().selectJobs(select).getJobs().getJobProperties();
		GetJobDetails details = new GetJobDetails();
		details.setJobId(jobs[0].getJobId());
		GetJobDetailsResponse response = proxy.getProxyPort().getJobDetails(details);
		Map<String, String> values = new HashMap<String, String>();
		for (ParameterValue v : response.getReportParameters().getParameterValue()) {
			values.put(v.getName(), v.getValue());
		}
		// The "__" keys keep the job's input and output file names apart from the design's own
		// parameter names, Country and Count.
		values.put("__input", response.getJobAttributes().getInputFileName());
		values.put("__output", response.getJobAttributes().getActualOutputFileName());
		return values;
	}

	@Test
	public void aDesignRunsWithItsTwoParametersAndItsOutputIsReachable() throws Exception {
		String page = run("invokeSubmit=true&Country=FR&Count=3");
		// The href is HTML-escaped, so "&amp;" is turned back into "&" before the query parameters
		// are read out of it.
		String target = find("href=\"([^\"]*viewreport.jsp[^\"]*)\"", page).replace("&amp;", "&");
		String objectId = find("__report=([^&]+)", target);
		Map<String, String> values = lastJobValues("Succeeded");
		assertEquals("FR", values.get("Country"));
		assertEquals("3", values.get("Count"));
		// The input name carries a version suffix after a semicolon, so only the design name plus
		// ";" is matched.
		assertTrue(values.get("__input"), values.get("__input").contains("lines.rptdesign;"));
		assertEquals("/lines.rptdocument;1", values.get("__output"));
		String cookie = page.substring(page.lastIndexOf('\n') + 1);
		// The link is absolute. Cutting it at /iportal/activePortal leaves the path that get sends
		// to the webapp, in the same session as the run.
		String view = get(target.substring(target.indexOf("/iportal/activePortal")), cookie).body;
		assertTrue(view, view.contains("<td id=\"objectId\">" + objectId + "</td>"));

		String handle = find("connectionHandle=([^&]+)", target);
		// The wait action is given the same object id and connection handle as the viewer link.
		// The page must show that id and no cell rendered as "null".
		String wait = get("/waitforreportexecution.do?id=" + objectId + "&connectionHandle=" + handle, cookie).body;
		assertTrue(wait, wait.contains("<td id=\"objectId\">" + objectId + "</td>") && !wait.contains(">null<"));
	}

	@Test
	public void theLocalRepositoryRunsNoReportWithoutALicence() throws Exception {
		// A Workgroup login reads from the local repository set up in start. The design is present
		// there, yet the run is refused with LICENSE_ERROR.
		String cookie = PortalSession.login(server, "anna", "pw", "Workgroup");
		String page = get("/submitjob.do?__executablename=/lines.rptdesign&invokeSubmit=true&Country=FR&Count=3", cookie).body;
		assertTrue(page, page.contains("title=\"LICENSE_ERROR\""));
	}

	@Test
	public void aMissingRequiredParameterGivesTheRunsError() throws Exception {
		// Count is left out, so the run fails, and the message names the missing required
		// parameter.
		String page = run("invokeSubmit=true&Country=FR");
		assertTrue(page, page.contains("title=\"EXECUTE_REPORT_FAILED\"") && page.contains("The parameter Count needs a value."));
	}

	@Test
	public void theParameterPageListsTheVisibleParameters() throws Exception {
		// Without invokeSubmit, the parameter page comes back instead of a run. Country is
		// prefilled with IT even though IT is not one of the design's listed values, and Count is
		// left empty.
		String page = run("Country=IT");
		assertTrue(page, page.contains("name=\"parameters[0].value\" value=\"IT\"") && page.contains("name=\"parameters[1].value\""));
		// Posts the parameter form back in the same session. The inputfile value is taken from the
		// page's hidden field, the brackets are sent encoded as %5B and %5D, and Count is marked
		// as not null.
		String posted = PortalSession.send(server, "/submitjob.do", "postback=true&invokeSubmit=true&inputfile=" + find("name=\"inputfile\" value=\"([^\"]+)\"", page)
				+ "&parameters%5B0%5D.value=IT&parameters%5B1%5D.value=2&parameters%5B1%5D.valueIsNull=false",
				page.substring(page.lastIndexOf('\n') + 1)).body;
		assertTrue(posted, posted.contains("viewreport.jsp?__report="));
		Map<String, String> values = lastJobValues("Succeeded");
		assertEquals("IT", values.get("Country"));
		assertEquals("2", values.get("Count"));
		String cookie = PortalSession.login(server, "Administrator", "", "Enterprise");
		// A query parameter given to viewsoi prefills the matching field, here Count at index 1.
		String viewed = get("/viewsoi.do?__executablename=" + URLEncoder.encode(REPORT, "UTF-8") + "&Count=4", cookie).body;
		assertTrue(viewed, viewed.contains("name=\"parameters[1].value\" value=\"4\""));
	}

	@Test
	public void aScheduledSubmissionIsAJobOnTheServer() throws Exception {
		String page = run("invokeSubmit=true&__requesttype=scheduled&__scheduleType=once&__onceDate=12/31/2030"
				+ "&__onceTime=" + URLEncoder.encode("10:00 PM", "UTF-8") + "&__jobname=Lines+2030&Country=DE&Count=2");
		String jobId = find("<td id=\"jobId\">([^<]+)</td>", page);
		GetJobDetails details = new GetJobDetails();
		details.setJobId(jobId);
		GetJobDetailsResponse job = proxy.getProxyPort().getJobDetails(details);
		assertEquals("Scheduled", job.getStatus());
		assertEquals("Lines 2030", job.getJobAttributes().getJobName());
		assertNotNull(job.getSchedules());
	}

	@Test
	public void theParameterServletTellsWhetherADesignHasVisibleParameters() throws Exception {
		String cookie = PortalSession.login(server, "Administrator", "", "Enterprise");
		// The servlet takes its request as URL-encoded JSON in the data parameter and answers with
		// a JSON boolean.
		String with = get("/servlet/ReportParamServlet?data=" + URLEncoder.encode("{\"report\":\"" + REPORT + "\"}", "UTF-8"), cookie).body;
		String without = get("/servlet/ReportParamServlet?data=" + URLEncoder.encode("{\"report\":\"" + PLAIN + "\"}", "UTF-8"), cookie).body;
		assertEquals("{\"hasParameters\":true}", with);
		assertEquals("{\"hasParameters\":false}", without);
	}

	private static WebappServer.Response pickList(String report, String cookie) throws Exception {
		// The SOAP request is built by hand in the stub's namespace. It asks for the pick list of
		// Country, filtered by the text F.
		String soap = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<GetParameterPickList xmlns=\"" + ActuateSoapBindingStub.NAMESPACE + "\"><Object><Name>" + report + "</Name></Object>"
				+ "<ParameterName>Country</ParameterName><Filter>F</Filter></GetParameterPickList></soapenv:Body></soapenv:Envelope>";
		// This goes straight to server.request rather than through send, so a non-200 status is
		// not asserted here; the caller checks it.
		return server.request("/servlet/GetParameterPickList", "POST", "text/xml", soap.getBytes("UTF-8"), cookie);
	}

	@Test
	public void thePickListOfAParameterIsFilteredFromTheDesign() throws Exception {
		String cookie = PortalSession.login(server, "Administrator", "", "Enterprise");
		WebappServer.Response r = pickList(REPORT, cookie);
		assertEquals(r.body, 200, r.status);
		// The filter F keeps France and Finland and drops Germany. The body must also contain an
		// element holding 2, the number of entries the filter leaves.
		assertTrue(r.body, r.body.contains(">France<") && r.body.contains(">Finland<") && !r.body.contains(">Germany<")
				&& r.body.contains(">2<"));
		// the portal's text of the server's error, filled with the server's parameter
		r = pickList("/Home/administrator/none.rptdesign", cookie);
		// A missing design comes back as the portal's not-found text, with the requested path
		// filled in.
		assertTrue(r.body, r.body.contains("The file or folder /Home/administrator/none.rptdesign was not found."));
	}

	@Test
	public void aTableParameterGetsARowFromTheRowEditor() throws Exception {
		String cookie = PortalSession.login(server, "Administrator", "", "Enterprise");
		String list = get("/tableList.do?parameterName=Table0&id=" + URLEncoder.encode(REPORT, "UTF-8"), cookie).body;
		// Splitting on the row marker and subtracting one counts its occurrences: "x class=\"row\"
		// y class=\"row\" z" splits into 3 pieces, giving 2 rows.
		assertEquals(list, 2, list.split("class=\"row\"").length - 1);
		String editor = get("/tableRowEditor.do", cookie).body;
		// The editor must offer at least four fields, since fieldValues[3] is present.
		assertTrue(editor, editor.contains("name=\"fieldValues[3].value\""));
		// Field 2 is posted empty. The row is still added, so the list grows from 2 rows to 3 and
		// shows the cell "a".
		send("/tableRowEditor.do", "fieldValues%5B0%5D.value=a&fieldValues%5B1%5D.value=One&fieldValues%5B2%5D.value=&fieldValues%5B3%5D.value=d", cookie);
		list = get("/tableList.do?parameterName=Table0&id=" + URLEncoder.encode(REPORT, "UTF-8"), cookie).body;
		assertTrue(list, list.split("class=\"row\"").length - 1 == 3 && list.contains("<td>a</td>"));
	}

	@Test
	public void aDocumentOpensTheParameterPageOfTheDesignItComesFrom() throws Exception {
		// The run saves its output under a chosen document name, which the next requests open.
		String saved = run("invokeSubmit=true&__saveOutput=true&__outputName=/Home/administrator/saved.rptdocument&Country=FI&Count=1");
		String cookie = saved.substring(saved.lastIndexOf('\n') + 1);
		String page = get("/executedocument.do?name=/Home/administrator/saved.rptdocument", cookie).body;
		// Opening the document yields the parameter page of the design it came from, pinned to
		// version 1 of that design.
		assertTrue(page, page.contains("name=\"inputfile\" value=\"" + REPORT + ";1\"") && page.contains("name=\"parameters[1].value\""));
		// a new session asks for the parameters of the document: those of its design
		String fresh = PortalSession.login(server, "Administrator", "", "Enterprise");
		// A session that never ran the design still gets the design's parameters for the document.
		page = get("/viewsoi.do?__executablename=/Home/administrator/saved.rptdocument", fresh).body;
		assertTrue(page, page.contains("name=\"parameters[1].value\""));
	}

	@Test
	public void aSecondRunInASessionTakesItsOwnValues() throws Exception {
		String first = run("invokeSubmit=true&Country=FR&Count=3");
		get("/submitjob.do?__executablename=" + URLEncoder.encode(REPORT, "UTF-8") + "&invokeSubmit=true&Country=DE&Count=2",
				first.substring(first.lastIndexOf('\n') + 1));
		// The newest succeeded job must carry DE and 2, the values of the second run.
		Map<String, String> values = lastJobValues("Succeeded");
		assertEquals("DE", values.get("Country"));
		assertEquals("2", values.get("Count"));
	}

	@Test
	public void aDesignWithoutParametersIsViewedAtOnce() throws Exception {
		String cookie = PortalSession.login(server, "Administrator", "", "Enterprise");
		String page = get("/viewsoi.do?__executablename=" + URLEncoder.encode(PLAIN, "UTF-8"), cookie).body;
		// With no parameters, viewsoi skips the parameter page, and the link it returns says so.
		assertTrue(page, page.contains("__hasparameters=false"));
		// the spreadsheet viewer's page shows what the run handed it
		String target = find("href=\"" + WebappServer.CONTEXT_PATH + "([^\"]*viewessreport.jsp[^\"]*)\"", page).replace("&amp;", "&");
		String view = get(target, cookie).body;
		// The viewer shows the design as its output name, and the spreadsheet named after the
		// design with an .xls extension.
		assertTrue(view, view.contains("<td id=\"outputName\">" + PLAIN + "</td>")
				&& view.contains("<td id=\"name\">/Home/administrator/plain.xls</td>"));
		// Replaces the session's spreadsheet id with ess0. The viewer must report that id as not
		// found and name it in the error.
		String unknown = get(target.replaceFirst("__essid=\\w+", "__essid=ess0"), cookie).body;
		assertTrue(unknown, unknown.contains("title=\"ERROR_ESS_VIEWER_NOT_FOUND\"") && unknown.contains("ess0"));
	}

	/** A saved document run again: the viewer link names the document that the run gave. */
	@Test
	public void theViewerLinkOfADocumentsRunNamesItsOutput() throws Exception {
		String saved = run("invokeSubmit=true&__saveOutput=true&__outputName=/Home/administrator/first.rptdocument&Country=FR&Count=1");
		String page = get("/submitjob.do?__executablename=/Home/administrator/first.rptdocument&invokeSubmit=true",
				saved.substring(saved.lastIndexOf('\n') + 1)).body;
		// Running a saved document gives a viewer link to a new transient document. In the regex,
		// "%2F" and "%24" are the encoded "/" and "$", and the "?" is escaped.
		assertTrue(page, Pattern.compile("viewreport.jsp\\?__report=%2F%24%24%24Transient%2F\\w+\\.rptdocument&").matcher(page).find());
	}

	@Test
	public void aCancelNamesItsError() throws Exception {
		String cookie = PortalSession.login(server, "Administrator", "", "Enterprise");
		String missing = get("/cancelreport.do", cookie).body;
		// Without an id, the cancel action names the missing object id in its error, and no field
		// renders as "null".
		assertTrue(missing, missing.contains("title=\"ERR_MSG_PARA_MISSING_OBJECTID\"") && !missing.contains(">null<"));
		String unknown = get("/cancelreport.do?id=4711", cookie).body;
		// An id that matches no running report yields an empty page rather than an error page.
		assertEquals("", unknown.trim());
	}
}
