/*
 * Opens one BIRT design session for the class, builds each test's design in memory through
 * newDesign, and drives the viewer model classes over it. The filter test stores an advanced
 * filter, saves and reopens the design, converts the filter into condition lines and localized
 * values, then sets and clears design-time filters through the table's bound element. The metadata
 * test reads report items, data sets and parameters as JSON through a stubbed context, and follows
 * a dashboard gadget back to its table. The remaining tests set chart properties and view-time
 * filters, and read a table theme's styles from an included library.
 */
package com.obvivio.iv.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.model.impl.ChartWithAxesImpl;
import org.eclipse.birt.report.model.api.DesignConfig;
import org.eclipse.birt.report.model.api.DesignEngine;
import org.eclipse.birt.report.model.api.ElementFactory;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.FilterConditionHandle;
import org.eclipse.birt.report.model.api.LibraryHandle;
import org.eclipse.birt.report.model.api.OdaDataSetHandle;
import org.eclipse.birt.report.model.api.OdaDataSourceHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ReportItemThemeHandle;
import org.eclipse.birt.report.model.api.ScalarParameterHandle;
import org.eclipse.birt.report.model.api.SessionHandle;
import org.eclipse.birt.report.model.api.SharedStyleHandle;
import org.eclipse.birt.report.model.api.StructureFactory;
import org.eclipse.birt.report.model.api.TableHandle;
import org.eclipse.birt.report.model.api.elements.structures.ColumnHint;
import org.eclipse.birt.report.model.api.elements.structures.ComputedColumn;
import org.eclipse.birt.report.model.api.elements.structures.FilterCondition;
import org.eclipse.birt.report.model.api.elements.structures.OdaResultSetColumn;
import org.eclipse.birt.report.service.api.InputOptions;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.icu.util.ULocale;
import com.obvivio.iv.FilterExpressionParser.FilterExpressionParser;
import com.obvivio.iv.datatype.ConditionLineListConvertor;
import com.obvivio.iv.datatype.FilterConverter;
import com.obvivio.iv.datatype.TableBoundDataColumn;
import com.obvivio.birt.report.model.api.dashboard.DashboardElementFactory;
import com.obvivio.birt.report.model.api.dashboard.IDataViewHandle;
import com.obvivio.birt.report.model.api.dashboard.IGadgetItemHandle;
import com.obvivio.birt.report.model.api.dashboard.ISectionHandle;
import com.obvivio.birt.report.model.api.dashboard.ITabHandle;
import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.context.IVContext;
import com.obvivio.test.FakeServlet;
import com.obvivio.iv.dataservice.IIVReportDataService;
import com.obvivio.iv.metadata.impl.IVDesignMetadata;
import com.obvivio.iv.model.dashboard.IIVDataView;
import com.obvivio.iv.model.dashboard.IIVGadget;
import com.obvivio.iv.model.impl.IVDesign;
import com.obvivio.iv.model.impl.IVFilter;
import com.obvivio.iv.model.impl.chart.IVChart;
import com.obvivio.iv.model.impl.IVFilterCustomValue;
import com.obvivio.iv.model.impl.IVTheme;
import com.obvivio.schemas.ConditionLine;
import com.obvivio.schemas.Filter;
import com.obvivio.schemas.FilterClause;
import com.obvivio.schemas.FilterExpression;
import com.obvivio.schemas.Font;

/**
 * The viewer model on designs built with BIRT's model: filters, themes and metadata.
 */
public class ViewerModelTest {

	private static SessionHandle session;

	@BeforeClass
	public static void startDesignEngine() {
		// Every test shares this one SessionHandle but creates or opens its own design through it,
		// so no design state passes from one test to another.
		session = new DesignEngine(new DesignConfig()).newSessionHandle(ULocale.ENGLISH);
	}

	/** A design with a flat-file data set "orders" (CUSTOMER, AMOUNT), a parameter and a table on it. */
	private static ReportDesignHandle newDesign() throws Exception {
		ReportDesignHandle design = session.createDesign();
		ElementFactory factory = design.getElementFactory();
		// No file is configured on the flat-file source or data set; the tests only use the
		// design's structure.
		OdaDataSourceHandle source = factory.newOdaDataSource("files", "org.eclipse.datatools.connectivity.oda.flatfile");
		design.getDataSources().add(source);
		OdaDataSetHandle orders = factory.newOdaDataSet("orders", "org.eclipse.datatools.connectivity.oda.flatfile.dataSet");
		orders.setDataSource("files");
		design.getDataSets().add(orders);
		String[][] columns = { { "CUSTOMER", "string", "Customer" }, { "AMOUNT", "float", "Amount" } };
		TableHandle table = factory.newTableItem("orderTable", columns.length);
		table.setDataSet(orders);
		// Each column adds three structures. First, a result-set column with a 1-based position.
		// Second, a column hint giving its display name, Customer or Amount. Third, a table
		// binding with the same name and a dataSetRow expression. The metadata test later reads
		// back the display name Amount and the type float.
		for (int i = 0; i < columns.length; i++) {
			OdaResultSetColumn column = new OdaResultSetColumn();
			column.setColumnName(columns[i][0]);
			column.setDataType(columns[i][1]);
			column.setPosition(i + 1);
			orders.getPropertyHandle("resultSet").addItem(column);
			ColumnHint hint = StructureFactory.createColumnHint();
			hint.setProperty(ColumnHint.COLUMN_NAME_MEMBER, columns[i][0]);
			hint.setProperty(ColumnHint.DISPLAY_NAME_MEMBER, columns[i][2]);
			orders.getPropertyHandle("columnHints").addItem(hint);
			ComputedColumn binding = StructureFactory.createComputedColumn();
			binding.setName(columns[i][0]);
			binding.setExpression("dataSetRow[\"" + columns[i][0] + "\"]");
			binding.setDataType(columns[i][1]);
			table.addColumnBinding(binding, false);
		}
		design.getBody().add(table);
		// The metadata test reads this parameter back by its name, region, and its prompt, Region.
		ScalarParameterHandle region = factory.newScalarParameter("region");
		region.setDataType("string");
		region.setPromptText("Region");
		design.getParameters().add(region);
		return design;
	}

	@Test
	public void filterFromExpressionParsesBackToItsConditions() throws Exception {
		ReportDesignHandle design = newDesign();
		TableHandle table = (TableHandle) design.findElement("orderTable");
		// The filter handle is first added with the expression true, and setFilterConditionHandle
		// then writes the full condition into it.
		FilterConditionHandle handle = simpleFilter(table, "true");
		FilterCondition condition = new FilterCondition();
		// The expression reads AMOUNT > 100 AND NOT (CUSTOMER == 'Acme' OR CUSTOMER any of Bolt,
		// Cog). It is later split into three condition lines.
		condition.setExpr("row[\"AMOUNT\"] > 100 && !(row[\"CUSTOMER\"] == 'Acme' || BirtComp.anyOf(row[\"CUSTOMER\"], \"Bolt\", \"Cog\"))");
		condition.setOperator("is-true");
		condition.setFilterTarget("ResultSet");
		// Tags the condition with a gadget id, which is checked after reopening through
		// isCustomValueMatched.
		IVFilterCustomValue.set(condition, "gadget-1");
		new IVFilter(design, handle).setFilterConditionHandle(condition);

		// saved and reopened, the filter keeps its expression and custom value
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		// Serializing and reopening the design shows that the expression and the custom value
		// survive in the design text, not only in the in-memory handle.
		design.serialize(saved);
		design = session.openDesign("reopened.rptdesign", new ByteArrayInputStream(saved.toByteArray()));
		table = (TableHandle) design.findElement("orderTable");
		IVFilter filter = new IVFilter(design, table.filtersIterator().next());
		assertTrue(filter.isViewTimeAdvancedFilter());
		assertTrue(filter.isCustomValueMatched("gadget-1"));

		// The bindings map each column name to its row["..."] expression and type, so the
		// converter can name columns in the lines it builds.
		Map<String, TableBoundDataColumn> bindings = new HashMap<String, TableBoundDataColumn>();
		for (String[] b : new String[][] { { "CUSTOMER", "string" }, { "AMOUNT", "float" } }) {
			TableBoundDataColumn column = new TableBoundDataColumn();
			column.setName(b[0]);
			column.setExpression("row[\"" + b[0] + "\"]");
			column.setType(b[1]);
			bindings.put(b[0], column);
		}
		ConditionLine[] lines = ConditionLineListConvertor.from(filter, bindings, Locale.US, false).getConditionLine();
		assertEquals(3, lines.length);
		assertLine(lines[0], null, "AMOUNT", "gt", "100", false, false, false);
		assertLine(lines[1], "AND", "CUSTOMER", "eq", "\"Acme\"", true, true, false);
		assertLine(lines[2], "OR", "CUSTOMER", "in", null, false, false, true);
		assertArrayEquals(new String[] { "\"Bolt\"", "\"Cog\"" }, lines[2].getFilterOperand(0).getAnyOfLiteral());

		// Under the German locale, the float 1234.5 becomes 1.234,5, with a dot grouping thousands
		// and a comma before the decimals.
		ConditionLine localized = new FilterExpressionParser(Locale.GERMANY).convertToLocalizedForm(
				ConditionLineListConvertor.from(new IVFilter(design, simpleFilter(table, "row[\"AMOUNT\"] >= 1234.5")),
						bindings, Locale.GERMANY, false).getConditionLine(0), "float");
		assertEquals("1.234,5", localized.getValue1());
		// For the string type, the localized form drops the quotes, so "Acme" becomes Acme.
		assertEquals("Acme", new FilterExpressionParser(Locale.US).convertToLocalizedForm(lines[1], "string").getValue1());

		// a selector's values become the table's design-time filter on the column, replacing the last one
		IIVBoundElement bound = (IIVBoundElement) new IVDesign(design).getElementById(table.getID());
		// Two selections are applied in turn to CUSTOMER: first ["Acme"], then ["Bolt","Cog"]. The
		// second replaces the first, so the table ends with one in filter.
		for (String values : new String[] { "[\"Acme\"]", "[\"Bolt\",\"Cog\"]" }) {
			FilterClause clause = new FilterClause();
			clause.setFilterOp("in");
			clause.setOperand(new String[] { values });
			Filter selection = new Filter();
			selection.setExpression(new FilterExpression());
			selection.getExpression().setClause(clause);
			// The in clause's single operand is JSON array text; it becomes a filter condition on
			// row["CUSTOMER"] of type string.
			FilterCondition selected = FilterConverter.toFilterCondition(selection, "row[\"CUSTOMER\"]", "string", Locale.US, false);
			selected.setFilterTarget("DataSet");
			bound.setDesignTimeFilter(selected, "CUSTOMER");
		}
		List<String> operators = new ArrayList<String>();
		for (Iterator<?> it = table.filtersIterator(); it.hasNext();)
			operators.add(((FilterConditionHandle) it.next()).getOperator());
		// The two is-true filters are the advanced one and the simple one added for the German
		// check. They are followed by exactly one in filter, showing that the Acme selection was
		// replaced.
		assertEquals(Arrays.asList("is-true", "is-true", "in"), operators);
		// The filter at index 2 holds the two values from the last selection, Bolt and Cog.
		assertEquals(2, new IVFilter(design, table.getPropertyHandle("filter").getAt(2)).getValue1List().size());
		bound.clearDesignTimeFilter("CUSTOMER");
		// Clearing the CUSTOMER filter removes only the in filter and leaves both is-true filters.
		assertEquals(2, table.getListProperty("filter").size());
	}

	private static FilterConditionHandle simpleFilter(TableHandle table, String expression) throws Exception {
		FilterCondition condition = StructureFactory.createFilterCond();
		condition.setExpr(expression);
		condition.setOperator("is-true");
		return (FilterConditionHandle) table.getPropertyHandle("filter").addItem(condition);
	}

	private static void assertLine(ConditionLine line, String logicOp, String row, String operator, String value1,
			boolean not, boolean leftBracket, boolean rightBracket) {
		assertEquals(logicOp, line.getLogicOp());
		assertEquals(row, line.getRow());
		assertEquals(operator, line.getOperator());
		assertEquals(value1, line.getValue1());
		assertEquals(not, line.isHasNot());
		assertEquals(leftBracket, line.isHasLeftBracket());
		assertEquals(rightBracket, line.isHasRightBracket());
	}

	@Test
	public void designMetadataListsTablesColumnsDataSetsAndParameters() throws Exception {
		final ReportDesignHandle design = newDesign();
		// The label added after the table gives the body two children, counted below. Its id is
		// also used for the basic metadata at the end of the test.
		design.getBody().add(design.getElementFactory().newLabel("title"));
		// An anonymous IVContext over a fake servlet request returns the US locale and this
		// design. It returns null for the document name, data service, gadget id and resource
		// folder. The design is final so the overrides can capture it.
		IIVContext context = new IVContext(new FakeServlet().request, null) {
			public Locale getLocale() { return Locale.US; }
			public ReportDesignHandle getReportDesignHandle() { return design; }
			public String getReportDocumentName() { return null; }
			public InputOptions getReportServiceInputOptions() { return new InputOptions(); }
			public IIVReportDataService getReportDataService() { return null; }
			public boolean isDashboard() { return false; }
			public String getGadgetId() { return null; }
			public String getResourceFolder() { return null; }
		};
		IVDesign ivDesign = new IVDesign(design);
		IVDesignMetadata metadata = (IVDesignMetadata) ivDesign.getElementMetadata(context);

		JSONObject items = (JSONObject) metadata.getMetadata("ReportItems", false);
		long tableId = design.findElement("orderTable").getID();
		// Report items are keyed by a slash followed by the element id.
		JSONObject table = items.getJSONObject("elements").getJSONObject("/" + tableId);
		assertEquals("orderTable", table.getString("name"));
		assertEquals("TABLE", table.getString("type"));
		// The two children are the table and the title label.
		assertEquals(2, items.getJSONArray("children").size());

		// Columns come back in result-set order, so index 1 is AMOUNT with display name Amount and
		// type float.
		JSONObject dataSet = ((JSONObject) metadata.getMetadata("DataSets", false)).getJSONArray("dataSets").getJSONObject(0);
		assertEquals("orders", dataSet.getString("name"));
		JSONArray columns = dataSet.getJSONArray("columns");
		assertEquals("CUSTOMER", columns.getJSONObject(0).getString("name"));
		assertEquals("Amount", columns.getJSONObject(1).getString("displayName"));
		assertEquals("float", columns.getJSONObject(1).getString("dataType"));

		JSONObject parameter = ((JSONObject) metadata.getMetadata("Parameters", false)).getJSONArray("parameters").getJSONObject(0);
		assertEquals("region", parameter.getString("name"));
		assertEquals("Region", parameter.getString("displayName"));

		// a dashboard gadget showing the table leads to the table
		DashboardElementFactory dashboardFactory = new DashboardElementFactory(design);
		ITabHandle tab = dashboardFactory.newTab("overview");
		ISectionHandle section = dashboardFactory.newSection();
		IGadgetItemHandle gadget = dashboardFactory.newGadget("orders");
		IDataViewHandle view = dashboardFactory.newDataView();
		view.setProperty("internalReportLetRef", "orderTable");
		gadget.setContent(view);
		section.addGadget(gadget);
		tab.addSection(section);
		dashboardFactory.getDashboard().addTab(tab);
		// The single added tab is read back as the active one. The data view of its first gadget
		// resolves the name orderTable to the table's element id.
		IIVGadget ivGadget = ivDesign.getDashboard().getAllGadgets(ivDesign.getDashboard().getActiveTab()).get(0);
		assertEquals(tableId, ((IIVDataView) ivGadget.getGadgetContent()).getReportlet().getId());

		// Basic metadata is keyed by the element id as a string and gives the label's type as
		// LABEL.
		JSONObject basic = metadata.getBasicMetadatas(Collections.singleton(design.findElement("title").getID()));
		assertEquals("LABEL", basic.getJSONObject(String.valueOf(design.findElement("title").getID())).getString("Type"));
	}

	@Test
	public void chartModelAndViewTimeFiltersOfAChart() throws Exception {
		ReportDesignHandle design = newDesign();
		// The extended item gets a fresh chart-with-axes model as its chart.instance property,
		// which IVChart then reads and writes.
		ExtendedItemHandle item = design.getElementFactory().newExtendedItem("sales", "Chart");
		design.getBody().add(item);
		item.getReportItem().setProperty("chart.instance", ChartWithAxesImpl.create());
		IVChart chart = (IVChart) new IVDesign(design).getElementById(item.getID());
		chart.setTitle("Sales");
		chart.setOrientation(true);
		// After a resize with 3in and 4in and with the orientation set, the item's width is 4in,
		// the second value.
		chart.resize("3in", "4in");
		assertEquals("Sales", ((Chart) item.getReportItem().getProperty("chart.instance")).getTitle().getLabel().getCaption().getValue());
		assertTrue(chart.getOrientation());
		assertEquals("4in", item.getWidth().getStringValue());
		// The chart-with-axes model has one Y axis here.
		assertEquals(1, chart.getAxisY().length);

		// A top-n filter with value 5 on AMOUNT is stored as a view-time filter. It reads back as
		// a top/bottom filter and not as a simple one, and clearing all top/bottom filters empties
		// the list.
		FilterCondition top = StructureFactory.createFilterCond();
		top.setExpr("row[\"AMOUNT\"]");
		top.setOperator("top-n");
		top.setValue1("5");
		chart.setViewTimeFilter(top, "AMOUNT");
		assertEquals("top-n", chart.getViewTimeTopBottomFilter("AMOUNT").getOperator());
		assertEquals(null, chart.getViewTimeSimpleFilter("AMOUNT"));
		chart.clearAllViewTimeTopBottomFilters();
		assertTrue(chart.getViewTimeTopBottomFilters().isEmpty());
	}

	@Test
	public void tableThemeOfALibraryGivesTheTableStyles() throws Exception {
		// The library holds a theme of type Table with a bold red header style and a monospace
		// detail style. It is saved to a temporary file and included into the design under the
		// namespace themes.
		LibraryHandle library = session.createLibrary();
		ElementFactory factory = library.getElementFactory();
		ReportItemThemeHandle theme = factory.newReportItemTheme("plain");
		theme.setType("Table");
		SharedStyleHandle header = factory.newStyle(theme, "table-header");
		header.setFontWeight("bold");
		header.getColor().setStringValue("#FF0000");
		theme.getStyles().add(header);
		SharedStyleHandle detail = factory.newStyle(theme, "table-detail");
		detail.getFontFamilyHandle().setStringValue("monospace");
		theme.getStyles().add(detail);
		library.getThemes().add(theme);
		File file = File.createTempFile("themes", ".rptlibrary");
		// The temporary library file is deleted when the JVM exits.
		file.deleteOnExit();
		library.saveAs(file.getAbsolutePath());

		ReportDesignHandle design = newDesign();
		design.includeLibrary(file.getAbsolutePath(), "themes");
		// The styles map has style names as keys and Font values, holding bold, color and font
		// family.
		Map<?, ?> styles = new IVTheme(design).getStyles();
		Font headerFont = (Font) styles.get("table-header");
		assertTrue(headerFont.getBold());
		assertEquals("#FF0000", headerFont.getColor());
		assertEquals("monospace", ((Font) styles.get("table-detail")).getFamily());
	}
}
