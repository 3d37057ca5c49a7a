/*
 * Starts the webapp once for the class against a temporary local repository holding one generated
 * design, logs in a workgroup session, and drives the viewer over HTTP. Each SOAP test goes
 * through soap, soapAs or operation, which wrap an operator and its operands in a
 * GetUpdatedObjects envelope and post it to /iv with a session cookie; exports and images use
 * plain GETs instead. Many tests first run StartUp and cut the transient document name out of its
 * response, then pass it as __document to later requests. Tests that need other designs write them
 * into the same repository folder after the server has started, and only then ask for them.
 */
package com.obvivio.iv.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.icu.util.ULocale;
import com.obvivio.birt.report.model.api.dashboard.DashboardElementFactory;
import com.obvivio.birt.report.model.api.dashboard.DashboardElementHandle;
import com.obvivio.birt.report.model.api.dashboard.IDataViewHandle;
import com.obvivio.birt.report.model.api.dashboard.IGadgetItemHandle;
import com.obvivio.birt.report.model.api.dashboard.ISectionHandle;
import com.obvivio.birt.report.model.api.dashboard.ITabHandle;
import com.obvivio.schemas.ActuateSoapBindingStub;
import com.obvivio.test.PortalSession;
import com.obvivio.test.SharedStandIn;
import com.obvivio.test.WebappServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.eclipse.birt.report.model.api.DesignConfig;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.DesignEngine;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.SessionHandle;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The viewer's SOAP service over HTTP on a design of the local repository (and one of the report
 * server in an enterprise session): start-up, run with parameters, reportlets, images, result-set
 * export (of a cube too), metadata, dashboard runs and selector lists, errors, and the cache header
 * of the viewer's resources; a dashboard of the designer's theme library.
 */
public class ViewerServiceJobsTest {

	/**
	 * Design template whose single %s takes the Base64 text of a PNG image. Its script data set
	 * yields three rows: fetch returns true while n is below the length of the three-name array,
	 * with AMOUNT = 10 * (n + 1), giving 10, 20 and 30. The table carries the bookmark
	 * "orderTable", which reportlets and exports address, and a label follows it so tests can
	 * check that it is left out. The "heading" data item shows "Title: " plus the title parameter,
	 * which defaults to Orders.
	 */
	private static final String DESIGN = "<report xmlns=\"http://www.eclipse.org/birt/2005/design\" version=\"3.2.23\">"
			+ "<list-property name=\"images\"><structure><property name=\"name\">dot.png</property>"
			+ "<property name=\"type\">image/png</property><property name=\"data\">%s</property></structure></list-property>"
			+ "<parameters><scalar-parameter name=\"title\"><property name=\"dataType\">string</property>"
			+ "<simple-property-list name=\"defaultValue\"><value type=\"constant\">Orders</value></simple-property-list>"
			+ "</scalar-parameter></parameters><data-sources><script-data-source name=\"src\"/></data-sources><data-sets>"
			+ "<script-data-set name=\"orders\"><list-property name=\"resultSetHints\">"
			+ "<structure><property name=\"position\">1</property><property name=\"name\">CUSTOMER</property><property name=\"dataType\">string</property></structure>"
			+ "<structure><property name=\"position\">2</property><property name=\"name\">AMOUNT</property><property name=\"dataType\">float</property></structure>"
			+ "</list-property><property name=\"dataSource\">src</property>"
			+ "<method name=\"open\"><![CDATA[n = 0; names = ['Ann', 'Bob', 'Cid'];]]></method>"
			+ "<method name=\"fetch\"><![CDATA[if (n >= names.length) return false; row['CUSTOMER'] = names[n]; row['AMOUNT'] = 10 * (n + 1); n++; return true;]]></method>"
			+ "</script-data-set></data-sets><body><table name=\"orderTable\"><expression name=\"bookmark\">\"orderTable\"</expression>"
			+ "<property name=\"dataSet\">orders</property><list-property name=\"boundDataColumns\">"
			+ "<structure><property name=\"name\">CUSTOMER</property><expression name=\"expression\">dataSetRow[\"CUSTOMER\"]</expression><property name=\"dataType\">string</property></structure>"
			+ "<structure><property name=\"name\">AMOUNT</property><expression name=\"expression\">dataSetRow[\"AMOUNT\"]</expression><property name=\"dataType\">float</property></structure>"
			+ "</list-property><column/><column/><header><row><cell><label><text-property name=\"text\">Customer</text-property></label></cell>"
			+ "<cell><label><text-property name=\"text\">Amount</text-property></label></cell></row></header>"
			+ "<detail><row><cell><data><property name=\"resultSetColumn\">CUSTOMER</property></data></cell>"
			+ "<cell><data><property name=\"resultSetColumn\">AMOUNT</property></data></cell></row></detail></table>"
			+ "<label><text-property name=\"text\">After the table</text-property></label>"
			+ "<data name=\"heading\"><list-property name=\"boundDataColumns\"><structure><property name=\"name\">t</property>"
			+ "<expression name=\"expression\">\"Title: \" + params[\"title\"]</expression><property name=\"dataType\">string</property>"
			+ "</structure></list-property><property name=\"resultSetColumn\">t</property></data>"
			+ "<image name=\"dot\"><property name=\"source\">embed</property><property name=\"imageName\">dot.png</property></image>"
			+ "</body></report>";

	/**
	 * Started in start and stopped in stop; shared by every test of the class.
	 */
	private static WebappServer server;
	/**
	 * Cookie of the workgroup login that soap sends with each request.
	 */
	private static String cookie;
	/**
	 * Root folder of the local repository; designs go under its Reports folder.
	 */
	private static File repository;

	@BeforeClass
	public static void start() throws Exception {
		// A fresh temp file is made only to get a unique path, then deleted so the same path can
		// become a directory.
		repository = File.createTempFile("repo", "");
		repository.delete();
		new File(repository, "Reports").mkdirs();
		// The design is stored with ";1" appended to its name, as every design written by this
		// class is, while requests name it without that suffix.
		FileOutputStream out = new FileOutputStream(new File(repository, "Reports/orders.rptdesign;1"));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The image is 4 by 4 pixels, the width that the image tests read back.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		out.write(String.format(DESIGN, Base64.getEncoder().encodeToString(png.toByteArray())).getBytes("UTF-8"));
		out.close();
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("SERVER_DEFAULT", "http://127.0.0.1:" + SharedStandIn.get().getPort());
		parameters.put("STANDALONE_REPOSITORY_PATH", repository.getPath());
		server = new WebappServer().start(parameters);
		// Logging in before any test runs gives the cookie that all later viewer requests rely on.
		cookie = PortalSession.login(server, "anna", "pw", "Workgroup");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Sends with the class's workgroup cookie.
	 */
	private static WebappServer.Response soap(String query, String operator, String... operands) throws Exception {
		return soapAs(cookie, query, operator, operands);
	}

	/**
	 * Operands come as alternating name and value; an odd count throws
	 * ArrayIndexOutOfBoundsException when operands[i + 1] is read. Names and values go into the
	 * XML without escaping, so they must not contain markup characters.
	 */
	private static WebappServer.Response soapAs(String session, String query, String operator, String... operands)
			throws Exception {
		StringBuilder ops = new StringBuilder();
		for (int i = 0; i < operands.length; i += 2) {
			ops.append("<Oprand><Name>").append(operands[i]).append("</Name><Value>").append(operands[i + 1]).append("</Value></Oprand>");
		}
		return operation(session, query, "<Operator>" + operator + "</Operator>" + ops);
	}

	/** Posts GetUpdatedObjects with one operation of the content to the viewer. */
	private static WebappServer.Response operation(String session, String query, String content) throws Exception {
		// The body element is namespaced with the stub's namespace, and the content sits directly
		// inside Operation.
		String body = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<GetUpdatedObjects xmlns=\"" + ActuateSoapBindingStub.NAMESPACE + "\"><Operation>" + content
				+ "</Operation></GetUpdatedObjects></soapenv:Body></soapenv:Envelope>";
		// The query string selects the design or document; the session argument goes out as the
		// Cookie.
		return server.request("/iv?" + query, "POST", "text/xml; charset=utf-8", body.getBytes("UTF-8"), session);
	}

	@Test
	public void startUpOfADesignGivesTheSettingsAndTheFirstPage() throws Exception {
		// The response carries the viewer settings as JSON escaped into XML, hence the &quot; in
		// the expected text.
		WebappServer.Response r = soap("__report=/Reports/orders.rptdesign", "StartUp");
		assertEquals(r.body, 200, r.status);
		assertTrue(r.body, r.body.contains("GetUpdatedObjectsResponse"));
		assertTrue(r.body, r.body.contains("&quot;SortAsc&quot;:true"));
		assertTrue(r.body, r.body.contains("ShowToc"));
		assertTrue(r.body, r.body.contains("Bob") && r.body.contains("After the table"));
		// All three rows and the label fit on one page, so the total is 1.
		assertTrue(r.body, r.body.contains("TotalPage>1<"));
		assertTrue(r.body, r.body.contains("TransientDocument>"));
	}

	@Test
	public void anEnterpriseSessionViewsADesignOfTheReportServer() throws Exception {
		PortalSession.upload(PortalSession.administrator("http://127.0.0.1:" + SharedStandIn.get().getPort()),
				"/Home/administrator/orders.rptdesign",
				new String(Files.readAllBytes(new File(repository, "Reports/orders.rptdesign;1").toPath()), "UTF-8"));
		String enterprise = PortalSession.login(server, "Administrator", "", "Enterprise");
		WebappServer.Response r = soapAs(enterprise, "__report=/Home/administrator/orders.rptdesign", "StartUp");
		assertTrue(r.body, r.status == 200 && r.body.contains("Bob") && r.body.contains("Title: Orders"));
		// RunReport passes the operand pair as the value of the title parameter, overriding the
		// default shown on start-up.
		r = soapAs(enterprise, "__report=/Home/administrator/orders.rptdesign", "RunReport", "title", "Server");
		assertTrue(r.body, r.status == 200 && r.body.contains("Cid") && r.body.contains("Title: Server"));
		// An unknown path in the enterprise repository gives status 500 with the not-found text in
		// the body.
		r = soapAs(enterprise, "__report=/Home/administrator/nothing.rptdesign", "StartUp");
		assertTrue(r.body, r.status == 500 && r.body.contains("/Home/administrator/nothing.rptdesign was not found."));
	}

	@Test
	public void aRunTakesTheParameterValuesOfTheOperation() throws Exception {
		// Start-up shows the default value, so the later check proves the operand replaced it.
		assertTrue(soap("__report=/Reports/orders.rptdesign", "StartUp").body.contains("Title: Orders"));
		WebappServer.Response r = soap("__report=/Reports/orders.rptdesign", "RunReport", "title", "Sales 2026");
		assertEquals(r.body, 200, r.status);
		assertTrue(r.body, r.body.contains("Title: Sales 2026") && r.body.contains("TotalPage>1<"));
	}

	@Test
	public void aReportletOfATableRendersItsRows() throws Exception {
		// The reportlet is cut out at the orderTable bookmark, so it has every row but not the
		// label after the table.
		WebappServer.Response r = soap("__document=" + startDocument() + "&__bookmark=orderTable", "GetReportlet");
		assertEquals(r.body, 200, r.status);
		assertTrue(r.body, r.body.contains("Ann") && r.body.contains("Cid"));
		assertTrue(r.body, !r.body.contains("After the table"));
	}

	/**
	 * Runs StartUp and answers the URL-encoded transient document name, ready to be appended to a
	 * query string.
	 */
	private static String startDocument() throws Exception {
		String start = soap("__report=/Reports/orders.rptdesign", "StartUp").body;
		// The regular expression keeps only the text between the first "TransientDocument>" and
		// the next "<"; if the marker is absent, replaceFirst leaves the whole body unchanged.
		return URLEncoder.encode(start.replaceFirst("(?s)^.*?TransientDocument>([^<]*)<.*$", "$1"), "UTF-8");
	}

	@Test
	public void exportOfATableAsCsvAndAsTsvWithAColumnSelection() throws Exception {
		String doc = startDocument();
		WebappServer.Response csv = server.request("/iv?__operator=ExtractResultSet&__format=csv&__resultsetname=orderTable&__document="
				+ doc, "GET", null, null, cookie);
		assertEquals(csv.body, 200, csv.status);
		assertTrue(csv.body, csv.body.contains("CUSTOMER") && csv.body.contains("AMOUNT") && csv.body.contains("Bob"));
		// Four lines are the header plus the three rows; the split allows both CRLF and LF line
		// ends.
		assertEquals(csv.body, 4, csv.body.trim().split("\r?\n").length);
		WebappServer.Response tsv = server.request("/iv?__operator=ExtractResultSet&__format=tsv&__resultsetname=orderTable&__document="
				+ doc + "&__selectedcolumns=" + URLEncoder.encode("[{\"name\":\"CUSTOMER\"},{\"name\":\"AMOUNT\"}]", "UTF-8"),
				"GET", null, null, cookie);
		// With the TSV format the columns are tab separated and no comma appears anywhere.
		assertTrue(tsv.body, tsv.body.contains("Cid\t") && !tsv.body.contains(","));
		WebappServer.Response one = server.request("/iv?__operator=ExtractResultSet&__format=tsv&__resultsetname=orderTable&__document="
				+ doc + "&__selectedcolumns=" + URLEncoder.encode("[{\"name\":\"CUSTOMER\"}]", "UTF-8"), "GET", null, null, cookie);
		// Selecting only CUSTOMER leaves one column, so no tab and no AMOUNT header remain.
		assertTrue(one.body, one.body.contains("Ann") && !one.body.contains("AMOUNT") && !one.body.contains("\t"));
	}

	@Test
	public void anImageOfTheDocumentComesBackAsAnImage() throws Exception {
		String start = soap("__report=/Reports/orders.rptdesign", "StartUp").body;
		String doc = URLEncoder.encode(start.replaceFirst("(?s)^.*?TransientDocument>([^<]*)<.*$", "$1"), "UTF-8");
		// The image id and session id are the first values in the start-up markup that follow
		// their query keys, each ending at the next "&" or quote.
		String image = start.replaceFirst("(?s)^.*?__imageid=([^&\"]*)[&\"].*$", "$1");
		String session = start.replaceFirst("(?s)^.*?__sessionId=([^&\"]*)[&\"].*$", "$1");
		// HttpURLConnection is used directly so the content type and the raw bytes can be checked
		// as an image.
		HttpURLConnection con = (HttpURLConnection) new URL(server.url("/iv?__operator=GetImage&__mimetype=image/png&__imageID="
				+ image + "&__sessionId=" + session + "&__document=" + doc)).openConnection();
		con.setRequestProperty("Cookie", cookie);
		assertEquals(200, con.getResponseCode());
		assertEquals("image/png", con.getContentType());
		// A width of 4 proves the bytes are the embedded 4 by 4 PNG.
		assertEquals(4, ImageIO.read(con.getInputStream()).getWidth());
	}

	@Test
	public void theImageOfAPageLoadsFromTheLinkThatThePageGives() throws Exception {
		String page = soap("__document=" + startDocument(), "GetPage", "page", "1").body;
		// In the page markup the image link is escaped twice, so its ampersand reads "&amp;amp;".
		// The regex drops the context path, because server.url adds it back, and joins the preview
		// path and the image id with a single "&".
		String link = page.replaceFirst("(?s)^.*?src=&quot;" + WebappServer.CONTEXT_PATH + "(/preview\\?[^&]*)&amp;amp;(__imageid=[^&]*)&quot;.*$", "$1&$2");
		assertTrue(page, link.startsWith("/preview?__sessionId="));
		HttpURLConnection con = (HttpURLConnection) new URL(server.url(link)).openConnection();
		con.setRequestProperty("Cookie", cookie);
		assertEquals(200, con.getResponseCode());
		assertTrue(con.getContentType(), con.getContentType().startsWith("image"));
		assertEquals(4, ImageIO.read(con.getInputStream()).getWidth());
	}

	@Test
	public void aDashboardRunGivesTheDocumentAndTheMetadataOfItsGadget() throws Exception {
		// Builds a new design in memory whose body has a text item "note" that the gadget will use
		// as its reportlet.
		ReportDesignHandle design = new DesignEngine(new DesignConfig()).newSessionHandle(ULocale.ENGLISH).createDesign();
		design.getMasterPages().add(design.getElementFactory().newSimpleMasterPage("page"));
		design.getBody().add(design.getElementFactory().newTextItem("note"));
		DashboardElementFactory factory = new DashboardElementFactory(design);
		ITabHandle tab = factory.newTab("sales");
		ISectionHandle section = factory.newSection();
		tab.addSection(section);
		IGadgetItemHandle gadget = factory.newGadget("revenue");
		gadget.setTitle("Revenue");
		section.addGadget(gadget);
		IDataViewHandle view = factory.newDataView();
		// Points the data view at the "note" item; the response later reports it as the gadget's
		// reportlet.
		view.setProperty("internalReportLetRef", "note");
		gadget.add("content", (DesignElementHandle) view);
		// The tab is added to the dashboard after its section and gadget are in place.
		factory.getDashboard().addTab(tab);
		FileOutputStream file = new FileOutputStream(new File(repository, "Reports/sales.rptdesign;1"));
		design.serialize(file);
		file.close();
		// RunDashboard takes the tab name "sales" as the Id parameter value, inside a Data block
		// that operation cannot build, so the envelope is written out here in full.
		String body = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<GetUpdatedObjects xmlns=\"" + ActuateSoapBindingStub.NAMESPACE + "\"><Operation><Operator>RunDashboard</Operator>"
				+ "<Data><ParameterValues><ParameterValue><Name>Id</Name><Value>sales</Value></ParameterValue></ParameterValues>"
				+ "</Data></Operation></GetUpdatedObjects></soapenv:Body></soapenv:Envelope>";
		WebappServer.Response r = server.request("/iv?__report=/Reports/sales.rptdesign", "POST", "text/xml; charset=utf-8",
				body.getBytes("UTF-8"), cookie);
		assertEquals(r.body, 200, r.status);
		// The metadata is keyed by the gadget name and holds its title and reportlet.
		assertTrue(r.body, r.body.contains("TransientDocument>") && r.body.contains("&quot;revenue&quot;:{&quot;Base&quot;:"));
		assertTrue(r.body, r.body.contains("&quot;title&quot;:&quot;Revenue&quot;") && r.body.contains("&quot;reportlet&quot;:&quot;note&quot;"));
	}

	/**
	 * Saves the orders design with a dashboard tab "pick" whose gadget holds a selector of the kind
	 * and type on CUSTOMER; answers the gadget's id.
	 */
	private static long saveSelectorDashboard(String file, String kind, String selectorType) throws Exception {
		ReportDesignHandle design = new DesignEngine(new DesignConfig()).newSessionHandle(ULocale.ENGLISH)
				.openDesign(new File(repository, "Reports/orders.rptdesign;1").getPath());
		DashboardElementFactory factory = new DashboardElementFactory(design);
		ITabHandle tab = factory.newTab("pick");
		ISectionHandle section = factory.newSection();
		tab.addSection(section);
		IGadgetItemHandle gadget = factory.newGadget("picker");
		section.addGadget(gadget);
		// The data view is cast to the generic dashboard handle so that arbitrary property names
		// can be set on it.
		DashboardElementHandle selector = (DashboardElementHandle) factory.newDataView();
		selector.setProperty("dashboardKind", kind);
		selector.setProperty("selectorType", selectorType);
		selector.setProperty("dataSet", "orders");
		gadget.add("content", selector);
		// The column setting makes CUSTOMER both the stored value and the shown text, so each list
		// row pairs the same value twice.
		DashboardElementHandle setting = (DashboardElementHandle) factory.newSelectedValues();
		setting.setProperty("dashboardKind", "columnSetting");
		setting.setProperty("valueColumn", "CUSTOMER");
		setting.setProperty("displayColumn", "CUSTOMER");
		selector.add("columnSettings", setting);
		factory.getDashboard().addTab(tab);
		FileOutputStream out = new FileOutputStream(new File(repository, "Reports/" + file + ";1"));
		design.serialize(out);
		out.close();
		// The numeric element id of the gadget is what FetchSelectorLists expects as its target
		// id.
		return gadget.getID();
	}

	/** Runs the dashboard of the file and asks for the lists of the selector gadget, searching "o". */
	private static WebappServer.Response fetchSelectorLists(String file, String gadgetId) throws Exception {
		// The first request runs the "pick" tab to get a document; the second targets the selector
		// gadget in that document and passes the search string "o" and the gadget name.
		String run = operation(cookie, "__report=/Reports/" + file, "<Operator>RunDashboard</Operator><Data><ParameterValues>"
				+ "<ParameterValue><Name>Id</Name><Value>pick</Value></ParameterValue></ParameterValues></Data>").body;
		String doc = URLEncoder.encode(run.replaceFirst("(?s)^.*?TransientDocument>([^<]*)<.*$", "$1"), "UTF-8");
		return operation(cookie, "__report=/Reports/" + file + "&__document=" + doc, "<Target><Id>" + gadgetId
				+ "</Id><Type>Selector</Type></Target><Operator>FetchSelectorLists</Operator><Oprand><Name>searchString</Name>"
				+ "<Value>o</Value></Oprand><Data><Json>picker</Json></Data>");
	}

	@Test
	public void aSelectorListGivesTheDistinctValuesOfAColumnMatchingTheSearch() throws Exception {
		// With no selector type, the check-box tree kind is still expected to give a filtered,
		// distinct list.
		long gadget = saveSelectorDashboard("picker.rptdesign", "checkBoxTreeDataSelectorGroup", null);
		WebappServer.Response r = fetchSelectorLists("picker.rptdesign", String.valueOf(gadget));
		assertEquals(r.body, 200, r.status);
		assertTrue(r.body, r.body.contains("selectorData") && r.body.contains("Bob"));
		// Of the three customer names only the second contains an "o", so the other two must not
		// appear.
		assertTrue(r.body, !r.body.contains("Ann") && !r.body.contains("Cid"));
	}

	@Test
	public void aListSelectorGivesTheValuesOfItsDataSetAndAnUnknownGadgetTheError() throws Exception {
		long gadget = saveSelectorDashboard("lister.rptdesign", "dataSelector", "list");
		WebappServer.Response r = fetchSelectorLists("lister.rptdesign", String.valueOf(gadget));
		assertEquals(r.body, 200, r.status);
		// One row remains after the "o" search, holding the value and the display text of the same
		// column.
		assertTrue(r.body, r.body.contains("&quot;rows&quot;:[[&quot;Bob&quot;,&quot;Bob&quot;]]"));
		// An id that is not the selector gadget's gives status 500 with an error naming that id.
		r = fetchSelectorLists("lister.rptdesign", "987654");
		assertEquals(r.body, 500, r.status);
		assertTrue(r.body, r.body.contains("The dashboard has no selector gadget 987654."));
	}

	/** Stores the design of the test data with the cube of sales by region; answers its started document. */
	private static String startSales() throws Exception {
		// The design comes from the test resources; REPLACE_EXISTING lets each test that calls
		// this overwrite the earlier copy.
		Files.copy(ViewerServiceJobsTest.class.getResourceAsStream("sales.rptdesign"),
				new File(repository, "Reports/sales-cube.rptdesign;1").toPath(), StandardCopyOption.REPLACE_EXISTING);
		String start = soap("__report=/Reports/sales-cube.rptdesign", "StartUp").body;
		return URLEncoder.encode(start.replaceFirst("(?s)^.*?TransientDocument>([^<]*)<.*$", "$1"), "UTF-8");
	}

	@Test
	public void theMetadataOfALabelIsItsTypeAndStyle() throws Exception {
		String doc = startSales();
		// The element id of "title" is read from the same stored file the server ran, so it
		// matches the id in the document.
		long label = new DesignEngine(new DesignConfig()).newSessionHandle(ULocale.ENGLISH)
				.openDesign(new File(repository, "Reports/sales-cube.rptdesign;1").getPath()).findElement("title").getID();
		WebappServer.Response r = operation(cookie, "__document=" + doc, "<Target><Id>" + label + "</Id></Target><Operator>GetMetadata</Operator>");
		assertEquals(r.body, 200, r.status);
		// The metadata is keyed by the element id as a JSON string.
		assertTrue(r.body, r.body.contains("Target>Metadata<") && r.body.contains("&quot;" + label + "&quot;:{"));
		assertTrue(r.body, r.body.contains("&quot;Type&quot;:&quot;LABEL&quot;") && r.body.contains("&quot;Style&quot;:{"));
		assertTrue(r.body, r.body.contains("bold"));
	}

	@Test
	public void theCubeOfACrossTabIsAResultSetWhoseExportHasTheMeasuresAsTheCubeAggregatesThem() throws Exception {
		String doc = startSales();
		// Asking for metadata of type ResultSet lists the result sets, the crosstab's cube marked
		// as one.
		WebappServer.Response r = soap("__document=" + doc, "GetMetadata", "Type", "ResultSet");
		assertEquals(r.body, 200, r.status);
		assertTrue(r.body, r.body.contains("&quot;name&quot;:&quot;salesCube&quot;,&quot;isCube&quot;:true"));
		assertTrue(r.body, r.body.contains("Region.REGION") && r.body.contains("ORDERS"));
		// The __iscube flag makes the export read the cube rather than a table's rows.
		WebappServer.Response csv = server.request("/iv?__operator=ExtractResultSet&__format=csv&__iscube=true"
				+ "&__resultsetname=salesCube&__document=" + doc, "GET", null, null, cookie);
		assertEquals(csv.body, 200, csv.status);
		// sums of the amounts and counts of the orders of each region
		assertTrue(csv.body, csv.body.contains("\"East\",\"15.0\",\"2.0\"") && csv.body.contains("\"West\",\"7.0\",\"1.0\""));
	}

	@Test
	public void aDashboardUsingTheDesignersThemeLibraryFindsIt() throws Exception {
		// The resource folder is the webapp's own folder, so includeLibrary can resolve the theme
		// library while the design is built here.
		SessionHandle session = new DesignEngine(new DesignConfig()).newSessionHandle(ULocale.ENGLISH);
		session.setResourceFolder(new File("src/main/webapp/WEB-INF/erni").getAbsolutePath());
		ReportDesignHandle design = session.createDesign();
		design.includeLibrary("ThemesReportItems3.rptlibrary", "ThemesReportItems");
		DashboardElementFactory factory = new DashboardElementFactory(design);
		factory.getDashboard().addTab(factory.newTab("themed"));
		// The design is saved with the dashboard extension and served through the dashboard
		// servlet rather than the viewer.
		FileOutputStream out = new FileOutputStream(new File(repository, "Reports/themed.dashboard;1"));
		design.serialize(out);
		out.close();
		// the model logs the library it cannot load
		final List<String> missing = new ArrayList<String>();
		Logger model = Logger.getLogger("org.eclipse.birt.report.model.core.LayoutModule");
		// The handler records the exception of each log record, or "null" when a record has none,
		// so the final check fails on any record from that logger.
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				missing.add(String.valueOf(record.getThrown()));
			}
			public void flush() {
			}
			public void close() {
			}
		};
		model.addHandler(handler);
		String body = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<GetDashboardUpdatedObjects xmlns=\"http://schemas.eclipse.org/birt\"><Operation><Operator>GetDashboard</Operator>"
				+ "</Operation></GetDashboardUpdatedObjects></soapenv:Body></soapenv:Envelope>";
		// The dashboard servlet expects the request-type and SOAPAction headers in addition to the
		// cookie.
		WebappServer.Response r = server.request("/dashboard?__design=/Reports/themed.dashboard", "POST",
				"text/xml; charset=utf-8", body.getBytes("UTF-8"), cookie, "request-type", "soap", "SOAPAction", "\"\"");
		// The handler is removed before the assertions so that a failed check does not leave it on
		// the logger.
		model.removeHandler(handler);
		assertEquals(r.body, 200, r.status);
		// The active tab is the only tab added, "themed".
		assertTrue(r.body, r.body.contains("activeTab&quot;:&quot;themed"));
		assertTrue(missing.toString(), missing.isEmpty());
	}

	@Test
	public void anUnknownDesignGivesTheError() throws Exception {
		WebappServer.Response r = soap("__report=/Reports/nothing.rptdesign", "StartUp");
		assertEquals(500, r.status);
		// The local repository reports a missing design with this text and status 500.
		assertTrue(r.body, r.body.contains("The file /Reports/nothing.rptdesign does not exist."));
		// without a portal session the viewer serves nothing
		assertEquals(401, server.request("/iv?__operator=ExtractResultSet&__report=/Reports/orders.rptdesign", "GET", null, null, null).status);
	}

	@Test
	public void viewerResourcesGetTheirCacheHeader() throws Exception {
		// no viewer resource is served yet: an OPTIONS request passes the filter and is answered
		HttpURLConnection con = (HttpURLConnection) new URL(server.url("/ivresource/viewer.js")).openConnection();
		con.setRequestMethod("OPTIONS");
		assertEquals(200, con.getResponseCode());
		assertEquals("no-cache", con.getHeaderField("Cache-Control"));
	}
}
