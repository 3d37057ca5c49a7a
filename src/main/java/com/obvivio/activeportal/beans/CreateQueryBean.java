package com.obvivio.activeportal.beans;

import com.obvivio.activeportal.control.HtmlTree;
import com.obvivio.activeportal.control.HtmlTreeNode;
import com.obvivio.reportcast.common.AcConstants;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.schemas.ArrayOfFilterCriteria;
import com.obvivio.schemas.ArrayOfParameterValue;
import com.obvivio.schemas.ArrayOfSortColumn;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.ColumnDefinition;
import com.obvivio.schemas.DataType;
import com.obvivio.schemas.FileAccess;
import com.obvivio.schemas.FilterCriteria;
import com.obvivio.schemas.NewFile;
import com.obvivio.schemas.ParameterDefinition;
import com.obvivio.schemas.ParameterValue;
import com.obvivio.schemas.Query;
import com.obvivio.schemas.SortColumn;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * The query being built, run or scheduled in the query wizard (session attribute
 * "createQueryBean"): the data source's query with its selected columns, filters, parameters, output
 * format and detail-row suppression; the group levels (a tree of selected columns), summary and sort
 * columns; where the query file and the output document are saved; and the job's schedule and
 * notification. Every selection holds only selected columns.
 */
public class CreateQueryBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The wizard's recurring days, index for index with AcConstants.JSPRC_RECURRING_SCHEDULES. */
	private static final String[] RECURRING_DAYS = {"CH_EVERY_DAY", "CH_WEEKDAYS", "CH_MONDAYS", "CH_TUESDAYS", "CH_WEDNESDAYS",
			"CH_THURSDAYS", "CH_FRIDAYS", "CH_SATURDAYS", "CH_SUNDAYS", "CH_FIRST_DAY_OF_MONTH", "CH_LAST_DAY_OF_MONTH"};
	private static final String[] FILTER_OPERATORS = {"=", "<>", "<", "<=", ">", ">=", "LIKE", "NOT LIKE", "IS NULL", "IS NOT NULL", "IN"};

	private Query query;
	private ParameterDefinition[] parameterDefinitions = new ParameterDefinition[0];
	private ParameterValue[] parameters = new ParameterValue[0];
	private final List<String> selectedColumns = new ArrayList<String>();
	private final List<FilterCriteria> filters = new ArrayList<FilterCriteria>();
	private final Set<String> promptedFilters = new LinkedHashSet<String>();
	private final Map<String, String> sortColumns = new LinkedHashMap<String, String>();
	private String[] summaryColumns = new String[0];
	private final HtmlTree groups = new HtmlTree();
	private HtmlTreeNode selectedNode;
	private boolean outputDistinctRowsOnly;
	private boolean showRowCountsInTotal;
	private boolean promptSelectColumnList;
	private boolean promptSortColumnList;
	private boolean allowGroupingChangeAtRuntime;
	private boolean allowSummaryChangeAtRuntime;
	private String pageHeader;

	private String dataSourceID;
	private String dataSourceName;
	private boolean forRunning;
	private boolean submitQuery;
	private boolean viewInNewWindow;
	private boolean progressiveViewing = true;
	private boolean writable = true;

	private String queryName;
	private String queryLocation;
	private String queryDescription;
	private String locationButton;
	private String otherFolder;

	private final NewFile newFile = new NewFile();
	private boolean documentSave;
	private String documentName;
	private String documentLocation;
	private String documentOutputLocation;

	private String jobId;
	private String jobName;
	private int priority = 500;
	private String timeZoneName;
	private String scheduleType;
	private String onceDate;
	private String onceTime;
	private String recurringDay;
	private String recurringTime;
	private boolean useStartDateTime;
	private boolean useEndDateTime;
	private String startDate;
	private String endDate;
	private boolean notify;
	private String notificationAttachment = "";
	private String[] notifyUsersByName;
	private String[] notifyGroupsByName;
	private String[] notifyChannelsByName;

	/**
	 * Takes the data source's query: its selected columns (all available ones when it names none),
	 * sort columns, filters, parameters (table parameters go to the list), DHTML and no suppression
	 * by default.
	 */
	public void setQueryDefinition(Query definition, TableParameterListBean tableParameters) {
		setQuery(definition);
		selectedColumns.clear();
		String[] names = definition.getSelectColumnList() == null ? null : definition.getSelectColumnList().getString();
		if (names != null) {
			selectedColumns.addAll(Arrays.asList(names));
		} else {
			for (ColumnDefinition column : getColumnFilters()) {
				selectedColumns.add(column.getName());
			}
		}
		sortColumns.clear();
		if (definition.getSortColumnList() != null && definition.getSortColumnList().getSortColumn() != null) {
			for (SortColumn column : definition.getSortColumnList().getSortColumn()) {
				newSortColumn(column.getName(), column.getSortOrder());
			}
		}
		filters.clear();
		if (definition.getFilterList() != null && definition.getFilterList().getFilterCriteria() != null) {
			filters.addAll(Arrays.asList(definition.getFilterList().getFilterCriteria()));
		}
		parameterDefinitions = definition.getParameterDefinitionList() == null
				|| definition.getParameterDefinitionList().getParameterDefinition() == null ? new ParameterDefinition[0]
				: definition.getParameterDefinitionList().getParameterDefinition();
		tableParameters.clearTables();
		List<ParameterValue> values = new ArrayList<ParameterValue>();
		for (ParameterDefinition definitionItem : parameterDefinitions) {
			if (definitionItem.getRecordDefinition() != null) {
				tableParameters.addTable(definitionItem);
			}
			ParameterValue value = new ParameterValue();
			value.setName(definitionItem.getName());
			value.setValue(definitionItem.getDefaultValue());
			values.add(value);
		}
		parameters = values.toArray(new ParameterValue[values.size()]);
		if (definition.getReportParameterList() != null && definition.getReportParameterList().getParameterValue() != null) {
			setParameters(definition.getReportParameterList().getParameterValue(), Boolean.FALSE);
		}
	}

	/** The query the bean works on; a missing output format, prompt or suppression gets its default. */
	public void setQuery(Query query) {
		this.query = query;
		if (query.getOutputFormat() == null) {
			query.setOutputFormat("DHTML");
		}
		if (query.getSuppressDetailRows() == null) {
			query.setSuppressDetailRows(Boolean.FALSE);
		}
		if (query.getPromptOutputFormat() == null) {
			query.setPromptOutputFormat(Boolean.FALSE);
		}
	}

	public Query getQuery() {
		return query;
	}

	/**
	 * The query with the bean's selected columns, sort columns, filters and parameters, the query
	 * itself; filter values on date columns go from the user's short date pattern to the XML one.
	 */
	public Query getUpdatedQuery(AcRequestHandlerBean rph) {
		query.setSelectColumnList(new ArrayOfString(selectedColumns.toArray(new String[selectedColumns.size()])));
		List<SortColumn> sorts = new ArrayList<SortColumn>();
		for (Map.Entry<String, String> entry : sortColumns.entrySet()) {
			SortColumn column = new SortColumn();
			column.setName(entry.getKey());
			column.setSortOrder(entry.getValue());
			sorts.add(column);
		}
		ArrayOfSortColumn sortList = new ArrayOfSortColumn();
		sortList.setSortColumn(sorts.toArray(new SortColumn[sorts.size()]));
		query.setSortColumnList(sortList);
		Set<String> dateColumns = new LinkedHashSet<String>();
		for (ColumnDefinition column : getColumnFilters()) {
			if (DataType.Date.equals(column.getDataType())) {
				dateColumns.add(column.getName());
			}
		}
		SimpleDateFormat userFormat = (SimpleDateFormat) rph.getUserInfoBeanFromSession().getAcLocale().getDateInstance(DateFormat.SHORT);
		userFormat.setLenient(false);
		FilterCriteria[] sent = new FilterCriteria[filters.size()];
		for (int i = 0; i < sent.length; i++) {
			FilterCriteria filter = filters.get(i);
			sent[i] = new FilterCriteria();
			sent[i].setName(filter.getName());
			sent[i].setOperation(filter.getOperation());
			sent[i].setValue(filter.getValue());
			if (dateColumns.contains(filter.getName()) && filter.getValue() != null) {
				try {
					sent[i].setValue(new SimpleDateFormat("yyyy-MM-dd").format(userFormat.parse(filter.getValue().trim())));
				} catch (ParseException e) {
					// not a date of the user's pattern (e.g. a LIKE pattern): sent as typed
				}
			}
		}
		ArrayOfFilterCriteria filterList = new ArrayOfFilterCriteria();
		filterList.setFilterCriteria(sent);
		query.setFilterList(filterList);
		ArrayOfParameterValue parameterList = new ArrayOfParameterValue();
		parameterList.setParameterValue(parameters);
		query.setReportParameterList(parameterList);
		return query;
	}

	/** The tabs of the wizard: finish for building, run.finish (after schedule when submitting) for running. */
	public String[] getDisplayedTabs() {
		if (!forRunning) {
			return new String[] {"content", "sorting", "filters", "finish"};
		}
		return submitQuery ? new String[] {"content", "sorting", "filters", "schedule", "run.finish"}
				: new String[] {"content", "sorting", "filters", "run.finish"};
	}

	/** The columns of the data source (all of them may be filtered on). */
	public ColumnDefinition[] getColumnFilters() {
		return query == null || query.getAvailableColumnList() == null
				|| query.getAvailableColumnList().getColumnDefinition() == null ? new ColumnDefinition[0]
				: query.getAvailableColumnList().getColumnDefinition();
	}

	public String[] getFilterOperators() {
		return FILTER_OPERATORS;
	}

	// ---- columns, groups, summaries, sorting ----

	public List getSelectedColumns() {
		return selectedColumns;
	}

	/** The selected columns separated by commas. */
	public String getSelectedColumnsAsString() {
		StringBuffer buffer = new StringBuffer();
		for (String column : selectedColumns) {
			buffer.append(buffer.length() == 0 ? "" : ",").append(column);
		}
		return buffer.toString();
	}

	/** Selects the columns of the comma separated list that the data source has, in that order. */
	public void setSelectedColumnAsString(String columns) {
		selectedColumns.clear();
		Set<String> available = new LinkedHashSet<String>();
		for (ColumnDefinition column : getColumnFilters()) {
			available.add(column.getName());
		}
		for (String column : (columns == null ? "" : columns).split(",")) {
			if (available.contains(column.trim()) && !selectedColumns.contains(column.trim())) {
				selectedColumns.add(column.trim());
			}
		}
	}

	public HtmlTree getGroups() {
		return groups;
	}

	public HtmlTreeNode getSelectedNode() {
		return selectedNode;
	}

	/** Selects the node of the group tree (none for null), unselecting the one selected before. */
	public void setSelectedNode(HtmlTreeNode node) {
		if (selectedNode != null) {
			selectedNode.setSelected(false);
		}
		selectedNode = node;
		if (node != null) {
			node.setSelected(true);
		}
	}

	/** Adds the selected columns not grouped yet as group levels under the selected node (else the root). */
	public void addGroup(String[] columns) {
		HtmlTreeNode parent = selectedNode == null ? groups.getRoot() : selectedNode;
		Vector available = getColumnsAvailableToGroup();
		for (String column : columns) {
			if (available.contains(column)) {
				parent.addChild(new HtmlTreeNode(column, HtmlTreeNode.LEAF));
				parent.setExpandable(true);
				parent.setOpened(true);
				available.remove(column);
			}
		}
	}

	/** The selected columns that are no group level: the detail columns. */
	public Vector getColumnsAvailableToGroup() {
		Vector available = new Vector(selectedColumns);
		available.removeAll(groupColumns(groups.getRoot(), new ArrayList<String>()));
		return available;
	}

	private static List<String> groupColumns(HtmlTreeNode node, List<String> found) {
		for (Iterator it = node.getChildrenIterator(); it.hasNext();) {
			HtmlTreeNode child = (HtmlTreeNode) it.next();
			found.add(child.getName());
			groupColumns(child, found);
		}
		return found;
	}

	/** Drops the group levels of columns no longer selected; their sub-levels take their place. */
	public void refreshGroups() {
		refreshGroups(groups.getRoot());
		if (selectedNode != null && selectedNode != groups.getRoot() && groups.find(selectedNode.getPath()) != selectedNode) {
			setSelectedNode(null);
		}
	}

	private void refreshGroups(HtmlTreeNode node) {
		for (int i = 0; i < node.getChildCount(); i++) {
			HtmlTreeNode child = (HtmlTreeNode) node.getChildAt(i);
			refreshGroups(child);
			if (!selectedColumns.contains(child.getName())) {
				node.removeChild(child);
				List lifted = new ArrayList(child.getChildList());
				child.clearChildren();
				for (int j = 0; j < lifted.size(); j++) {
					node.insertChildAfter(i - 1 + j, (HtmlTreeNode) lifted.get(j));
				}
				i--;
			}
		}
		node.setExpandable(node.getChildCount() > 0 || node == groups.getRoot());
	}

	/** Sets the sort order (asc or desc) of the top group levels from their nodes' data. */
	public void updateGroupSortOrder(List groupNodes) {
		if (groupNodes == null) {
			return;
		}
		for (Object item : groupNodes) {
			HtmlTreeNode node = (HtmlTreeNode) item;
			HtmlTreeNode group = groups.find("/" + node.getName());
			if (group != null && node.getData() != null) {
				group.setData(node.getData());
			}
		}
	}

	public String[] getSummaryColumns() {
		return summaryColumns;
	}

	/** Summarizes the given columns that are selected. */
	public void updateSummaryColumns(String[] columns) {
		List<String> kept = new ArrayList<String>();
		for (String column : columns == null ? new String[0] : columns) {
			if (selectedColumns.contains(column)) {
				kept.add(column);
			}
		}
		summaryColumns = kept.toArray(new String[kept.size()]);
	}

	public void refreshSummaryColumns() {
		updateSummaryColumns(summaryColumns);
	}

	/** The sort columns with their order (asc or desc), in sort order. */
	public Map getSortColumns() {
		return sortColumns;
	}

	/** Sorts on the named columns (those selected), each by the order at its index (asc by default). */
	public void setSortNameOrder(String[] names, String[] orders) {
		sortColumns.clear();
		for (int i = 0; names != null && i < names.length; i++) {
			newSortColumn(names[i], orders != null && i < orders.length ? orders[i] : null);
		}
	}

	/** Adds a selected column to the end of the sort columns. */
	public void newSortColumn(String name, String order) {
		if (name != null && selectedColumns.contains(name.trim()) && !sortColumns.containsKey(name.trim())) {
			sortColumns.put(name.trim(), "desc".equalsIgnoreCase(order) ? "desc" : "asc");
		}
	}

	public void refreshSortColumns() {
		sortColumns.keySet().retainAll(selectedColumns);
	}

	// ---- filters and parameters ----

	public FilterCriteria[] getFilters() {
		return filters.toArray(new FilterCriteria[filters.size()]);
	}

	/** The number of filters prompted at run time. */
	public int getPromptedFilterCount() {
		int count = 0;
		for (FilterCriteria filter : filters) {
			if (promptedFilters.contains(filter.getName())) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Takes the edited filters: those without a name are removed. With prompts hidden (running),
	 * only the values of prompted filters change.
	 */
	public void setFilters(FilterCriteria[] edited, Boolean hidePrompt) {
		if (edited == null) {
			return;
		}
		if (Boolean.TRUE.equals(hidePrompt)) {
			for (int i = 0; i < edited.length && i < filters.size(); i++) {
				if (promptedFilters.contains(filters.get(i).getName())) {
					filters.get(i).setValue(edited[i].getValue());
				}
			}
			return;
		}
		filters.clear();
		for (FilterCriteria filter : edited) {
			if (filter.getName() != null && filter.getName().trim().length() > 0) {
				filters.add(filter);
			}
		}
		promptedFilters.retainAll(Arrays.asList(getFilterNames()));
	}

	private String[] getFilterNames() {
		String[] names = new String[filters.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = filters.get(i).getName();
		}
		return names;
	}

	/** Adds a filter on a column of the data source, prompted at run time or not. */
	public void newFilterColumn(String column, String operator, String value, boolean prompt) {
		for (ColumnDefinition definition : getColumnFilters()) {
			if (definition.getName().equals(column.trim())) {
				FilterCriteria filter = new FilterCriteria();
				filter.setName(definition.getName());
				filter.setOperation(operator == null || operator.trim().length() == 0 ? "=" : operator);
				filter.setValue(value);
				filters.add(filter);
				if (prompt) {
					promptedFilters.add(definition.getName());
				}
			}
		}
	}

	public ParameterDefinition[] getParameterDefinitions() {
		return parameterDefinitions;
	}

	public ParameterValue[] getParameters() {
		return parameters;
	}

	/**
	 * Takes the values of the named parameters (new names are added). With prompts hidden, a
	 * parameter that is not prompted (PromptParameter false) keeps its value.
	 */
	public void setParameters(ParameterValue[] values, Boolean hidePrompt) {
		if (values == null) {
			return;
		}
		List<ParameterValue> merged = new ArrayList<ParameterValue>(Arrays.asList(parameters));
		for (ParameterValue value : values) {
			ParameterValue current = null;
			for (ParameterValue old : merged) {
				if (old.getName() != null && old.getName().equals(value.getName())) {
					current = old;
				}
			}
			if (current == null) {
				merged.add(value);
			} else if (!Boolean.TRUE.equals(hidePrompt) || !Boolean.FALSE.equals(current.getPromptParameter())) {
				current.setValue(value.getValue());
				current.setValueIsNull(value.getValueIsNull());
			}
		}
		parameters = merged.toArray(new ParameterValue[merged.size()]);
	}

	// ---- output and prompts (the output format, its prompt and suppression live in the query) ----

	public String getOutputFormat() {
		return query.getOutputFormat();
	}

	public void setOutputFormat(String outputFormat) {
		if (outputFormat != null && outputFormat.trim().length() > 0) {
			query.setOutputFormat(outputFormat);
		}
	}

	public boolean isPromptOutputFormat() {
		return Boolean.TRUE.equals(query.getPromptOutputFormat());
	}

	public void setPromptOutputFormat(boolean prompt) {
		query.setPromptOutputFormat(Boolean.valueOf(prompt));
	}

	public boolean isSuppressDetailRows() {
		return Boolean.TRUE.equals(query.getSuppressDetailRows());
	}

	public void setSuppressDetailRows(boolean suppress) {
		query.setSuppressDetailRows(Boolean.valueOf(suppress));
	}

	public boolean isOutputDistinctRowsOnly() {
		return outputDistinctRowsOnly;
	}

	public void setOutputDistinctRowsOnly(boolean outputDistinctRowsOnly) {
		this.outputDistinctRowsOnly = outputDistinctRowsOnly;
	}

	public boolean isShowRowCountsInTotal() {
		return showRowCountsInTotal;
	}

	public void setShowRowCountsInTotal(boolean showRowCountsInTotal) {
		this.showRowCountsInTotal = showRowCountsInTotal;
	}

	public boolean isPromptSelectColumnList() {
		return promptSelectColumnList;
	}

	public void setPromptSelectColumnList(boolean prompt) {
		promptSelectColumnList = prompt;
	}

	public boolean isPromptSortColumnList() {
		return promptSortColumnList;
	}

	public void setPromptSortColumnList(boolean prompt) {
		promptSortColumnList = prompt;
	}

	public boolean isAllowGroupingChangeAtRuntime() {
		return allowGroupingChangeAtRuntime;
	}

	public void setAllowGroupingChangeAtRuntime(boolean allow) {
		allowGroupingChangeAtRuntime = allow;
	}

	public boolean isAllowSummaryChangeAtRuntime() {
		return allowSummaryChangeAtRuntime;
	}

	public void setAllowSummaryChangeAtRuntime(boolean allow) {
		allowSummaryChangeAtRuntime = allow;
	}

	public String getPageHeader() {
		return pageHeader;
	}

	public void setPageHeader(String pageHeader) {
		this.pageHeader = pageHeader;
	}

	/** Progressive viewing as asked, for DHTML output only. */
	public boolean isProgressiveViewingLogic() {
		return progressiveViewing && "DHTML".equalsIgnoreCase(getOutputFormat());
	}

	public void setProgressiveViewing(boolean progressiveViewing) {
		this.progressiveViewing = progressiveViewing;
	}

	// ---- the data source and the wizard's mode ----

	public String getDataSourceID() {
		return dataSourceID;
	}

	public void setDataSourceID(String dataSourceID) {
		this.dataSourceID = dataSourceID;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public boolean isForRunning() {
		return forRunning;
	}

	public void setForRunning(boolean forRunning) {
		this.forRunning = forRunning;
	}

	public boolean isSubmitQuery() {
		return submitQuery;
	}

	public void setSubmitQuery(boolean submitQuery) {
		this.submitQuery = submitQuery;
	}

	public boolean getViewInNewWindow() {
		return viewInNewWindow;
	}

	public void setViewInNewWindow(boolean viewInNewWindow) {
		this.viewInNewWindow = viewInNewWindow;
	}

	/** Whether the user may overwrite the existing query file of the save name. */
	public boolean isWritable() {
		return writable;
	}

	public void setWritable(boolean writable) {
		this.writable = writable;
	}

	// ---- the query file ----

	public String getQueryName() {
		return queryName;
	}

	public void setQueryName(String queryName) {
		this.queryName = queryName;
	}

	public String getQueryLocation() {
		return queryLocation;
	}

	public void setQueryLocation(String queryLocation) {
		this.queryLocation = queryLocation;
	}

	public String getQueryDescription() {
		return queryDescription;
	}

	public void setQueryDescription(String queryDescription) {
		this.queryDescription = queryDescription;
	}

	public String getLocationButton() {
		return locationButton;
	}

	public void setLocationButton(String locationButton) {
		this.locationButton = locationButton;
	}

	public String getOtherFolder() {
		return otherFolder;
	}

	public void setOtherFolder(String otherFolder) {
		this.otherFolder = otherFolder;
	}

	/** The query file's name: in the personal (home) folder, else in the query location; ".dov" added. */
	public String getSaveName() {
		String name = queryName == null ? "" : queryName.trim();
		if (name.length() > 0 && !name.toLowerCase().endsWith(".dov")) {
			name += ".dov";
		}
		return "personalFolder".equals(locationButton) || queryLocation == null ? name : join(queryLocation, name);
	}

	/** The query file to save: private, with the description, replacing the latest version. */
	public NewFile getQueryFile() {
		NewFile file = new NewFile();
		file.setDescription(queryDescription);
		file.setAccessType(FileAccess.Private);
		file.setReplaceExisting(Boolean.TRUE);
		return file;
	}

	private static String join(String folder, String name) {
		return folder.length() == 0 || folder.endsWith("/") ? folder + name : folder + "/" + name;
	}

	// ---- the output document ----

	/** The output file's settings (access, archiving, versions, replacement); the name is getNewFileName. */
	public NewFile getNewFile() {
		return newFile;
	}

	/** The output's name: in the personal (home) folder, else in the document location. */
	public String getNewFileName() {
		String name = documentName == null ? "" : documentName.trim();
		return "personal".equals(documentOutputLocation) || documentLocation == null ? name : join(documentLocation, name);
	}

	public boolean isDocumentSave() {
		return documentSave;
	}

	public void setDocumentSave(boolean documentSave) {
		this.documentSave = documentSave;
	}

	public String getDocumentName() {
		return documentName;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	public String getDocumentLocation() {
		return documentLocation;
	}

	public void setDocumentLocation(String documentLocation) {
		this.documentLocation = documentLocation;
	}

	/** "personal" (the home folder) or "other" (the document location). */
	public String getDocumentOutputLocation() {
		return documentOutputLocation;
	}

	public void setDocumentOutputLocation(String documentOutputLocation) {
		this.documentOutputLocation = documentOutputLocation;
	}

	public String getDocumentVersionName() {
		return newFile.getVersionName();
	}

	public void setDocumentVersionName(String versionName) {
		newFile.setVersionName(versionName);
	}

	public boolean isDocumentReplaceExisting() {
		return Boolean.TRUE.equals(newFile.getReplaceExisting());
	}

	public void setDocumentReplaceExisting(boolean replace) {
		newFile.setReplaceExisting(Boolean.valueOf(replace));
	}

	/** The headline of the job's notices, kept as the output's description. */
	public void setHeadline(String headline) {
		newFile.setDescription(headline);
	}

	// ---- the job: schedule and notification ----

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getTimeZoneName() {
		return timeZoneName;
	}

	public void setTimeZoneName(String timeZoneName) {
		this.timeZoneName = timeZoneName;
	}

	/** "immediate", "once" or "recurring". */
	public String getScheduleType() {
		return scheduleType;
	}

	public void setScheduleType(String scheduleType) {
		this.scheduleType = scheduleType;
	}

	public String getOnceDate() {
		return onceDate;
	}

	public void setOnceDate(String onceDate) {
		this.onceDate = onceDate;
	}

	public String getOnceTime() {
		return onceTime;
	}

	public void setOnceTime(String onceTime) {
		this.onceTime = onceTime;
	}

	/** CH_EVERY_DAY, CH_WEEKDAYS, CH_MONDAYS..., CH_FIRST_DAY_OF_MONTH or CH_LAST_DAY_OF_MONTH. */
	public String getRecurringDay() {
		return recurringDay;
	}

	/** Takes a wizard key, or a request's day (AcConstants.JSPRC_RECURRING_SCHEDULES) as the wizard key of that day. */
	public void setRecurringDay(String recurringDay) {
		int idx = Arrays.asList(AcConstants.JSPRC_RECURRING_SCHEDULES).indexOf(recurringDay);
		this.recurringDay = idx < 0 ? recurringDay : RECURRING_DAYS[idx];
	}

	public String getRecurringTime() {
		return recurringTime;
	}

	public void setRecurringTime(String recurringTime) {
		this.recurringTime = recurringTime;
	}

	public boolean isUseStartDateTime() {
		return useStartDateTime;
	}

	public void setUseStartDateTime(boolean useStartDateTime) {
		this.useStartDateTime = useStartDateTime;
	}

	public boolean isUseEndDateTime() {
		return useEndDateTime;
	}

	public void setUseEndDateTime(boolean useEndDateTime) {
		this.useEndDateTime = useEndDateTime;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public boolean isNotify() {
		return notify;
	}

	public void setNotify(boolean notify) {
		this.notify = notify;
	}

	/** The format attached to notices ("" for none). */
	public String getNotificationAttachment() {
		return notificationAttachment;
	}

	public void setNotificationAttachment(String notificationAttachment) {
		this.notificationAttachment = notificationAttachment == null ? "" : notificationAttachment;
	}

	public String[] getNotifyUsersByName() {
		return notifyUsersByName;
	}

	public void setNotifyUsersByName(String[] names) {
		notifyUsersByName = names;
	}

	public String[] getNotifyGroupsByName() {
		return notifyGroupsByName;
	}

	public void setNotifyGroupsByName(String[] names) {
		notifyGroupsByName = names;
	}

	public String[] getNotifyChannelsByName() {
		return notifyChannelsByName;
	}

	public void setNotifyChannelsByName(String[] names) {
		notifyChannelsByName = names;
	}
}
