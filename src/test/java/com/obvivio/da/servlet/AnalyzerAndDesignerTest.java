/*
 * Tests the data analyzer and the report designer back end over HTTP, through a WebappServer that
 * uses a temporary local repository and a shared report server. Setup writes versioned design,
 * template and data-mart files into the repository, starts the webapp, and logs in a workgroup
 * user whose cookie most requests carry. Requests are SOAP GetUpdatedObjects calls with an
 * Operator and name/value operands posted to /da or /erni, and the tests check the status and text
 * of each reply. One test logs in a separate enterprise session to open a design uploaded to the
 * report server.
 */
package com.obvivio.da.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvivio.schemas.ActuateSoapBindingStub;
import com.obvivio.test.PortalSession;
import com.obvivio.test.SharedStandIn;
import com.obvivio.test.WebappServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The data analyzer's start-up and the designer's back end over HTTP, on files of the local
 * repository (and on one of the report server in an enterprise session).
 */
public class AnalyzerAndDesignerTest {

	/**
	 * A script data set that yields two rows. Open sets n to 0. Fetch returns Ann with AMOUNT 10 *
	 * (0 + 1) = 10, then Bob with 20, and stops when n reaches 2.
	 */
	private static final String DATA_SET = "<script-data-set name=\"orders\"><list-property name=\"resultSetHints\">"
			+ "<structure><property name=\"position\">1</property><property name=\"name\">CUSTOMER</property><property name=\"dataType\">string</property></structure>"
			+ "<structure><property name=\"position\">2</property><property name=\"name\">AMOUNT</property><property name=\"dataType\">float</property></structure>"
			+ "</list-property><property name=\"dataSource\">src</property>"
			+ "<method name=\"open\"><![CDATA[n = 0; names = ['Ann', 'Bob'];]]></method>"
			+ "<method name=\"fetch\"><![CDATA[if (n >= names.length) return false; row['CUSTOMER'] = names[n]; row['AMOUNT'] = 10 * (n + 1); n++; return true;]]></method>"
			+ "</script-data-set>";

	/**
	 * A design whose cube has the Customer dimension and the AMOUNT measure over the orders data
	 * set. Its body table is bookmarked orderTable and shows the CUSTOMER column.
	 */
	private static final String SALES = "<report xmlns=\"http://www.eclipse.org/birt/2005/design\" version=\"3.2.23\">"
			+ "<data-sources><script-data-source name=\"src\"/></data-sources><data-sets>" + DATA_SET + "</data-sets>"
			+ "<cubes><tabular-cube name=\"salesCube\"><property name=\"dimensions\"><tabular-dimension name=\"Customer\">"
			+ "<property name=\"defaultHierarchy\">h</property><property name=\"hierarchies\"><tabular-hierarchy name=\"h\">"
			+ "<property name=\"levels\"><tabular-level name=\"CUSTOMER\"><property name=\"dataType\">string</property>"
			+ "<property name=\"columnName\">CUSTOMER</property></tabular-level></property></tabular-hierarchy></property>"
			+ "</tabular-dimension></property><property name=\"measureGroups\"><tabular-measure-group name=\"m\">"
			+ "<property name=\"measures\"><tabular-measure name=\"AMOUNT\"><expression name=\"measureExpression\">dataSetRow[\"AMOUNT\"]</expression>"
			+ "<property name=\"dataType\">float</property></tabular-measure></property></tabular-measure-group></property>"
			+ "<property name=\"dataSet\">orders</property></tabular-cube></cubes>"
			+ "<body><table name=\"orderTable\"><expression name=\"bookmark\">\"orderTable\"</expression>"
			+ "<property name=\"dataSet\">orders</property><list-property name=\"boundDataColumns\">"
			+ "<structure><property name=\"name\">CUSTOMER</property><expression name=\"expression\">dataSetRow[\"CUSTOMER\"]</expression><property name=\"dataType\">string</property></structure>"
			+ "</list-property><column/><detail><row><cell><data><property name=\"resultSetColumn\">CUSTOMER</property></data></cell></row></detail></table>"
			+ "</body></report>";

	/**
	 * A template holding a single table named list1, the element that the theme test targets.
	 */
	private static final String TEMPLATE = "<report xmlns=\"http://www.eclipse.org/birt/2005/design\" version=\"3.2.23\">"
			+ "<body><table name=\"list1\"><column/><detail><row><cell/></row></detail></table></body></report>";

	/**
	 * A data model whose categories property lists one category, Sales, with the CUSTOMER and
	 * AMOUNT columns of orders.
	 */
	private static final String MODEL = "<script-data-set name=\"salesModel\"><list-property name=\"userProperties\"><structure>"
			+ "<property name=\"name\">categories</property><property name=\"type\">string</property></structure></list-property>"
			+ "<property name=\"categories\">[{\"name\":\"Sales\",\"columns\":[{\"name\":\"CUSTOMER\",\"dataSet\":\"orders\"},"
			+ "{\"name\":\"AMOUNT\",\"dataSet\":\"orders\"}]}]</property><property name=\"dataSource\">src</property>"
			+ "</script-data-set>";

	/**
	 * A data mart holding the data set and the model, with no report body.
	 */
	private static final String DATA_MART = "<report xmlns=\"http://www.eclipse.org/birt/2005/design\" version=\"3.2.23\">"
			+ "<data-sources><script-data-source name=\"src\"/></data-sources><data-sets>" + DATA_SET + MODEL
			+ "</data-sets></report>";

	private static WebappServer server;
	private static String cookie;

	@BeforeClass
	public static void start() throws Exception {
		// A temporary file is created and deleted only to get a unique path, which mkdirs then
		// turns into the repository folder.
		File repository = File.createTempFile("repo", "");
		repository.delete();
		new File(repository, "Reports").mkdirs();
		// Repository files are stored with a ;version suffix, so each one is written as version 1.
		write(new File(repository, "Reports/sales.rptdesign;1"), SALES);
		write(new File(repository, "Reports/blank.rpttemplate;1"), TEMPLATE);
		write(new File(repository, "Reports/sales.datadesign;1"), DATA_MART);
		// The same sales design with the model added to its data sets.
		write(new File(repository, "Reports/model.rptdesign;1"), SALES.replace("</data-sets>", MODEL + "</data-sets>"));
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("SERVER_DEFAULT", "http://127.0.0.1:" + SharedStandIn.get().getPort());
		parameters.put("STANDALONE_REPOSITORY_PATH", repository.getPath());
		server = new WebappServer().start(parameters);
		// Logs in as a workgroup user, so the analyzer and designer read the local repository.
		cookie = PortalSession.login(server, "anna", "pw", "Workgroup");
	}

	private static void write(File file, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Sends the request with the shared workgroup session's cookie.
	 */
	private static WebappServer.Response soap(String path, String operator, String... operands) throws Exception {
		return soapAs(cookie, path, operator, operands);
	}

	private static WebappServer.Response soapAs(String session, String path, String operator, String... operands)
			throws Exception {
		StringBuilder ops = new StringBuilder();
		// Operands alternate name and value, and each pair becomes one Oprand element.
		for (int i = 0; i < operands.length; i += 2) {
			ops.append("<Oprand><Name>").append(operands[i]).append("</Name><Value>").append(operands[i + 1]).append("</Value></Oprand>");
		}
		String body = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<GetUpdatedObjects xmlns=\"" + ActuateSoapBindingStub.NAMESPACE + "\"><Operation><Operator>" + operator
				+ "</Operator>" + ops + "</Operation></GetUpdatedObjects></soapenv:Body></soapenv:Envelope>";
		return server.request(path, "POST", "text/xml; charset=utf-8", body.getBytes("UTF-8"), session);
	}

	@Test
	public void analyzerStartsOnADesignWithACube() throws Exception {
		WebappServer.Response r = soap("/da?__report=/Reports/sales.rptdesign", "StartUp", "standalone", "true");
		assertEquals(r.body, 200, r.status);
		assertTrue(r.body, r.body.contains("SetTransNo") && r.body.contains("DAViewer"));
		// Bob can only appear if the data set's fetch ran to its second row.
		assertTrue(r.body, r.body.contains("Bob") && r.body.contains("TransientDocument>"));
	}

	@Test
	public void analyzerStartsOnADesignOfTheReportServerInAnEnterpriseSession() throws Exception {
		// The design is uploaded to the report server as the administrator, since an enterprise
		// session reads from there rather than the local repository.
		PortalSession.upload(PortalSession.administrator("http://127.0.0.1:" + SharedStandIn.get().getPort()),
				"/Home/administrator/sales.rptdesign", SALES);
		String enterprise = PortalSession.login(server, "Administrator", "", "Enterprise");
		WebappServer.Response r = soapAs(enterprise, "/da?__report=/Home/administrator/sales.rptdesign", "StartUp");
		// The quote around isEnterprise comes back HTML-escaped in the body.
		assertTrue(r.body, r.status == 200 && r.body.contains("Bob") && r.body.contains("isEnterprise&quot;:true"));
		r = soapAs(enterprise, "/da?__report=/Home/administrator/none.rptdesign", "StartUp");
		assertTrue(r.body, r.status == 500 && r.body.contains("/Home/administrator/none.rptdesign was not found."));
	}

	@Test
	public void analyzerListsTheCategoryColumnsOfALinkedDataModel() throws Exception {
		WebappServer.Response r = soap("/da?__report=/Reports/model.rptdesign", "StartUp");
		assertEquals(r.body, 200, r.status);
		// (?s) lets . match line breaks, so the pattern checks the model, category and columns
		// appear in that order anywhere in the body.
		assertTrue(r.body, r.body.matches("(?s).*SetCategoryColumns.*salesModel.*Sales.*CUSTOMER.*AMOUNT.*"));
	}

	@Test
	public void aMissingBookmarkGivesTheError() throws Exception {
		// A bookmark that is not in the design fails with 500, while orderTable, bookmarked in
		// SALES, starts normally.
		WebappServer.Response r = soap("/da?__report=/Reports/sales.rptdesign", "StartUp", "bookmark", "nosuch");
		assertEquals(500, r.status);
		assertTrue(r.body, r.body.contains("The document has no element bookmarked nosuch."));
		r = soap("/da?__report=/Reports/sales.rptdesign", "StartUp", "bookmark", "orderTable");
		assertTrue(r.body, r.status == 200 && r.body.contains("Bob"));
	}

	@Test
	public void designerLoadsATemplateAndListsADataMartsFields() throws Exception {
		WebappServer.Response r = soap("/erni", "LoadTemplate", "TemplateName", "/Reports/blank.rpttemplate");
		assertTrue(r.body, r.status == 200 && r.body.contains("list1"));
		r = soap("/erni", "QueryDataMartFileMetadata", "DataMartFile", "/Reports/sales.datadesign");
		assertEquals(r.body, 200, r.status);
		assertTrue(r.body, r.body.contains("salesModel") && r.body.contains("CUSTOMER"));
		// AMOUNT must be followed somewhere by measure, since the cube defines it as a measure.
		assertTrue(r.body, r.body.matches("(?s).*AMOUNT.*measure.*"));
	}

	@Test
	public void aThemeFromALibraryAppliesToANewDesign() throws Exception {
		// The template is loaded again here instead of relying on another test, so list1 exists
		// for the theme to apply to.
		assertEquals(200, soap("/erni", "LoadTemplate", "TemplateName", "/Reports/blank.rpttemplate").status);
		WebappServer.Response r = soap("/erni", "ApplyTheme", "ElementName", "list1", "LibraryName", "ThemesReportItems",
				"ThemeName", "blueTable");
		assertEquals(r.body, 200, r.status);
		assertTrue(r.body, r.body.contains("ThemesReportItems3.blueTable"));
		r = soap("/erni", "GetReportItemThemes", "ThemeType", "Table");
		// Asking for table themes lists blueTable but not plainChart.
		assertTrue(r.body, r.status == 200 && r.body.contains("blueTable") && !r.body.contains("plainChart"));
		r = soap("/erni", "RemoveTheme");
		// An operator the back end doesn't know gives 500 and names the operator.
		assertTrue(r.body, r.status == 500 && r.body.contains("Unknown operator: RemoveTheme"));
	}
}
