/*
 * Answers a request for the values a dashboard selector should list, and returns them as JSON
 * inside a "Selector" update. prepareExecution reads the request operands into fields, resolves
 * the target design element to a selector, and throws if gadget generation has not finished or no
 * selector is found; doExecute then relies on that state, so it must run second. fetchResultSet
 * gathers filter conditions from subscribed filter gadgets, the selector's slicer and the search
 * string, then runs a cube or data set extraction. The group and cube paths fetch one list per
 * column setting and narrow each level by the selections of the levels before it; the checkbox
 * tree path runs one grouped query over all levels and nests the rows into a tree. The report data
 * service parses the extracted text into ResultSetData, which makeJsonResultSet or
 * makeCheckboxtreeJsonResultSet turns into JSON.
 */
package com.obvivio.iv.dataservice.actionhandler.selector;

import com.obvivio.birt.report.engine.api.ICubeQueryBuilder;
import com.obvivio.birt.report.engine.api.IQueryBuilder;
import com.obvivio.birt.report.engine.api.QueryBuilderFactory;
import com.obvivio.birt.report.model.api.dashboard.DashboardElementHandle;
import com.obvivio.birt.report.model.api.dashboard.ICheckBoxTreeDataSelectorGroupHandle;
import com.obvivio.birt.report.model.api.dashboard.IColumnSettingHandle;
import com.obvivio.birt.report.model.api.dashboard.IDataSelectorHandle;
import com.obvivio.birt.report.model.api.dashboard.IGadgetItemHandle;
import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.dataservice.actionhandler.AbstractDataServiceActionHandler;
import com.obvivio.iv.datatype.FormatConverter;
import com.obvivio.iv.datatype.JSExpressionUtil;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.model.IIVElement;
import com.obvivio.iv.model.IIVFilter;
import com.obvivio.iv.model.dashboard.IIVGadget;
import com.obvivio.iv.model.dashboard.IIVGadgetEvent;
import com.obvivio.iv.model.dashboard.IIVSelector;
import com.obvivio.iv.model.data.IIVCube;
import com.obvivio.iv.model.data.IIVDataSet;
import com.obvivio.iv.model.impl.dashboard.IVCheckBoxTreeDataSelector;
import com.obvivio.iv.model.impl.dashboard.IVGadget;
import com.obvivio.iv.model.impl.dashboard.IVGroupDataSelector;
import com.obvivio.iv.model.impl.dashboard.IVSelector;
import com.obvivio.iv.model.impl.dashboard.IVSliderDataSelector;
import com.obvivio.iv.resource.IVResources;
import com.obvivio.iv.soapengine.actionhandler.IActionHandler;
import com.obvivio.iv.utility.IVParameterAccessor;
import com.obvivio.iv.utility.JsonUtil;
import com.obvivio.reportapi.engine.FilterCondition;
import com.obvivio.reportapi.engine.SortCriteria;
import com.obvivio.schemas.Data;
import com.obvivio.schemas.GetUpdatedObjects;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.Operation;
import com.obvivio.schemas.ReportIdType;
import com.obvivio.schemas.ResultSetData;
import com.obvivio.schemas.ResultSetDataType;
import com.obvivio.schemas.ResultSetRow;
import com.obvivio.schemas.Update;
import com.obvivio.schemas.UpdateDataAction;
import com.ibm.icu.util.ULocale;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.eclipse.birt.core.data.DataTypeUtil;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.core.exception.CoreException;
import org.eclipse.birt.data.engine.api.IBaseExpression;
import org.eclipse.birt.data.engine.api.IDataQueryDefinition;
import org.eclipse.birt.data.engine.api.IFilterDefinition;
import org.eclipse.birt.data.engine.api.IScriptExpression;
import org.eclipse.birt.data.engine.api.querydefn.Binding;
import org.eclipse.birt.data.engine.api.querydefn.ConditionalExpression;
import org.eclipse.birt.data.engine.api.querydefn.FilterDefinition;
import org.eclipse.birt.data.engine.api.querydefn.GroupDefinition;
import org.eclipse.birt.data.engine.api.querydefn.QueryDefinition;
import org.eclipse.birt.data.engine.api.querydefn.ScriptExpression;
import org.eclipse.birt.data.engine.api.querydefn.ScriptExpressionUtil;
import org.eclipse.birt.data.engine.api.querydefn.SortDefinition;
import org.eclipse.birt.data.engine.olap.api.query.ICubeQueryDefinition;
import org.eclipse.birt.report.engine.api.InstanceID;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.Expression;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.elements.structures.FormatValue;
import org.eclipse.birt.report.service.api.InputOptions;
import org.eclipse.birt.report.service.api.ReportServiceException;

/**
 * Per-request handler: the fields below are filled by prepareExecution and read by the fetch
 * methods, so each instance serves one operation.
 */
public class IVFetchSelectorListsActionHandler extends
		AbstractDataServiceActionHandler {

	/**
	 * Maps request operator names to the numeric codes given to ConditionalExpression in
	 * createEngineFilterExpression; a name missing from this map makes that method return null
	 * instead of a filter.
	 */
	private static Map<String, Integer> ENGINE_OPERATORS_MAP = new HashMap<String, Integer>();
	/**
	 * The three fetch modes are picked from the "fetchMode" operand; both MINMAX modes make
	 * makeJsonResultSet return a single [min, max] row instead of the full list of values.
	 */
	private static final int FETCH_MODE_MINMAX_DOUBLE = 1;
	private static final int FETCH_MODE_MINMAX_DATE = 2;
	private static final int FETCH_MODE_NORMAL = 0;
	/**
	 * Textual operators used only on the extractResultSet path of createJSONDataForGroupSelector;
	 * is-null and is-not-null have no entry and are sent as "=" and "<>" there, while names such
	 * as not-like or is-false are left as they are.
	 */
	private static Map<String, String> JREM_OPERATORS_MAP;

	static {
		ENGINE_OPERATORS_MAP.put("like", 13); //$NON-NLS-1$
		ENGINE_OPERATORS_MAP.put("not-like", 20); //$NON-NLS-1$
		ENGINE_OPERATORS_MAP.put("eq", 1); //$NON-NLS-1$
		ENGINE_OPERATORS_MAP.put("ne", 2); //$NON-NLS-1$
		ENGINE_OPERATORS_MAP.put("le", 4); //$NON-NLS-1$
		ENGINE_OPERATORS_MAP.put("lt", 3); //$NON-NLS-1$
		ENGINE_OPERATORS_MAP.put("ge", 5); //$NON-NLS-1$
		ENGINE_OPERATORS_MAP.put("gt", 6); //$NON-NLS-1$
		ENGINE_OPERATORS_MAP.put("between", 7); //$NON-NLS-1$
		ENGINE_OPERATORS_MAP.put("not-between", 8); //$NON-NLS-1$
		ENGINE_OPERATORS_MAP.put("in", 22); //$NON-NLS-1$
		ENGINE_OPERATORS_MAP.put("not-in", 23); //$NON-NLS-1$
		ENGINE_OPERATORS_MAP.put("is-true", 11); //$NON-NLS-1$
		ENGINE_OPERATORS_MAP.put("is-false", 12); //$NON-NLS-1$
		ENGINE_OPERATORS_MAP.put("is-null", 9); //$NON-NLS-1$
		ENGINE_OPERATORS_MAP.put("is-not-null", 10); //$NON-NLS-1$

		JREM_OPERATORS_MAP = new HashMap<String, String>();
		JREM_OPERATORS_MAP.put("eq", "="); //$NON-NLS-1$ //$NON-NLS-2$
		JREM_OPERATORS_MAP.put("ne", "<>"); //$NON-NLS-1$ //$NON-NLS-2$
		JREM_OPERATORS_MAP.put("le", "<="); //$NON-NLS-1$ //$NON-NLS-2$
		JREM_OPERATORS_MAP.put("lt", "<"); //$NON-NLS-1$ //$NON-NLS-2$
		JREM_OPERATORS_MAP.put("ge", ">="); //$NON-NLS-1$ //$NON-NLS-2$
		JREM_OPERATORS_MAP.put("gt", ">"); //$NON-NLS-1$ //$NON-NLS-2$
		JREM_OPERATORS_MAP.put("between", "BETWEEN"); //$NON-NLS-1$ //$NON-NLS-2$
		JREM_OPERATORS_MAP.put("not-between", //$NON-NLS-1$
				"NOT BETWEEN"); //$NON-NLS-1$
		JREM_OPERATORS_MAP.put("in", "IN"); //$NON-NLS-1$ //$NON-NLS-2$
		JREM_OPERATORS_MAP.put("not-in", "NOT IN"); //$NON-NLS-1$ //$NON-NLS-2$
		JREM_OPERATORS_MAP.put("is-true", "TRUE"); //$NON-NLS-1$ //$NON-NLS-2$
		JREM_OPERATORS_MAP.put("like", "LIKE"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected ReportDesignHandle reportDesignHandle;
	/**
	 * Numeric id of the target element, taken from the operation target in prepareExecution; it
	 * stays 0 when the target type is not Selector or the id cannot be parsed.
	 */
	protected long designId;
	/**
	 * Non-null once prepareExecution returns; most fetch and JSON methods test this field's
	 * runtime type rather than the selector passed to them.
	 */
	protected IIVSelector ivSelector;
	/**
	 * When non-null, createFilters adds a search filter on the binding chosen by
	 * searchColumnIndex.
	 */
	protected String searchFilter;
	protected String searchColumnIndex;
	protected String fetchColumn;
	protected String fetchDisplayColumn;
	protected String selectedValue;
	protected String selectedColumn;
	/**
	 * One of the FETCH_MODE_* values, set in prepareExecution and read by
	 * createJSONDataForGroupSelector and makeJsonResultSet.
	 */
	protected int fetchMode;

	public IVFetchSelectorListsActionHandler(IIVContext context,
			Operation operation, GetUpdatedObjects updatedObjects,
			GetUpdatedObjectsResponse getUpdatedObjectsResponse) {
		super(context, operation, updatedObjects, getUpdatedObjectsResponse);
	}

	/**
	 * Cube variant: each condition becomes one builder filter whose expression is built with
	 * cubeQuery true, so a condition with no expression is written against data["column"].
	 */
	private void addFilters(ICubeQueryBuilder cubeQueryBuilder,
			Set<FilterCondition> conditions) {
		for (FilterCondition condition : conditions) {
			if (condition.getExpression() != null
					&& condition.getExpression().startsWith("measure[")) { //$NON-NLS-1$
				// measure expressions are added without a level name
				cubeQueryBuilder.addFilter(null, null, null,
						createEngineFilterExpression(condition, true));
			} else {
				// Non-measure filters are attached to the level named by the column, with '/'
				// turned into '.', e.g. "Geo/Country" becomes "Geo.Country".
				cubeQueryBuilder.addFilter(
						extractLevelName(condition.getColumnName()), null,
						null, createEngineFilterExpression(condition, true));
			}
		}
	}

	/**
	 * Data set variant: every condition is wrapped in a FilterDefinition, and the whole array
	 * replaces the builder's filters in one setFilters call.
	 */
	private void addFilters(IQueryBuilder queryBuilder,
			Set<FilterCondition> conditions) {
		List<IFilterDefinition> filters = new ArrayList<IFilterDefinition>(
				conditions.size());
		for (FilterCondition condition : conditions) {
			filters.add(new FilterDefinition(createEngineFilterExpression(
					condition, false)));
		}
		queryBuilder.setFilters(filters.toArray(new IFilterDefinition[0]));
	}

	/**
	 * Sorts each level by its own level expression; the direction is 0 for exactly "ASC" and 1 for
	 * anything else, so the "DES" written by createSortCriteria becomes 1.
	 */
	private void addLevelSorts(ICubeQueryBuilder cubeQueryBuilder,
			Set<SortCriteria> criterias) {
		for (SortCriteria criteria : criterias) {
			String columnName = criteria.getColumnName();
			cubeQueryBuilder
					.addSort(
							extractLevelName(columnName),
							null,
							null,
							new ScriptExpression(
									JSExpressionUtil
											.getLevelExpression(columnName)),
							"ASC".equals(criteria.getSortDirection()) ? 0 : 1, 2, null); //$NON-NLS-1$
		}
	}

	public boolean allowRemoteExecution() {
		return true;
	}

	/**
	 * Returns [valueName] when displayName is null, otherwise [valueName, displayName]; the same
	 * list is used to name the extracted columns and to parse them back.
	 */
	private Collection<String> createColumnList(String valueName,
			String displayName) {
		Collection<String> columnList = new ArrayList<String>();
		columnList.add(valueName);
		if (displayName != null)
			columnList.add(displayName);

		return columnList;
	}

	/**
	 * Builds the engine condition for one FilterCondition: the operator code comes from
	 * ENGINE_OPERATORS_MAP, the column side from the condition's expression or a row reference
	 * built from its column name, and the operands as constant expressions.
	 */
	private IBaseExpression createEngineFilterExpression(
			FilterCondition condition, boolean cubeQuery) {
		IBaseExpression result = null;
		Integer engineOperator = ENGINE_OPERATORS_MAP.get(condition
				.getOperation());
		// Operators not in ENGINE_OPERATORS_MAP give a null expression rather than an exception.
		if (engineOperator == null) {
			return result;
		}

		String columnExpression = condition.getExpression();
		// Without an explicit expression the column is referenced by name, e.g. column Country
		// gives dataSetRow["Country"] for a data set or data["Country"] for a cube, quoted by
		// quoteString.
		if (columnExpression == null) {
			if (cubeQuery)
				columnExpression = "data[" //$NON-NLS-1$
						+ quoteString(condition.getColumnName()) + "]"; //$NON-NLS-1$
			else
				columnExpression = "dataSetRow[" //$NON-NLS-1$
						+ quoteString(condition.getColumnName()) + "]"; //$NON-NLS-1$
		}

		// 22 and 23 are the engine's "in" and "not-in" operators
		if (engineOperator.intValue() == 22
				|| engineOperator.intValue() == 23) {
			// operand3 must be set for in and not-in conditions, since the loop below iterates it
			// directly.
			String[] operands = condition.getOperand3();
			List<IScriptExpression> values = new ArrayList<IScriptExpression>();
			for (String operand : operands) {
				// An operand holding a comma after its first character is split into separate
				// values, so the operands "A,B" and "C" become the three constants A, B and C; an
				// operand starting with a comma is kept whole.
				if (operand != null && operand.indexOf(",") > 0) //$NON-NLS-1$
				{
					for (String op : operand.split(",")) //$NON-NLS-1$
						values.add(ScriptExpressionUtil
								.createConstantExpression(operand == null
										&& cubeQuery ? "" : op)); //$NON-NLS-1$
				} else
					values.add(ScriptExpressionUtil
							.createConstantExpression(operand == null
									&& cubeQuery ? "" : operand)); //$NON-NLS-1$
			}
			result = new ConditionalExpression(ScriptExpressionUtil
					.createJavaScriptExpression(columnExpression),
					engineOperator.intValue(), values);
		} else {
			// Binary and unary operators use operand1 and the optional operand2, both trimmed,
			// e.g. " 10 " becomes "10"; a null operand1 becomes "" only for cube queries.
			String op1 = condition.getOperand1();
			if (op1 == null && cubeQuery)
				op1 = ""; //$NON-NLS-1$

			if (op1 != null)
				op1 = op1.trim();

			IScriptExpression op2 = null;
			String operand2 = condition.getOperand2();
			if (operand2 != null)
				op2 = ScriptExpressionUtil.createConstantExpression(operand2
						.trim());

			result = new ConditionalExpression(ScriptExpressionUtil
					.createJavaScriptExpression(columnExpression),
					engineOperator.intValue(),
					ScriptExpressionUtil.createConstantExpression(op1), op2);
		}
		return result;
	}

	/**
	 * Turns raw selected values into a FilterCondition; the expression is set only when one is
	 * given, so otherwise createEngineFilterExpression derives it from the column name.
	 */
	private FilterCondition createFilterCondition(String[] operands,
			String columnName, String columnExpression, String operator) {
		FilterCondition condition = new FilterCondition();
		if (columnExpression != null) {
			condition.setExpression(columnExpression);
			condition.setColumnName(columnName);
		} else
			condition.setColumnName(columnName);

		condition.setOperation(operator);
		if ("in".equals(operator) //$NON-NLS-1$
				|| "not-in".equals(operator)) { //$NON-NLS-1$
			String[] operandList = new String[operands.length];
			for (int i = 0; i < operands.length; i++) {
				// For in and not-in, the literal text "null" in quotes stands for a real null
				// value, so ["a", "\"null\""] becomes ["a", null].
				operandList[i] = operands[i] != null ? "\"null\"" //$NON-NLS-1$
						.equals(operands[i]) ? null : operands[i] : null;
			}
			condition.setOperand3(operandList);
		} else if ("between".equals(operator) //$NON-NLS-1$
				|| "not-between".equals(operator)) { //$NON-NLS-1$
			// between and not-between need at least two operands and use the first two as bounds;
			// every other operator uses only the first and gets an empty operand2.
			condition.setOperand1(operands[0]);
			condition.setOperand2(operands[1]);
		} else {
			condition.setOperand1(operands[0]);
			condition.setOperand2(""); //$NON-NLS-1$
		}
		return condition;
	}

	/**
	 * Adds the tree selector's combined filter expression as an is-true condition, followed by
	 * that selector's slicer filters; when the expression is null or empty, neither is added.
	 */
	private void createTreeSelectorFilterCondition(
			IVCheckBoxTreeDataSelector treeSelector,
			Set<FilterCondition> result) throws IVExecutionException {
		String expression = treeSelector.createTreeSelectorFilterExpression();
		if (expression == null || expression.length() == 0)
			return;

		FilterCondition condition = new FilterCondition();
		condition.setExpression(expression);
		condition.setOperation("is-true"); //$NON-NLS-1$
		condition.setScriptId("constant"); //$NON-NLS-1$
		result.add(condition);
		result.addAll(createSlicerFilter(treeSelector));
	}

	/**
	 * Combines, in this order, conditions from gadgets that filter this one, the selector's own
	 * slicer and the optional search filter, all into one set.
	 */
	private Set<FilterCondition> createFilters(IIVSelector selector)
			throws IVExecutionException {
		Set<FilterCondition> result = getFilterPrecedingValues(selector
				.getGadget());

		result.addAll(createSlicerFilter(selector));

		if (searchFilter != null) {
			int columnIndex = 0;
			// An absent or empty searchColumnIndex means the first binding; a non-numeric value
			// makes Integer.parseInt throw NumberFormatException.
			if (searchColumnIndex != null
					&& !"".equalsIgnoreCase(searchColumnIndex)) { //$NON-NLS-1$
				columnIndex = Integer.parseInt(searchColumnIndex);
			}
			// The search column is element 1 of the chosen binding row, e.g. index 2 reads
			// getBindings()[2][1].
			String columnName = selector.getBindings()[columnIndex][1];
			boolean flag = selector.isCubeBased();
			FormatValue formater = FormatConverter.to(selector
					.getDisplayFormat());
			// Group selectors replace the selector-wide display format with the format of the
			// searched column's setting, resolved for the context locale, so the search matches
			// the text as it is shown.
			if (selector instanceof IVGroupDataSelector) {
				IVGroupDataSelector groupSelector = (IVGroupDataSelector) selector;
				IColumnSettingHandle columnSetting = groupSelector
						.getColumnSetting(columnName);
				formater = FormatConverter
						.to(groupSelector.getFormat(columnSetting,
								ULocale.forLocale(context.getLocale())));
			}
			String pattern = formater == null ? null : formater.getPattern();
			result.add(createSearchFilter(columnName, flag, searchFilter,
					pattern));
		}
		return result;
	}

	/**
	 * Starts from the superclass options built with the search pattern and the selector's list
	 * limit, then tags them with the gadget name and the cube or data set name passed as target.
	 */
	private InputOptions createInputOptions(String target, String searchPattern) {
		InputOptions options = super.createInputOptions(searchPattern,
				ivSelector.getListLimit());
		options.setOption(
				"BIRTDashboardGadget", //$NON-NLS-1$
				ivSelector.getGadget()
						.getName());
		options.setOption("isFromDataObject", //$NON-NLS-1$
				Boolean.TRUE);
		options.setOption("DataObject", //$NON-NLS-1$
				target);
		return options;
	}

	/**
	 * Builds one search pattern per tree level, keyed by the display binding name used in the tree
	 * query, e.g. display column City gives the key "City-display".
	 */
	private InputOptions createInputOptionsForTreeSelector(String target,
			IVCheckBoxTreeDataSelector treeSelector,
			List<IColumnSettingHandle> columnSettingHandles)
			throws IVExecutionException {
		Map<String, String> searchPatterns = new HashMap<String, String>();
		for (int i = 0; i < columnSettingHandles.size(); i++) {
			IColumnSettingHandle handle = columnSettingHandles.get(i);
			String valueColumn = handle.getValueColumn();
			String displayColumn = handle.getDisplayColumn();
			searchPatterns.put(displayColumn + "-display", //$NON-NLS-1$
					getDisplayPattern(treeSelector, valueColumn));
		}
		InputOptions options = super.createInputOptionsForTree(searchPatterns,
				ivSelector.getListLimit(), columnSettingHandles.size());
		options.setOption(
				"BIRTDashboardGadget", //$NON-NLS-1$
				ivSelector.getGadget()
						.getName());
		options.setOption("isFromDataObject", //$NON-NLS-1$
				Boolean.TRUE);
		options.setOption("DataObject", //$NON-NLS-1$
				target);
		return options;
	}

	/**
	 * Converts the selector's slicer filters into conditions; null values in the slicer list are
	 * not expected here, and a null slicer list gives an empty result.
	 */
	private List<FilterCondition> createSlicerFilter(IIVSelector selector) {
		List<FilterCondition> result = new ArrayList<FilterCondition>();
		List<IIVFilter> slicer = selector.getSlicer();
		if (slicer != null) {
			for (IIVFilter filter : slicer) {
				FilterCondition cond = new FilterCondition();
				cond.setExpression(filter.getExpression());
				cond.setOperation(filter.getOperator());
				// For in and not-in, each value expression is turned into text, with the quoted
				// word null mapped to a real null; when getValue1List is null, operand3 is left
				// unset.
				if ("in".equals(cond.getOperation()) //$NON-NLS-1$
						|| "not-in".equals(cond //$NON-NLS-1$
								.getOperation())) {
					if (filter.getValue1List() != null) {
						List<Expression> exs = filter.getValue1List();
						String[] s = new String[exs.size()];
						int i = 0;
						for (Expression ex : exs) {
							s[i] = ex.toString();
							s[i] = s[i] != null ? "\"null\"".equals(s[i]) ? null //$NON-NLS-1$
									: s[i]
									: null;
							i++;
						}
						cond.setOperand3(s);
					}
				} else {
					cond.setOperand1(filter.getValue1());
					cond.setOperand2(filter.getValue2());
				}
				// Every slicer condition is marked with the "constant" script id, as are the other
				// conditions built in this handler.
				cond.setScriptId("constant"); //$NON-NLS-1$
				result.add(cond);
			}
		}
		return result;
	}

	/**
	 * Only the exact lowercase "desc" gives "DES"; any other value, including "DESC" or null,
	 * gives "ASC".
	 */
	private SortCriteria createSortCriteria(String columnName,
			String sortDirection) {
		SortCriteria result = new SortCriteria();
		result.setColumnName(columnName);
		String direction = "ASC"; //$NON-NLS-1$
		if ("desc".equals(sortDirection)) { //$NON-NLS-1$
			direction = "DES"; //$NON-NLS-1$
		}
		result.setSortDirection(direction);
		return result;
	}

	/**
	 * Sorts on the binding's expression, with direction 1 for "desc" and 0 otherwise.
	 */
	private SortDefinition createSortDefinition(String columnName,
			String sortDirection) {
		SortDefinition result = new SortDefinition();
		result.setExpression(JSExpressionUtil
				.bindingName2Expression(columnName));
		int direction = 0;
		if ("desc".equals(sortDirection)) { //$NON-NLS-1$
			direction = 1;
		}
		result.setSortDirection(direction);
		return result;
	}

	/**
	 * Puts the fetched JSON under the "selectorData" key and appends it to the response as a
	 * "Selector" update with action None; a JSONException is rethrown as an execution exception.
	 */
	protected IActionHandler doExecute() throws IVExecutionException {
		Data data = new Data();
		JSON json;

		try {
			json = fetchResultSet(ivSelector);
			JSONObject dataObject = new JSONObject();
			dataObject.put("selectorData", json); //$NON-NLS-1$
			data.setJson(dataObject.toString());
		} catch (JSONException e) {
			throw createExecutionException(e);
		}

		Update update = createUpdateData("Selector", UpdateDataAction.None, //$NON-NLS-1$
				data);
		appendUpdate(response, update);
		return null;
	}

	/**
	 * Turns a binding path into a level name by replacing every '/' with '.'; null is returned
	 * unchanged.
	 */
	private String extractLevelName(String bindingName) {
		return (bindingName != null) ? bindingName.replace('/', '.')
				: bindingName;
	}

	/**
	 * Only group selectors produce data here; for any other selector the result is an empty array.
	 * Each column setting that is fetched is stored at its own index i, so skipped levels leave
	 * gaps in the array.
	 */
	private JSON fetchCubeData(IIVSelector selector, Set<FilterCondition> filters)
			throws IVExecutionException {

		JSONArray selectorCubeData = new JSONArray();
		JSON selectorSetData = null;

		IIVCube cube = selector.getCube();

		if (ivSelector instanceof IVGroupDataSelector) {
			IVGroupDataSelector groupSelector = (IVGroupDataSelector) ivSelector;
			List<IColumnSettingHandle> columnSettings = groupSelector
					.getAllColumnSettings();
			for (int i = 0; i < columnSettings.size(); i++) {
				IColumnSettingHandle handle = columnSettings.get(i);
				// A level other than the first is skipped when the level before it has no
				// selection; with three levels and a selection only on level 0, levels 0 and 1 are
				// fetched and level 2 is skipped.
				if (i != 0
						&& (columnSettings.get(i) == null
								|| columnSettings.get(i - 1)
										.getSelectedValues() == null || columnSettings
								.get(i - 1).getSelectedValues().size() <= 0))
					continue;

				String valueColumn = handle.getValueColumn();
				String displayColumn = handle.getDisplayColumn();

				String valueName = extractLevelName(valueColumn);
				String displayName = extractLevelName(displayColumn);

				Collection<String> columns = createColumnList(valueName,
						displayName);

				String sortDirection = groupSelector.getColumnSetting(
						valueColumn).getSortDirection();
				Set<SortCriteria> criteria = null;
				if (sortDirection != null) {
					criteria = new HashSet<SortCriteria>();
					criteria.add(createSortCriteria(valueColumn,
							sortDirection));
				} else {
					criteria = Collections.emptySet();
				}
				ByteArrayOutputStream output = null;

				String pattern = getDisplayPattern(
						(IVGroupDataSelector) selector, valueColumn);
				// Each level gets a new set so the cascade filters added below do not build up
				// across levels; the condition objects in it are still the ones in filters.
				Set<FilterCondition> filters4Locale = copyfilters(filters);
				// Adds one "in" filter for each earlier level, walking down from i-1 to 0; for
				// level 2 that means filters on the selections of levels 1 and 0.
				if (i > 0) {
					int columnSettingsListSize = i;
					do {
						List<String> filterList = ((IVGroupDataSelector) selector)
								.processCommanInSelectedValues(
										columnSettings.get(columnSettingsListSize - 1),
										null);
						String[] operands = new String[filterList.size()];

						for (int fi = 0; fi < filterList.size(); fi++) {
							String od = filterList.get(fi);
							// A quoted "null" selection is sent as a real null operand.
							operands[fi] = od != null ? "\"null\"" //$NON-NLS-1$
									.equals(od) ? null : od : null;
						}
						filters4Locale.add(createSelectionColumnFilter(
								columnSettings.get(columnSettingsListSize - 1).getValueColumn(),
								true, operands, null));
						columnSettingsListSize--;
					} while (columnSettingsListSize > 0);
				}
				InputOptions options = createInputOptions(cube.getName(),
						pattern);

				ICubeQueryDefinition queryDefinition = null;
				try {
					// Builds a cube query selecting the value and display levels, with the
					// combined filters and the optional sort; a BirtException from building is
					// wrapped.
					ICubeQueryBuilder builder = QueryBuilderFactory
							.getInstance().createCubeQueryBuilder(
									cube.getCubeHandle());
					builder.setSelectColumns(columns.toArray(new String[0]));
					addFilters(builder, filters4Locale);
					addLevelSorts(builder, criteria);
					queryDefinition = builder.build();
				} catch (BirtException e) {
					throw new IVExecutionException(e);
				}
				String fileName = context.getTransientDocName();
				output = new ByteArrayOutputStream();
				try {
					// When the builder returns no query definition, the plain extraction call gets
					// the raw columns, filters and sort criteria instead.
					if (queryDefinition != null) {
						context.getReportService()
								.extractCubeResultSetByQueryDefinition(
										fileName,
										cube.getName(),
										queryDefinition,
										options,
										output,
										columns.toArray(new String[0]));
					} else {
						context.getReportService().extractCubeResultSet(
								fileName, cube.getName(), columns, filters4Locale,
								criteria, options, output);
					}
					// The extracted output is read as UTF-8, which every Java runtime supports, so
					// the catch below is not reached in practice.
					ResultSetData data = context.getReportDataService()
							.getResultSetData(output.toString("UTF-8"), //$NON-NLS-1$
									columns, false);
					// Passes the raw value column but the level-form display name;
					// makeJsonResultSet matches both forms against the extracted column names.
					selectorSetData = makeJsonResultSet(data, valueColumn,
							displayName, handle);
					selectorCubeData.element(i, selectorSetData);
				} catch (UnsupportedEncodingException e) {
					// ignored
				} catch (ReportServiceException e) {
					throw new IVExecutionException(e);
				}
			}
		}
		return selectorCubeData;
	}

	/**
	 * The checkbox tree test must come first, because IVCheckBoxTreeDataSelector is also accepted
	 * wherever an IVGroupDataSelector is, and would otherwise take the group path; other selector
	 * types give an empty array.
	 */
	private JSON fetchDataSetData(IIVSelector selector,
			Set<FilterCondition> filters) throws JSONException,
			IVExecutionException {
		JSON selectorSetData = new JSONArray();
		if (this.ivSelector instanceof IVCheckBoxTreeDataSelector) {
			selectorSetData = createJSONDataForCheckboxTreeGroupDataSelector(
					selector, filters);
		} else if (this.ivSelector instanceof IVGroupDataSelector) {
			selectorSetData = createJSONDataForGroupSelector(selector, filters);
		}
		return selectorSetData;
	}

	/**
	 * Tree path: for each level reached, runs one summary query that binds and groups every level,
	 * turns the result into a nested tree, and stores it at index i.
	 */
	private JSONArray createJSONDataForCheckboxTreeGroupDataSelector(
			IIVSelector selector, Set<FilterCondition> filters)
			throws JSONException, IVExecutionException {
		JSONArray selectorSetData = new JSONArray();
		IIVDataSet dataSet = selector.getDataSet();
		String fileName = context.getTransientDocName();
		ByteArrayOutputStream output = null;
		JSON selectorTreeData = null;
		QueryDefinition queryDefinition = null;
		boolean preview = false;

		IVCheckBoxTreeDataSelector checkBoxTreeSelector = (IVCheckBoxTreeDataSelector) this.ivSelector;
		List<IColumnSettingHandle> columnSettings = checkBoxTreeSelector
				.getAllColumnSettings();
		ICheckBoxTreeDataSelectorGroupHandle selectorHandle = (ICheckBoxTreeDataSelectorGroupHandle) checkBoxTreeSelector
				.getSelectorHandle();

		int columnSettingsListSize = columnSettings.size();
		for (int i = 0; i < columnSettings.size(); i++) {
			IColumnSettingHandle handle = columnSettings.get(i);
			// The loop stops at the first level whose predecessor has no selection, so later
			// levels are not fetched at all.
			if (i != 0
					&& (columnSettings.get(i) == null
							|| columnSettings.get(i - 1).getSelectedValues() == null || columnSettings
							.get(i - 1).getSelectedValues().size() <= 0))
				break;

			String valueColumn = handle.getValueColumn();
			String displayColumn = handle.getDisplayColumn();

			String valueName = JSExpressionUtil
					.repaceLastSeparator(valueColumn);
			String displayName = JSExpressionUtil
					.repaceLastSeparator(valueColumn);

			String sortDirection = checkBoxTreeSelector.getColumnSetting(
					valueColumn).getSortDirection();
			String pattern = getDisplayPattern(checkBoxTreeSelector,
					valueColumn);
			Set<FilterCondition> filters4Locale = copyfilters(filters);
			output = new ByteArrayOutputStream();
			// The options carry one display search pattern per level, built from all column
			// settings.
			InputOptions options = createInputOptionsForTreeSelector(
					dataSet.getName(), checkBoxTreeSelector, columnSettings);

			try {
				IQueryBuilder builder = QueryBuilderFactory.getInstance()
						.createQueryBuilder(dataSet.getDataSetHandle());
				addFilters(builder, filters4Locale);
				queryDefinition = builder.build();
				// Bindings made by the builder are removed, so the query exposes only the "-value"
				// and "-display" bindings added below.
				if (queryDefinition.getBindings() != null) {
					queryDefinition.getBindings().clear();
				}
				String[] valueNames = new String[columnSettingsListSize];
				String[] displayNames = new String[columnSettingsListSize];

				Collection<String> columns = new ArrayList<String>();
				// Adds two bindings per level and one group keyed on its value binding, in level
				// order; e.g. levels Country and City give the columns Country-value,
				// Country-display, City-value and City-display, grouped by Country-value and then
				// City-value.
				for (int si = 0; si < columnSettingsListSize; si++) {
					valueColumn = columnSettings.get(si).getValueColumn();
					valueNames[si] = valueColumn;
					displayColumn = columnSettings.get(si)
							.getDisplayColumn();
					displayNames[si] = displayColumn;
					String valueExpression = JSExpressionUtil
							.dataField2Expression(valueColumn);
					Binding bva = new Binding(valueColumn + "-value", //$NON-NLS-1$
							new ScriptExpression(valueExpression));
					String displayExpression = JSExpressionUtil
							.dataField2Expression(displayColumn);
					Binding bda = new Binding(displayColumn + "-display", //$NON-NLS-1$
							new ScriptExpression(displayExpression));

					columns.add(valueColumn + "-value"); //$NON-NLS-1$
					columns.add(displayColumn + "-display"); //$NON-NLS-1$

					queryDefinition.addBinding(bva);
					queryDefinition.addBinding(bda);
					sortDirection = columnSettings.get(si)
							.getSortDirection();
					GroupDefinition group = new GroupDefinition(valueColumn + "-value"); //$NON-NLS-1$
					group.setKeyExpression(new ScriptExpression(
							JSExpressionUtil.bindingName2Expression(
									valueColumn + "-value", false))); //$NON-NLS-1$
					// A group is sorted only when its column setting has a sort direction;
					// otherwise its order is left to the engine.
					if (sortDirection != null) {
						group.addSort(createSortDefinition(valueColumn
								+ "-value", sortDirection)); //$NON-NLS-1$
					}
					if (group != null)
						queryDefinition.addGroup(group);
					queryDefinition.setIsSummaryQuery(true);
				}
				context.getReportService()
						.extractResultSetByQueryDefinition(fileName,
								dataSet.getName(), queryDefinition,
								options, output);
				int currentIndex = -1;
				ResultSetData data = context
						.getReportDataService()
						.getCheckboxtreeResultSetData(
								output.toString("UTF-8"), columns, preview, currentIndex); //$NON-NLS-1$
				// The whole tree built from this query is stored at index i of the result.
				selectorTreeData = makeCheckboxtreeJsonResultSet(data,
						valueNames, displayNames, handle,
						columnSettingsListSize);
				selectorSetData.add(i, selectorTreeData);
			} catch (ReportServiceException e) {
				throw new IVExecutionException(e);
			} catch (BirtException e) {
				throw new IVExecutionException(e);
			} catch (UnsupportedEncodingException e) {
				// ignored
			}
		}
		return selectorSetData;
	}

	/**
	 * Group path over a data set: fetches one value list per column setting, narrowing each level
	 * by the earlier levels' selections, and stores each list at its level index.
	 */
	private JSONArray createJSONDataForGroupSelector(IIVSelector selector,
			Set<FilterCondition> filters) throws JSONException,
			IVExecutionException {
		JSONArray selectorSetData = new JSONArray();
		IIVDataSet dataSet = selector.getDataSet();
		String fileName = context.getTransientDocName();
		ByteArrayOutputStream output = null;
		JSON selectorSetArray = null;
		IDataQueryDefinition queryDefinition = null;
		int currentIndex = -1;
		IVGroupDataSelector groupSelector = (IVGroupDataSelector) ivSelector;
		List<IColumnSettingHandle> columnSettings = groupSelector
				.getAllColumnSettings();
		for (int i = 0; i < columnSettings.size(); i++) {
			IColumnSettingHandle handle = columnSettings.get(i);
			// The loop stops at the first level whose predecessor has no selection.
			if (i != 0
					&& (columnSettings.get(i) == null
							|| columnSettings.get(i - 1)
									.getSelectedValues() == null || columnSettings
							.get(i - 1).getSelectedValues().size() <= 0))
				break;

			String valueColumn = handle.getValueColumn();
			String displayColumn = handle.getDisplayColumn();
			String valueName = JSExpressionUtil
					.repaceLastSeparator(valueColumn);
			String displayName = JSExpressionUtil
					.repaceLastSeparator(displayColumn);
			Collection<String> columns = createColumnList(valueName,
					displayName);

			String sortDirection = groupSelector.getColumnSetting(
					valueColumn).getSortDirection();
			Set<SortCriteria> criteria = null;
			String pattern = getDisplayPattern(groupSelector, valueColumn);
			Set<FilterCondition> filters4Locale = copyfilters(filters);
			if (i > 0) {
				int columnSettingsListSize = i;

				do {
					List<String> filterList = ((IVGroupDataSelector) selector)
							.processCommanInSelectedValues(
									columnSettings.get(columnSettingsListSize - 1),
									null);
					String[] operands = new String[filterList.size()];

					for (int fi = 0; fi < filterList.size(); fi++) {
						String od = filterList.get(fi);
						// Besides the quoted "null", an empty selected value is also sent as a
						// null operand on this path.
						operands[fi] = od != null ? "\"null\"" //$NON-NLS-1$
								.equals(od) ? null
								: "" //$NON-NLS-1$
										.equals(od) ? null : od : null;
					}
					// These cascade filters are built with cubeBased false.
					filters4Locale.add(createSelectionColumnFilter(
							columnSettings.get(columnSettingsListSize - 1).getValueColumn(),
							false, operands, null));
					columnSettingsListSize--;
				} while (columnSettingsListSize > 0);

			}

			// Sorting uses the display name, so the list is ordered by the text the user sees.
			if (sortDirection != null) {
				criteria = new HashSet<SortCriteria>();
				criteria.add(createSortCriteria(displayName, sortDirection));
			} else {
				criteria = Collections.emptySet();
			}
			output = new ByteArrayOutputStream();
			InputOptions options = createInputOptions(dataSet.getName(),
					pattern);

			if (fetchMode == FETCH_MODE_MINMAX_DATE) {
				// retrieve min-max in locale neutral format
				Map<Integer, Boolean> flags = (Map) options
						.getOption("dataExtractionLocaleNeutralFlags"); //$NON-NLS-1$
				flags.put(2, true);
				options.setOption("dataExtractionLocaleNeutralFlags", flags); //$NON-NLS-1$
			}

			try {
				if (queryDefinition != null) {
					context.getReportService()
							.extractResultSetByQueryDefinition(fileName,
									dataSet.getName(), queryDefinition,
									options, output);
				} else {
					// Rewrites each condition's operator in place into the textual form that
					// extractResultSet takes; e.g. "eq" becomes "=" and "is-null" also becomes
					// "=". A condition already rewritten at an earlier level has no entry in the
					// map and stays as it is.
					Iterator<FilterCondition> it = filters4Locale
							.iterator();
					while (it.hasNext()) {
						FilterCondition con = it.next();
						String operator = con.getOperation();
						String jremOperator = JREM_OPERATORS_MAP
								.get(operator);
						if (jremOperator == null) // is-null / is-not-null
						{
							if ("is-null" //$NON-NLS-1$
									.equals(operator))
								jremOperator = JREM_OPERATORS_MAP
										.get("eq"); //$NON-NLS-1$
							else if ("is-not-null" //$NON-NLS-1$
									.equals(operator))
								jremOperator = JREM_OPERATORS_MAP
										.get("ne"); //$NON-NLS-1$
						}

						if (jremOperator != null)
							con.setOperation(jremOperator);
					}

					context.getReportService()
							.extractResultSet(
									fileName,
									dataSet.getName(),
									columns,
									filters4Locale,
									criteria,
									0,
									options,
									output);
				}
			} catch (ReportServiceException e) {
				throw new IVExecutionException(e);
			}
			try {
				// The output is parsed with currentIndex -1 and then shaped by makeJsonResultSet
				// with the raw display column.
				ResultSetData data = context
						.getReportDataService()
						.getResultSetData(
								output.toString("UTF-8"), columns, false, currentIndex); //$NON-NLS-1$

				selectorSetArray = makeJsonResultSet(data, valueColumn,
						displayColumn, handle);
				selectorSetData.add(i, selectorSetArray);
			} catch (UnsupportedEncodingException e) {
				// ignored
			}
		}
		return selectorSetData;
	}

	/**
	 * Makes a new set holding the same condition objects; null or empty input gives an empty set.
	 */
	private Set<FilterCondition> copyfilters(Set<FilterCondition> filters) {
		Set<FilterCondition> filterSet = new HashSet<FilterCondition>();
		if (filters != null && filters.size() > 0) {
			for (Iterator<FilterCondition> iterator = filters.iterator(); iterator
					.hasNext();) {
				FilterCondition filterCondition = iterator.next();
				filterSet.add(filterCondition);
			}
		}
		return filterSet;
	}

	/**
	 * Builds an "in" condition over the given values; the case-sensitive column expression is used
	 * only when it is non-empty, so otherwise the column name alone decides the expression.
	 */
	protected final FilterCondition createSelectionColumnFilter(
			String columnName, boolean cubeBased, String[] operand,
			String columnData) {
		FilterCondition filterCondition = new FilterCondition();
		String expression = JSExpressionUtil
				.getCaseSensitiveColumnExpression(columnName, cubeBased, columnData);
		if (expression != null && expression.length() > 0)
			filterCondition.setExpression(expression);
		filterCondition.setColumnName(columnName);
		filterCondition.setOperation("in"); //$NON-NLS-1$
		filterCondition.setOperand3(operand);
		filterCondition.setScriptId("constant"); //$NON-NLS-1$
		return filterCondition;
	}

	/**
	 * Cube selectors are tested first; a selector that is neither cube nor data set based gives
	 * null.
	 */
	private JSON fetchResultSet(IIVSelector selector)
			throws IVExecutionException {
		if (selector.isCubeBased()) {
			Set<FilterCondition> filters = createFilters(selector);
			return fetchCubeData(selector, filters);
		} else if (selector.isDataSetBased()) {
			Set<FilterCondition> filters = createFilters(selector);
			return fetchDataSetData(selector, filters);
		}
		return null;
	}

	/**
	 * Chooses which format of the column setting applies to its display type, compared without
	 * case: string format for String, number format for Decimal, Float and Integer, and date-time
	 * format for Datetime, Date, Time or "date-time"; any other type, or none, gives null.
	 */
	private String getDisplayPattern(IVGroupDataSelector groupSelector,
			String value) throws IVExecutionException {
		IColumnSettingHandle columnSettingHandle = groupSelector
				.getColumnSetting(value);
		String dataType = groupSelector.getDisplayDataType(columnSettingHandle);
		String searchPattern = null;
		if (dataType != null) {
			if (ResultSetDataType.String.getValue().equalsIgnoreCase(dataType)) {
				searchPattern = columnSettingHandle.getStringFormat();
			} else if (ResultSetDataType.Decimal.getValue().equalsIgnoreCase(
					dataType)
					|| ResultSetDataType.Float.getValue().equalsIgnoreCase(
							dataType)
					|| ResultSetDataType.Integer.getValue().equalsIgnoreCase(
							dataType)) {
				searchPattern = columnSettingHandle.getNumberFormat();
			} else if (ResultSetDataType.Datetime.getValue()
					.equalsIgnoreCase(dataType)
					|| ResultSetDataType.Date.getValue()
							.equalsIgnoreCase(dataType)
					|| ResultSetDataType.Time.getValue()
							.equalsIgnoreCase(dataType)
					|| "date-time".equalsIgnoreCase(dataType)) //$NON-NLS-1$
			{
				searchPattern = columnSettingHandle.getDateTimeFormat();
			}
		}
		return searchPattern;
	}

	/**
	 * Collects filter conditions from every selector gadget that sends SELECT_EVENT with
	 * SEMANTIC_filter to this gadget; gadgets whose content is not a selector add nothing.
	 */
	private Set<FilterCondition> getFilterPrecedingValues(IIVGadget gadget)
			throws IVExecutionException {
		Set<FilterCondition> filterCondtions = new HashSet<FilterCondition>();

		// Check filter preceding values
		List<IIVGadgetEvent> filterEvents = gadget.getSubscriptionEvents(
				"SELECT_EVENT", "SEMANTIC_filter"); //$NON-NLS-1$ //$NON-NLS-2$
		if (!filterEvents.isEmpty()) {
			for (IIVGadgetEvent filterEvent : filterEvents) {
				IIVGadget eventGadget = filterEvent.getGadget();
				if (eventGadget.getGadgetContent() instanceof IIVSelector) {
					IIVSelector filterSelector = (IIVSelector) eventGadget
							.getGadgetContent();
					// Tree selectors contribute their combined expression and slicer through
					// createTreeSelectorFilterCondition.
					if (filterSelector instanceof IVCheckBoxTreeDataSelector) {
						createTreeSelectorFilterCondition(
								(IVCheckBoxTreeDataSelector) filterSelector,
								filterCondtions);
						continue;
					} else if (filterSelector instanceof IVGroupDataSelector) {
						IVGroupDataSelector groupDataSelctor = (IVGroupDataSelector) filterSelector;
						String applyTo = filterEvent.getApplyTo();
						// applyTo is read as a JSON object whose keys name the source selector's
						// column settings and whose values name the target columns, e.g.
						// {"Country": "CUST_COUNTRY"} filters CUST_COUNTRY by the Country
						// selection.
						if (applyTo != null) {
							org.json.JSONObject jsonObj = null;
							try {
								jsonObj = new org.json.JSONObject(applyTo);
								Iterator itKeys = jsonObj.keys();
								while (itKeys.hasNext()) {
									String key = (String) itKeys.next();
									String columnName = (String) jsonObj
											.get(key);
									IColumnSettingHandle columnSetting = groupDataSelctor
											.getColumnSetting(key);
									applyfilterByColumnSetting(
											groupDataSelctor,
											columnSetting,
											columnName,
											filterCondtions);
								}
							} catch (org.json.JSONException e) {
								// Invalid JSON ends this event's handling; conditions added for
								// earlier keys are kept.
								continue;
							}
						} else {
							// Without applyTo, each column setting filters the column of the same
							// name, which is its own value column.
							List<IColumnSettingHandle> columnSettings = groupDataSelctor
									.getAllColumnSettings();
							if (columnSettings != null
									&& columnSettings.size() > 0) {
								int i = 0;
								for (IColumnSettingHandle columnSetting : columnSettings) {
									columnSetting = columnSettings.get(i);
									String column = columnSetting
											.getValueColumn();
									applyfilterByColumnSetting(
											groupDataSelctor,
											columnSetting, column,
											filterCondtions);
									i++;
								}
							}
						}
						continue;
					} else {
						// Other selectors contribute only when something is selected; applyTo
						// falls back to the selector's own column name.
						String[] operands = filterSelector
								.getSelectedValues();
						if (operands != null && operands.length > 0) {
							String applyTo = filterEvent.getApplyTo();
							String name = null;
							if (applyTo == null)
								applyTo = filterSelector.getColumnName();

							// For cube selectors the level expression becomes the condition's
							// expression, while applyTo remains its column name.
							if (filterSelector.isCubeBased())
								name = JSExpressionUtil
										.getLevelExpression(applyTo);

							String operator = filterSelector.getOperator();
							// Without an explicit operator: several values mean "between" for a
							// slider and "in" otherwise, and a single value means "eq".
							if (operator == null) {
								if (operands.length > 1) {
									if (filterSelector instanceof IVSliderDataSelector)
										operator = "between"; //$NON-NLS-1$
									else
										operator = "in"; //$NON-NLS-1$
								} else
									operator = "eq"; //$NON-NLS-1$
							}
							FilterCondition filterCondition = createFilterCondition(
									operands, applyTo, name, operator);

							filterCondition
									.setScriptId("constant"); //$NON-NLS-1$
							filterCondtions.add(filterCondition);
						}
					}
				}
			}
		}
		return filterCondtions;
	}

	/**
	 * Adds an "in" condition on the given column with the setting's locale-neutral selected
	 * values; nothing is added when there are none. Conditions built here always use the in
	 * operator.
	 */
	private void applyfilterByColumnSetting(IVGroupDataSelector groupDataSelctor,
			IColumnSettingHandle columnSetting, String column,
			Set<FilterCondition> filterCondtions) throws IVExecutionException {
		String[] operands = groupDataSelctor
				.getLocaleNeutralValues(columnSetting);
		if (operands != null && operands.length > 0) {
			String name = null;

			if (groupDataSelctor.isCubeBased())
				name = JSExpressionUtil.getLevelExpression(column);

			String operator = groupDataSelctor.getOperator();

			operator = "in"; //$NON-NLS-1$

			FilterCondition filterCondition = createFilterCondition(operands,
					column, name, operator);

			filterCondition.setScriptId("constant"); //$NON-NLS-1$
			filterCondtions.add(filterCondition);
		}
	}

	/**
	 * Asks the report service whether gadget generation has finished, passing the waiting time and
	 * the request JSON through the options object shared on the context; a ReportServiceException
	 * is wrapped.
	 */
	private boolean getGadgetGenerationStatus() throws IVExecutionException {
		int maxVal = 0;
		InputOptions inputOptions = context
				.getReportServiceInputOptions();
		inputOptions.setOption("GadgetGenerationWaitingTime", String //$NON-NLS-1$
				.valueOf(context.getGenerationWaitingTime()));
		inputOptions.setOption("BIRTDashboardGadget", //$NON-NLS-1$
				operation.getData().getJson());
		try {
			return context.getReportService().checkGadgetGenerationStatus(
					context.getTransientDocName(), inputOptions);
		} catch (ReportServiceException e) {
			throw new IVExecutionException(e);
		}
	}

	/**
	 * Builds a [value, display] pair; a null display uses the value itself, e.g. ("a", null) gives
	 * ["a", "a"].
	 */
	private JSON getRowValue(String value, String displayValue) {
		JSONArray rowValue = new JSONArray();
		String newDisplayValue = displayValue;
		if (newDisplayValue == null)
			newDisplayValue = value;
		JsonUtil.add(rowValue, value);
		JsonUtil.add(rowValue, newDisplayValue);
		return rowValue;
	}

	/**
	 * Optionally puts a leading row of null and the localized null label first, then keeps the
	 * first occurrence of each equal row, e.g. [a,A], [a,A], [b,B] becomes [a,A], [b,B]; the
	 * contains check makes this quadratic in the number of rows.
	 */
	private Collection<JSON> getRowValues(Collection<JSON> values,
			boolean addNullRow) {
		Collection<JSON> newValues = new ArrayList<JSON>();

		JSONArray nullRow = new JSONArray();
		if (addNullRow) {
			JsonUtil.add(nullRow, null);

			JsonUtil.add(nullRow, IVResources.getString(
					"com.obvivio.iv.resource.Control", //$NON-NLS-1$
					"data.nullValue")); //$NON-NLS-1$

			newValues.add(nullRow);
		}
		for (JSON json : values) {
			if (!newValues.contains(json))
				newValues.add(json);
		}
		return newValues;
	}

	/**
	 * Writes the setting's locale-neutral selected values under "selectedValue"; the key is left
	 * out when there are none.
	 */
	private void setSelectedValue(JSONObject rowValuesObject,
			IVGroupDataSelector groupSelector, IColumnSettingHandle columnSettingHandle)
			throws IVExecutionException {
		String[] operands = groupSelector
				.getLocaleNeutralValues(columnSettingHandle);

		if (operands != null && operands.length > 0) {
			JSONArray jsonArray = new JSONArray();
			for (String od : operands) {
				JsonUtil.add(jsonArray, od);
			}
			rowValuesObject.put("selectedValue", jsonArray); //$NON-NLS-1$
		}
	}

	/**
	 * Tree form of setSelectedValue: each entry of "selectedValue" is one selected value array.
	 */
	private void setCheckboxtreeSelectedValue(JSONObject rowValuesObject,
			IVCheckBoxTreeDataSelector treeGroupSelector,
			IColumnSettingHandle columnSettingHandle) throws IVExecutionException {
		String[][] operands = treeGroupSelector.getLocaleNeutralValues(
				treeGroupSelector, columnSettingHandle);
		if (operands != null && operands.length > 0) {
			JSONArray jsonArray = new JSONArray();
			for (String[] od : operands) {
				JsonUtil.add(jsonArray, od);
			}
			rowValuesObject.put("selectedValue", jsonArray); //$NON-NLS-1$
		}
	}

	/**
	 * Turns a grouped tree result into {columnNames, rows, selectedValue}: columnNames holds one
	 * [value, display] pair per level, and rows holds nested nodes built from each row's
	 * value/display pairs.
	 */
	protected JSONObject makeCheckboxtreeJsonResultSet(ResultSetData data,
			String[] valueColumnNames, String[] displayColumnNames,
			IColumnSettingHandle columnSettingHandle, int columnSettingsListSize)
			throws JSONException, IVExecutionException {
		JSONObject dataObject = new JSONObject();
		if (ivSelector instanceof IVCheckBoxTreeDataSelector) {
			if (displayColumnNames == null) {
				displayColumnNames = new String[columnSettingsListSize];
			}

			JSONArray column = new JSONArray();
			String[] columnNames = data.getColumnNames().getString();
			// valueNames and displayNames are the same arrays as the parameters, so the separator
			// replacement below changes the caller's arrays and the names written to columnNames.
			String[] valueNames = valueColumnNames;
			String[] displayNames = displayColumnNames;

			if (ivSelector.isCubeBased() || ivSelector.isDataSetBased()) {
				for (int i = 0; i < columnSettingsListSize; i++) {
					valueNames[i] = JSExpressionUtil
							.repaceLastSeparator(valueColumnNames[i]);
					displayNames[i] = JSExpressionUtil
							.repaceLastSeparator(displayColumnNames[i]);
				}
			}

			for (int i = 0; i < valueColumnNames.length; i++) {
				JSONArray columnObject = new JSONArray();
				columnObject.add(valueColumnNames[i]);
				columnObject.add(displayColumnNames[i]);
				column.add(columnObject);
			}
			dataObject.put("columnNames", column); //$NON-NLS-1$

			ResultSetRow[] resultSetRow = data.getRow();
			JSONArray treeColumnObject = new JSONArray();
			for (ResultSetRow row : resultSetRow) {
				String[] columnValues = row.getColumnValue();
				// Rows with more values than result columns are skipped; each row needs at least a
				// value and a display text at positions 0 and 1.
				if (columnValues == null || columnValues.length > columnNames.length)
					continue;

				String value = columnValues[0];
				String displayText = columnValues[1];
				boolean isCheck = false;
				boolean isExpand = false;
				String[] childfValues = null;
				// Values after the first pair describe the descendant chain, e.g. [US, United
				// States, NY, New York] gives a US node with an NY child.
				if (columnValues.length > 2) {
					childfValues = splitValuesToChildren(columnValues, 2);
				}
				// Rows whose top value matches an existing node, ignoring case, are merged into
				// it; e.g. rows for US/NY and US/LA give one US node with NY and LA as children.
				if (treeColumnObject.size() > 0) {
					JSONObject jsonnode = getTreeNode(treeColumnObject,
							columnValues[0]);
					if (jsonnode != null) {
						if (childfValues != null)
							addEmbeddedNode(jsonnode, childfValues);
					} else {
						JSONObject treeColumnValues = createTreeNodeJSON(
								value, displayText, isCheck, isExpand,
								childfValues);
						treeColumnObject.add(treeColumnValues);
					}
				} else {
					JSONObject treeColumnValues = createTreeNodeJSON(value,
							displayText, isCheck, isExpand, childfValues);
					treeColumnObject.add(treeColumnValues);
				}
			}
			dataObject.put("rows", treeColumnObject); //$NON-NLS-1$
			// Selected values are added only for selectors that are also group data selectors.
			if (ivSelector instanceof IVGroupDataSelector) {
				setCheckboxtreeSelectedValue(dataObject,
						(IVCheckBoxTreeDataSelector) ivSelector,
						columnSettingHandle);
			}
		}
		return dataObject;
	}

	/**
	 * Walks the value/display pairs into an existing node's "children": it recurses into a child
	 * with a matching value, or else adds a new child carrying the remaining chain.
	 */
	private void addEmbeddedNode(JSONObject parentNodeObject,
			String[] childfValues) {

		JSONArray children = (JSONArray) parentNodeObject.get("children"); //$NON-NLS-1$
		JSONObject jsonnode = getTreeNode(children, childfValues[0]);
		String[] childfValueList = splitValuesToChildren(childfValues, 2);
		if (jsonnode != null) {
			addEmbeddedNode(jsonnode, childfValueList);
		} else {
			children
					.add(createTreeNodeJSON(childfValues[0], childfValues[1],
							false, false, childfValueList));
		}
	}

	/**
	 * Finds the first node whose "value" equals the given value ignoring case, or whose value and
	 * the given value are both null; otherwise returns null.
	 */
	private JSONObject getTreeNode(JSONArray treeColumnValues, String value) {

		for (int i = 0; i < treeColumnValues.size(); i++) {
			JSONObject jsonnode = treeColumnValues.getJSONObject(i);
			String nodeValue = (String) jsonnode.get("value"); //$NON-NLS-1$
			if (nodeValue != null && nodeValue.equalsIgnoreCase(value)) {
				return jsonnode;
			} else if (nodeValue == null && value == null) {
				return jsonnode;
			}
		}
		return null;
	}

	/**
	 * Copies values from index to the end, e.g. ([a, b, c, d], 2) gives [c, d]; an index at or
	 * past the end gives an empty array.
	 */
	private String[] splitValuesToChildren(String[] values, int index) {
		int len = values.length;
		List<String> returnValues = new ArrayList<String>();
		for (int i = index; i < len; i++) {
			returnValues.add(values[i]);
		}
		String[] retValuesList = returnValues
				.toArray(new String[returnValues.size()]);
		return retValuesList;
	}

	/**
	 * Builds one tree node; a null display text becomes the localized null label and an empty one
	 * the localized empty label.
	 */
	private JSONObject createTreeNodeJSON(String value, String displayText,
			boolean isCheck, boolean isExpand, String[] columnNames) {
		if (displayText == null)
			displayText = IVResources.getString(
					"com.obvivio.iv.resource.Control", "data.nullValue"); //$NON-NLS-1$ //$NON-NLS-2$
		else if (displayText.length() <= 0)
			displayText = IVResources.getString(
					"com.obvivio.iv.resource.Control", "data.emptyValue"); //$NON-NLS-1$ //$NON-NLS-2$

		JSONObject treeColumnValues = new JSONObject();
		treeColumnValues.put("value", value); //$NON-NLS-1$
		treeColumnValues.put("displayText", displayText); //$NON-NLS-1$
		treeColumnValues.put("checked", isCheck); //$NON-NLS-1$
		treeColumnValues.put("expanded", isExpand); //$NON-NLS-1$
		// Each further pair adds a single expanded child, recursively, so [c, C, d, D] becomes a
		// chain c > d; a trailing single value is not turned into a node.
		if (columnNames != null && columnNames.length >= 2) {
			JSONObject treeColumnChildValues = new JSONObject();
			treeColumnChildValues = createTreeNodeJSON(columnNames[0],
					columnNames[1], false, true,
					splitValuesToChildren(columnNames, 2));
			JSONArray tempValues = new JSONArray();
			tempValues.add(treeColumnChildValues);
			treeColumnValues.put("children", tempValues); //$NON-NLS-1$
		}
		return treeColumnValues;
	}

	/**
	 * Turns a flat result set into {columnNames, rowCount, rows, selectedValue} for a group
	 * selector; rows are [value, display] pairs, or a single [min, max] row in the MINMAX modes.
	 */
	protected JSONObject makeJsonResultSet(ResultSetData data, String valueColumn,
			String displayColumn, IColumnSettingHandle columnSettingHandle)
			throws JSONException, IVExecutionException {
		JSONObject dataObject = new JSONObject();
		if (ivSelector instanceof IVGroupDataSelector) {

			int valueColumnIndex = 0;
			int displayColumnIndex = -1;

			if (displayColumn == null)
				displayColumn = ""; //$NON-NLS-1$

			JSONArray column = new JSONArray();
			String[] columnNames = data.getColumnNames().getString();
			String valueName = valueColumn;
			String displayName = displayColumn;
			if (ivSelector.isCubeBased() || ivSelector.isDataSetBased()) {
				valueName = JSExpressionUtil
						.repaceLastSeparator(valueColumn);
				displayName = JSExpressionUtil
						.repaceLastSeparator(displayColumn);
			}

			// The value column is the first result column matching either the converted name or
			// the name with '/' turned into '.'; with no match it stays at index 0.
			for (int i = 0; i < columnNames.length; i++) {
				if (valueName.equals(columnNames[i])
						|| valueColumn.replaceAll("/", ".").equals( //$NON-NLS-1$ //$NON-NLS-2$
								columnNames[i])) {
					valueColumnIndex = i;
					break;
				}
			}

			// The display column is searched from the end, so when value and display share a name
			// the later column is used; with no match the value column doubles as display.
			for (int i = columnNames.length - 1; i >= 0; i--) {
				if (displayName.equals(columnNames[i])) {
					displayColumnIndex = i;
					break;
				}
			}

			if (displayColumnIndex < 0)
				displayColumnIndex = valueColumnIndex;

			// columnNames reports the names as passed in, not the converted forms used for
			// matching.
			column.add(valueColumn);
			column.add(displayColumn);
			dataObject.put("columnNames", column); //$NON-NLS-1$

			ResultSetRow[] resultSetRow = data.getRow();
			JSONArray rowValuesObject = new JSONArray();
			boolean insertNullRow = false;
			if (fetchMode == FETCH_MODE_MINMAX_DOUBLE
					|| fetchMode == FETCH_MODE_MINMAX_DATE) {
				JSONArray rowValues = new JSONArray();
				String minDisplay = null;
				String maxDisplay = null;
				// For cubes, rows are taken to be sorted, so min is the first row's value and max
				// the last row's; for data sets, the first row carries min and max in its first
				// two columns.
				if (ivSelector != null && resultSetRow != null
						&& resultSetRow.length > 0) {
					if (ivSelector.isCubeBased()) {
						minDisplay = resultSetRow[0].getColumnValue()[0];
						maxDisplay = resultSetRow[resultSetRow.length - 1]
								.getColumnValue()[0];
					} else if (ivSelector.isDataSetBased()) {
						minDisplay = resultSetRow[0].getColumnValue()[0];
						maxDisplay = resultSetRow[0].getColumnValue()[1];
					}
				}
				// Numeric mode parses both ends with the context locale, and text that does not
				// parse gives 0.0; date mode passes the strings through unchanged.
				if (fetchMode == FETCH_MODE_MINMAX_DOUBLE) {
					if (minDisplay != null)
						JsonUtil.add(rowValues, parseDouble(minDisplay));
					if (maxDisplay != null)
						JsonUtil.add(rowValues, parseDouble(maxDisplay));
				} else {
					if (minDisplay != null)
						JsonUtil.add(rowValues, minDisplay);
					if (maxDisplay != null)
						JsonUtil.add(rowValues, maxDisplay);
				}

				rowValuesObject.add(rowValues);
			} else {
				Collection<JSON> rowsList = new ArrayList<JSON>();
				Collection<JSON> values = null;
				String value = null;
				String displayValue = null;
				for (ResultSetRow row : resultSetRow) {
					String[] columnValues = row.getColumnValue();
					// Rows too short for either chosen index are skipped rather than failing.
					if (columnValues == null
							|| valueColumnIndex >= columnValues.length
							|| displayColumnIndex >= columnValues.length)
						continue;

					value = columnValues[valueColumnIndex];
					displayValue = columnValues[displayColumnIndex];

					// Null and empty display values are replaced with localized labels, so a blank
					// entry still shows text.
					if (displayValue == null)
						displayValue = IVResources.getString(
								"com.obvivio.iv.resource.Control", //$NON-NLS-1$
								"data.nullValue"); //$NON-NLS-1$
					else if (displayValue.length() <= 0)
						displayValue = IVResources.getString(
								"com.obvivio.iv.resource.Control", //$NON-NLS-1$
								"data.emptyValue"); //$NON-NLS-1$

					rowsList.add(getRowValue(value, displayValue));

				}
				values = getRowValues(rowsList, insertNullRow);
				rowValuesObject.addAll(values);
			}
			// In the MINMAX modes rowCount is 1, because the single [min, max] row is counted.
			dataObject.put("rowCount", rowValuesObject.size()); //$NON-NLS-1$
			dataObject.put("rows", rowValuesObject); //$NON-NLS-1$
			if (ivSelector instanceof IVGroupDataSelector) {
				setSelectedValue(dataObject,
						(IVGroupDataSelector) ivSelector, columnSettingHandle);
			}
		}
		return dataObject;
	}

	/**
	 * Locale-aware conversion using the context locale; a CoreException gives 0.0 instead of
	 * failing the whole fetch.
	 */
	private double parseDouble(String str) {
		try {
			return DataTypeUtil.toDouble(str, context.getLocale());
		} catch (CoreException e) {
			return 0.0;
		}
	}

	/**
	 * Reads the request operands, resolves the target selector and stores it in ivSelector; it
	 * throws when generation has not finished or when the element is not a selector.
	 */
	public void prepareExecution() throws IVExecutionException {
		super.prepareExecution();
		searchFilter = IVParameterAccessor.getSoapOperand(
				operation.getOprand(), "searchString"); //$NON-NLS-1$
		searchColumnIndex = IVParameterAccessor.getSoapOperand(
				operation.getOprand(), "searchColumnIndex"); //$NON-NLS-1$
		fetchColumn = IVParameterAccessor.getSoapOperand(operation.getOprand(),
				"fetchColumn"); //$NON-NLS-1$
		fetchDisplayColumn = IVParameterAccessor.getSoapOperand(
				operation.getOprand(), "fetchDisplayColumn"); //$NON-NLS-1$
		selectedValue = IVParameterAccessor.getSoapOperand(operation.getOprand(),
				"selectedValue"); //$NON-NLS-1$
		selectedColumn = IVParameterAccessor.getSoapOperand(operation.getOprand(),
				"selectedColumn"); //$NON-NLS-1$

		String mode = IVParameterAccessor.getSoapOperand(operation.getOprand(),
				"fetchMode"); //$NON-NLS-1$
		// Mode names are compared without case; "minmax" selects double min-max, "minmaxdate"
		// selects date min-max, and anything else, including a missing operand, selects the normal
		// list.
		if ("minmax".equalsIgnoreCase(mode)) //$NON-NLS-1$
		{
			fetchMode = FETCH_MODE_MINMAX_DOUBLE;
		} else if ("minmaxdate".equalsIgnoreCase(mode)) { //$NON-NLS-1$
			fetchMode = FETCH_MODE_MINMAX_DATE;
		} else {
			fetchMode = FETCH_MODE_NORMAL;
		}
		String designName = operation.getTarget().getId();
		// The target id is read as a plain integer first; otherwise it is parsed as an InstanceID
		// and its component id is used, and designId keeps its value when neither works.
		if (ReportIdType.Selector == operation.getTarget().getType()) {
			try {
				designId = Integer.parseInt(designName);
			} catch (NumberFormatException e) {
				InstanceID iid = InstanceID.parse(designName);
				if (iid != null)
					designId = iid.getComponentID();
			}
		}
		// A gadget that is not generated yet fails with error 48 and the request JSON as its
		// argument.
		if (!getGadgetGenerationStatus()) {
			throw new IVExecutionException(
					48,
					new Object[] { operation.getData().getJson() });
		}
		// An element that is neither a gadget item holding a selector nor a data selector is an
		// unknown target.
		this.reportDesignHandle = context.getReportDesignHandle();

		// The looked-up element is wrapped as a dashboard handle so the instanceof checks below
		// can tell gadget items from data selectors.
		DesignElementHandle element = DashboardElementHandle.wrap(this.reportDesignHandle
				.getElementByID(this.designId));
		// A gadget item counts only when its content is a selector; otherwise ivSelector stays
		// null and the exception below is thrown.
		if (element instanceof IGadgetItemHandle) {
			IGadgetItemHandle gadgetItemHandle = (IGadgetItemHandle) element;
			IVGadget gadget = new IVGadget(this.reportDesignHandle,
					gadgetItemHandle);
			IIVElement content = gadget.getGadgetContent();
			if (content instanceof IIVSelector) {
				ivSelector = (IIVSelector) content;
			}
		} else if (element instanceof IDataSelectorHandle) {
			IDataSelectorHandle dataSelectorHandle = (IDataSelectorHandle) element;
			ivSelector = new IVSelector(reportDesignHandle, dataSelectorHandle);
		} else {
			ivSelector = null;
		}
		if (ivSelector == null) {
			throw new IVExecutionException(new ReportServiceException(
					"The dashboard has no selector gadget " + designName + ".")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Wraps the text in double quotes and escapes the quotes inside it, e.g. a"b becomes "a\"b"; a
	 * null argument throws NullPointerException.
	 */
	private String quoteString(String str) {
		return '\"' + str.replace("\"", "\\\"") + '\"'; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
