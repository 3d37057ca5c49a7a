/*
 * Drives channels, saved searches and the query wizard through a WebappServer backed by the
 * SharedStandIn report server. This class starts only the webapp and stops only the webapp. Setup
 * uploads a one-byte sales.roi document and creates an orders.dov query with three typed columns
 * through IdapiProxy. Wizard steps go through post, which copies the Struts transaction token from
 * the page the previous step returned into the next form, so the steps must be chained in order.
 * Results are checked in the returned HTML and, for the saved query and the scheduled job, by
 * reading them back through proxy.
 */
package com.obvivio.activeportal.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.obvivio.activeportal.utils.IdapiProxy;
import com.obvivio.schemas.ArrayOfColumnDefinition;
import com.obvivio.schemas.Attachment;
import com.obvivio.schemas.ColumnDefinition;
import com.obvivio.schemas.CreateQuery;
import com.obvivio.schemas.DataType;
import com.obvivio.schemas.GetJobDetails;
import com.obvivio.schemas.GetQuery;
import com.obvivio.schemas.JobScheduleDetail;
import com.obvivio.schemas.NewFile;
import com.obvivio.schemas.Query;
import com.obvivio.schemas.UploadFile;
import com.obvivio.test.PortalSession;
import com.obvivio.test.SharedStandIn;
import com.obvivio.test.WebappServer;

/**
 * Channels (create, list, subscribe, update, delete), saved searches of a document (save, reopen)
 * and the query wizard (build, save, run, schedule, reopen a scheduled job) through the running
 * webapp on the report server stand-in.
 */
public class ChannelSearchQueryJobsTest {

	/**
	 * Ends with a slash so file names can be appended directly.
	 */
	private static final String HOME = "/Home/administrator/";
	private static WebappServer server;
	/**
	 * Kept so tests can read saved queries and job schedules straight from the server.
	 */
	private static IdapiProxy proxy;

	@BeforeClass
	public static void start() throws Exception {
		String url = "http://127.0.0.1:" + SharedStandIn.get().getPort();
		proxy = PortalSession.administrator(url);
		NewFile document = new NewFile();
		document.setName(HOME + "sales.roi");
		Attachment content = new Attachment();
		content.setContentId("sales.roi");
		content.setContentData(new byte[] { 1 });
		UploadFile upload = new UploadFile();
		upload.setNewFile(document);
		upload.setContent(content);
		proxy.getProxyPort().uploadFile(upload);
		Query query = new Query();
		// The list is set first because the next line fills it in through the getter.
		query.setAvailableColumnList(new ArrayOfColumnDefinition());
		// Country, Amount and Ordered, in this order, become the wizard's initial column
		// selection.
		query.getAvailableColumnList().setColumnDefinition(new ColumnDefinition[] { column("Country", DataType.String),
				column("Amount", DataType.Double), column("Ordered", DataType.Date) });
		CreateQuery create = new CreateQuery();
		create.setQuery(query);
		create.setQueryFile(new NewFile());
		create.getQueryFile().setName(HOME + "orders.dov");
		proxy.getProxyPort().createQuery(create);

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("SERVER_DEFAULT", url);
		server = new WebappServer().start(parameters);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static ColumnDefinition column(String name, DataType type) {
		ColumnDefinition column = new ColumnDefinition();
		column.setName(name);
		column.setDataType(type);
		return column;
	}

	/**
	 * form may be null, as in the calls that only read a page; any status other than 200 fails and
	 * shows the body.
	 */
	private static String page(String path, String form, String cookie) throws Exception {
		WebappServer.Response r = PortalSession.send(server, path, form, cookie);
		assertEquals(r.body, 200, r.status);
		return r.body;
	}

	private static String admin() throws Exception {
		return PortalSession.login(server, "Administrator", "", "Enterprise");
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	@Test
	public void aChannelIsCreatedListedSubscribedUpdatedAndDeleted() throws Exception {
		String cookie = admin();
		// Creating a channel returns the channel list with its new row; an empty name is refused
		// with error 3004.
		String list = page("/createchannel.do", "channelName=News&description=Daily+news", cookie);
		assertTrue(list, list.contains("title=\"create\"") && list.contains(">News</td><td class=\"description\">Daily news<"));
		assertTrue(page("/createchannel.do", "channelName=", cookie).contains("title=\"3004\""));

		String offered = page("/subscribechannel.do", null, cookie);
		assertTrue(offered, offered.contains(">News</td><td class=\"subscribed\">no<"));
		// one flag per listed channel, in list order: subscribe to News, keep the others
		StringBuilder flags = new StringBuilder();
		// One flag per channel row, in page order: News becomes yes and every other row keeps its
		// current value. Each flag is followed by '+', so two rows Other(no) and News(no) give
		// "no+yes+".
		for (Matcher row = Pattern.compile(">([^<]*)</td><td class=\"subscribed\">(\\w+)<").matcher(offered); row.find();) {
			flags.append(row.group(1).equals("News") ? "yes" : row.group(2)).append('+');
		}
		WebappServer.Response done = PortalSession.send(server, "/subscribechannel.do", "submitState=done&checkboxlist=" + flags, cookie);
		// A completed subscription answers with a 302 redirect, so send is called directly because
		// page would demand 200.
		assertEquals(done.body, 302, done.status);
		assertTrue(page("/selectchannels.do?showSubscribedChannelsOnly=true", null, cookie).contains(">News<"));

		// Renaming News to Headlines keeps the subscription, as the check two lines down expects.
		list = page("/updatechannel.do", "channelName=News&newChannelName=Headlines&description=Top+stories", cookie);
		assertTrue(list, list.contains("title=\"update\"") && list.contains(">Headlines</td><td class=\"description\">Top stories<")
				&& !list.contains(">News<"));
		assertTrue(page("/selectchannels.do?showSubscribedChannelsOnly=true", null, cookie).contains(">Headlines<"));
		list = page("/deletechannel.do", "channelName=Headlines", cookie);
		assertTrue(list, list.contains("title=\"delete\"") && !list.contains(">Headlines<"));
	}

	@Test
	public void aSavedSearchReopensWithItsConditions() throws Exception {
		String cookie = admin();
		// Opening the form for sales.roi with a Country=FR condition suggests the document's base
		// name, "sales", as the search name.
		String form = page("/savesearch.do?Name=" + enc(HOME + "sales.roi") + "&__select=Country&__search_Country=FR", null, cookie);
		assertTrue(form, form.contains("name=\"searchFileName\" value=\"sales\""));
		assertTrue(page("/savesearch.do", "saveSearch=Save&searchFileName=", cookie).contains("title=\"ERROR_SAVE_SEARCH_MISSING_NAME\""));
		String saved = page("/savesearch.do", "saveSearch=Save&searchFileName=French+sales", cookie);
		// The save result names the document the search is based on.
		assertTrue(saved, saved.contains("<th>name</th><td>" + HOME + "sales.roi</td>"));
		// once more: the file exists, the page asks before overwriting
		page("/savesearch.do?Name=" + enc(HOME + "sales.roi") + "&__select=Country&__search_Country=FR", null, cookie);
		// Saving under the same name a second time makes the page ask with a confirm( prompt
		// instead of overwriting.
		assertTrue(page("/savesearch.do", "saveSearch=Save&searchFileName=French+sales", cookie).contains("confirm(\""));

		// The search saved as "French sales" is reopened as "French sales.ros", and its Country
		// include condition comes back as FR.
		String reopened = page("/getsavedsearch.do?RosFileName=" + enc(HOME + "French sales.ros") + "&BasedOnFileName="
				+ enc(HOME + "sales.roi"), null, cookie);
		assertTrue(reopened, reopened.contains("<th>Country:include</th><td>FR</td>") && reopened.contains("<th>name</th><td>" + HOME + "sales.roi</td>"));
	}

	/** Posts a wizard tab with the page's transaction token. */
	private static String post(String path, String previous, String form, String cookie) throws Exception {
		// Takes the token value from the hidden input of the previous page; if that page has none,
		// the test fails and shows the page.
		Matcher token = Pattern.compile("name=\"org.apache.struts.taglib.html.TOKEN\" value=\"([^\"]*)\"").matcher(previous);
		assertTrue(previous, token.find());
		return page(path, "org.apache.struts.taglib.html.TOKEN=" + token.group(1) + "&" + form, cookie);
	}

	@Test
	public void aQueryIsBuiltSavedRunAndScheduled() throws Exception {
		String cookie = admin();
		// The wizard opens with all three columns selected and titles itself with the query's name
		// minus its extension.
		String tab = page("/query/create.do?__executableName=" + enc(HOME + "orders.dov"), null, cookie);
		assertTrue(tab, tab.contains("<p id=\"selected\">Country,Amount,Ordered</p>") && tab.contains("<title>Edit the query orders</title>"));
		// Keeps Country and Amount and moves on to the sorting tab.
		tab = post("/query/create.do", tab, "loadTab=content&saveTab=content&selectedColumns=Country,Amount&next=Next", cookie);
		assertTrue(tab, tab.contains("<p id=\"tab\">sorting</p>") && tab.contains("<p id=\"selected\">Country,Amount</p>"));
		// a column that is not selected can't be sorted on
		tab = post("/query/create.do", tab, "loadTab=sorting&saveTab=sorting&sortNewColumn=Ordered&next=Next", cookie);
		tab = post("/query/create.do", tab, "loadTab=filters&saveTab=filters&back=Back", cookie);
		assertTrue(tab, tab.contains("<p id=\"tab\">sorting</p>") && !tab.contains("class=\"sort\""));
		// Without next the wizard stays on sorting and shows the new Country desc row.
		tab = post("/query/create.do", tab, "loadTab=sorting&saveTab=sorting&sortNewColumn=Country&sortNewSortOrder=desc", cookie);
		assertTrue(tab, tab.contains("<tr class=\"sort\"><td class=\"name\">Country</td><td>desc</td></tr>"));
		// The added row is posted back as name and sortOrder, and next moves on to filters.
		tab = post("/query/create.do", tab, "loadTab=sorting&saveTab=sorting&name=Country&sortOrder=desc&next=Next", cookie);
		// %3D is the encoded "=" operator.
		tab = post("/query/create.do", tab, "loadTab=filters&saveTab=filters&filterNewColumn=Country&filterNewOperator=%3D&filterNewValue=FR&next=Next", cookie);
		assertTrue(tab, tab.contains("<p id=\"tab\">finish</p>") && tab.contains("<td class=\"name\">Country</td><td>=</td><td>FR</td>"));

		// An empty query name is refused with error 3004.
		tab = post("/query/create.do", tab, "loadTab=finish&saveTab=finish&queryName=&save=Save", cookie);
		assertTrue(tab, tab.contains("<p id=\"error\" title=\"3004\""));
		// Saving leads to the confirmation page; the saved file is then read back to check its
		// columns, filter value and sort order.
		tab = post("/query/create.do", tab, "loadTab=finish&saveTab=finish&queryName=French+orders&save=Save", cookie);
		assertTrue(tab, tab.contains("query/confirmation.jsp"));
		GetQuery get = new GetQuery();
		get.setQueryFileName(HOME + "French orders.dov");
		Query saved = proxy.getProxyPort().getQuery(get).getQuery();
		assertEquals(Arrays.asList("Country", "Amount"), Arrays.asList(saved.getSelectColumnList().getString()));
		assertEquals("FR", saved.getFilterList().getFilterCriteria()[0].getValue());
		assertEquals("Country desc", saved.getSortColumnList().getSortColumn()[0].getName() + " "
				+ saved.getSortColumnList().getSortColumn()[0].getSortOrder());

		tab = post("/query/create.do", tab, "loadTab=finish&saveTab=finish&queryName=French+orders&run=Run", cookie);
		// Running the query sends the browser on to the viewer frameset for the new output.
		assertTrue(tab, tab.contains("window.location.replace(") && tab.contains("viewframeset.jsp?id="));

		// scheduled weekly on Mondays; reopened for an update, the schedule reads back
		String status = page("/query/submit.do?__executableName=" + enc(HOME + "French orders.dov") + "&jobType=async&__jobname="
				+ enc("French orders weekly") + "&__scheduletype=recurring&__recurringDay=Monday&__recurringTime=" + enc("9:00 AM"), null, cookie);
		Matcher job = Pattern.compile("<td id=\"jobId\">([^<]+)</td>").matcher(status);
		assertTrue(status, job.find() && status.contains(">French orders weekly<"));
		GetJobDetails details = new GetJobDetails();
		details.setJobId(job.group(1));
		// Asks only for the Schedules part of the job details; the first schedule's weekly run day
		// must read back as "Mon".
		details.setResultDef(new com.obvivio.schemas.ArrayOfString(new String[] { "Schedules" }));
		JobScheduleDetail weekly = proxy.getProxyPort().getJobDetails(details).getSchedules().getScheduleDetails().getJobScheduleDetail()[0];
		assertEquals("Mon", weekly.getWeekly().getRunOn());
		// run at once, notifying a channel
		page("/createchannel.do", "channelName=Orders", cookie);
		// The submit page is fetched first so its token can be posted with the run-now form that
		// notifies the Orders channel.
		tab = page("/query/submit.do?__executableName=" + enc(HOME + "French orders.dov"), null, cookie);
		status = post("/query/submit.do", tab, "saveTab=run.finish&loadTab=run.finish&notify=true&jobType=async&__jobname=Orders+now&__channels=Orders", cookie);
		assertTrue(status, status.contains(">Orders now<"));
		// The job notice is expected on the Orders channel.
		String notices = page("/selectjobnotices.do?__channel=Orders", null, cookie);
		assertTrue(notices, notices.contains(">Orders now<"));

		// Reopening the weekly job from above for update shows its schedule as recurring
		// CH_MONDAYS.
		String reopened = page("/query/run.do?jobId=" + job.group(1) + "&action=update", null, cookie);
		assertTrue(reopened, reopened.contains("<p id=\"schedule\">recurring CH_MONDAYS</p>"));
	}
}
