/*
 * Holds the query wizard's posted and displayed fields as plain properties, each with one getter
 * and one setter that store and return the value with no checks or conversion. The shapes match
 * what CreateQueryBean takes: selectedColumns is a comma separated string like
 * setSelectedColumnAsString expects, name and sortOrder are parallel arrays like setSortNameOrder
 * expects, and hidePrompt is a Boolean like setFilters and setParameters take. Every field starts
 * at the Java default (null or false) except promptedFilterCount, which starts at zero.
 */
package com.obvivio.activeportal.forms;

import com.obvivio.schemas.FilterCriteria;
import com.obvivio.schemas.ParameterValue;

import java.util.List;

/**
 * The query wizard's page: the tab shown (loadTab) and the tab posted (saveTab), the data source,
 * and the fields of each tab: content (selected columns), groups (the tree's selected node and
 * command), summary, sorting (names and orders of the sort columns), filters and parameters, finish
 * (output format, query file), run.finish (output document, notification) and schedule.
 */
public class QueryActionForm extends BaseActionForm {

	private static final long serialVersionUID = 1L;

	/** The formats a notice may attach, the first the default. */
	private static final String[] NOTIFICATION_TYPES = {"PDF", "excel"};

	private String dataSourceId;
	private String dataSourceName;
	private String jobId;
	/**
	 * loadTab and saveTab hold tab names such as content, sorting, filters, schedule or
	 * run.finish, the strings CreateQueryBean.getDisplayedTabs returns.
	 */
	private String loadTab;
	private String saveTab;
	/**
	 * Boxed, so it can be null as well as true or false. CreateQueryBean.setFilters and
	 * setParameters test it with Boolean.TRUE.equals, so null acts as false there: the filter list
	 * is replaced and every matched parameter value is overwritten.
	 */
	private Boolean hidePrompt;
	/**
	 * One comma separated string. CreateQueryBean.setSelectedColumnAsString trims each part and
	 * drops unknown and repeated names, so "A, B,A,Z" with only A and B available selects [A, B];
	 * null selects nothing.
	 */
	private String selectedColumns;
	private boolean contentPrompt;
	private boolean outputDistinctRowsOnly;
	/**
	 * The group tree's nodes travel as strings, not HtmlTreeNode objects. CreateQueryBean looks
	 * group nodes up by path with HtmlTree.find, where a top level group's path is "/" followed by
	 * its name.
	 */
	private String selectedNode;
	private String lastSelectedNode;
	private String treeCommand;
	private String treePath;
	/**
	 * Column names in the form CreateQueryBean.addGroup takes; there a name is added only if it is
	 * selected and not already a group level, and at most once per call.
	 */
	private String[] addToGroups;
	private boolean allowGroupingChangeAtRuntime;
	private boolean suppressDetailRows;
	/**
	 * CreateQueryBean.updateSummaryColumns keeps only the selected columns of such an array and
	 * treats null as empty.
	 */
	private String[] summaryColumns;
	private boolean allowSummaryChangeAtRuntime;
	private boolean showRowCountsInTotal;
	private boolean sortPrompt;
	/**
	 * Index for index with sortOrder. In CreateQueryBean.setSortNameOrder a missing order, or any
	 * order other than "desc" (case ignored), becomes "asc": names {A, B} with orders {"DESC"}
	 * give A desc and B asc. Unselected or repeated names are skipped.
	 */
	private String[] name;
	private String[] sortOrder;
	/**
	 * A raw List; CreateQueryBean.updateGroupSortOrder casts each item to HtmlTreeNode and copies
	 * only non-null data onto the top level group of the same name.
	 */
	private List groupNodes;
	/**
	 * A single sort column to append; CreateQueryBean.newSortColumn ignores a null name, a column
	 * that is not selected and one already sorted on.
	 */
	private String sortNewColumn;
	private String sortNewSortOrder;
	/**
	 * CreateQueryBean.setParameters matches these by name against the current parameters: a new
	 * name is appended, a known one takes the new value and null flag.
	 */
	private ParameterValue[] parameters;
	/**
	 * With hidePrompt true, CreateQueryBean.setFilters pairs these with its own filters by index
	 * and changes only the values of prompted ones; otherwise entries with a null or blank name
	 * are dropped and the rest replace the list.
	 */
	private FilterCriteria[] filters;
	/**
	 * Starts at zero rather than null so a page reading it before any count is set still gets a
	 * number.
	 */
	private Integer promptedFilterCount = Integer.valueOf(0);
	/**
	 * In CreateQueryBean.newFilterColumn the trimmed column must equal a data source column name
	 * or nothing is added; a null or blank operator becomes "=", and the prompt flag marks the
	 * filter for run time.
	 */
	private String filterNewColumn;
	private String filterNewOperator;
	private String filterNewValue;
	private boolean filterNewPrompt;
	/**
	 * CreateQueryBean.setOutputFormat ignores a null or blank format, so the query keeps its
	 * current one, DHTML by default.
	 */
	private String format;
	private boolean formatPrompt;
	private String queryName;
	private String queryLocation;
	private String description;
	private String pageHeader;
	private String queryOverwrite;
	/**
	 * CreateQueryBean.getSaveName uses the bare name when this is "personalFolder"; otherwise name
	 * "Sales" in location "/Reports" gives "/Reports/Sales.dov", the extension added only when
	 * missing.
	 */
	private String locationButton;
	private String otherFolder;
	private boolean documentSave;
	private String documentName;
	private String documentVersionName;
	/**
	 * CreateQueryBean.getNewFileName puts the output in the home folder, with the bare document
	 * name, only when this is "personal" or the document location is null; otherwise it joins
	 * location and name with one slash.
	 */
	private String documentOutputLocation;
	private String documentLocation;
	private String documentVersioning;
	private boolean notify;
	/**
	 * CreateQueryBean.setNotificationAttachment turns null into "", its value for no attachment.
	 */
	private String notificationAttachment;
	private String jobName;
	private String scheduleType;
	private String onceDate;
	private String onceTime;
	/**
	 * CreateQueryBean.setRecurringDay turns a day found in AcConstants.JSPRC_RECURRING_SCHEDULES
	 * into the wizard key at the same index and keeps any other value as given.
	 */
	private String recurringDay;
	private String recurringTime;
	private boolean useStartDateTime;
	private boolean useEndDateTime;
	private String startDate;
	private String endDate;
	/**
	 * A List of columns, unlike selectedColumns, which holds them as one comma separated string.
	 */
	private List selectedColumnList;
	private boolean notificationSupported;
	private boolean viewInNewWindow;

	public String getDataSourceId() {
		return dataSourceId;
	}

	public void setDataSourceId(String dataSourceId) {
		this.dataSourceId = dataSourceId;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getLoadTab() {
		return loadTab;
	}

	public void setLoadTab(String loadTab) {
		this.loadTab = loadTab;
	}

	public String getSaveTab() {
		return saveTab;
	}

	public void setSaveTab(String saveTab) {
		this.saveTab = saveTab;
	}

	public Boolean getHidePrompt() {
		return hidePrompt;
	}

	public void setHidePrompt(Boolean hidePrompt) {
		this.hidePrompt = hidePrompt;
	}

	public String getSelectedColumns() {
		return selectedColumns;
	}

	public void setSelectedColumns(String selectedColumns) {
		this.selectedColumns = selectedColumns;
	}

	public boolean isContentPrompt() {
		return contentPrompt;
	}

	public void setContentPrompt(boolean contentPrompt) {
		this.contentPrompt = contentPrompt;
	}

	public boolean isOutputDistinctRowsOnly() {
		return outputDistinctRowsOnly;
	}

	public void setOutputDistinctRowsOnly(boolean outputDistinctRowsOnly) {
		this.outputDistinctRowsOnly = outputDistinctRowsOnly;
	}

	public String getSelectedNode() {
		return selectedNode;
	}

	public void setSelectedNode(String selectedNode) {
		this.selectedNode = selectedNode;
	}

	public String getLastSelectedNode() {
		return lastSelectedNode;
	}

	public void setLastSelectedNode(String lastSelectedNode) {
		this.lastSelectedNode = lastSelectedNode;
	}

	public String getTreeCommand() {
		return treeCommand;
	}

	public void setTreeCommand(String treeCommand) {
		this.treeCommand = treeCommand;
	}

	public String getTreePath() {
		return treePath;
	}

	public void setTreePath(String treePath) {
		this.treePath = treePath;
	}

	public String[] getAddToGroups() {
		return addToGroups;
	}

	public void setAddToGroups(String[] addToGroups) {
		this.addToGroups = addToGroups;
	}

	public boolean isAllowGroupingChangeAtRuntime() {
		return allowGroupingChangeAtRuntime;
	}

	public void setAllowGroupingChangeAtRuntime(boolean allowGroupingChangeAtRuntime) {
		this.allowGroupingChangeAtRuntime = allowGroupingChangeAtRuntime;
	}

	public boolean isSuppressDetailRows() {
		return suppressDetailRows;
	}

	public void setSuppressDetailRows(boolean suppressDetailRows) {
		this.suppressDetailRows = suppressDetailRows;
	}

	public String[] getSummaryColumns() {
		return summaryColumns;
	}

	public void setSummaryColumns(String[] summaryColumns) {
		this.summaryColumns = summaryColumns;
	}

	public boolean isAllowSummaryChangeAtRuntime() {
		return allowSummaryChangeAtRuntime;
	}

	public void setAllowSummaryChangeAtRuntime(boolean allowSummaryChangeAtRuntime) {
		this.allowSummaryChangeAtRuntime = allowSummaryChangeAtRuntime;
	}

	public boolean isShowRowCountsInTotal() {
		return showRowCountsInTotal;
	}

	public void setShowRowCountsInTotal(boolean showRowCountsInTotal) {
		this.showRowCountsInTotal = showRowCountsInTotal;
	}

	public boolean isSortPrompt() {
		return sortPrompt;
	}

	public void setSortPrompt(boolean sortPrompt) {
		this.sortPrompt = sortPrompt;
	}

	public String[] getName() {
		return name;
	}

	public void setName(String[] name) {
		this.name = name;
	}

	public String[] getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String[] sortOrder) {
		this.sortOrder = sortOrder;
	}

	public List getGroupNodes() {
		return groupNodes;
	}

	public void setGroupNodes(List groupNodes) {
		this.groupNodes = groupNodes;
	}

	public String getSortNewColumn() {
		return sortNewColumn;
	}

	public void setSortNewColumn(String sortNewColumn) {
		this.sortNewColumn = sortNewColumn;
	}

	public String getSortNewSortOrder() {
		return sortNewSortOrder;
	}

	public void setSortNewSortOrder(String sortNewSortOrder) {
		this.sortNewSortOrder = sortNewSortOrder;
	}

	public ParameterValue[] getParameters() {
		return parameters;
	}

	public void setParameters(ParameterValue[] parameters) {
		this.parameters = parameters;
	}

	public FilterCriteria[] getFilters() {
		return filters;
	}

	public void setFilters(FilterCriteria[] filters) {
		this.filters = filters;
	}

	public String getFilterNewColumn() {
		return filterNewColumn;
	}

	public void setFilterNewColumn(String filterNewColumn) {
		this.filterNewColumn = filterNewColumn;
	}

	public String getFilterNewOperator() {
		return filterNewOperator;
	}

	public void setFilterNewOperator(String filterNewOperator) {
		this.filterNewOperator = filterNewOperator;
	}

	public String getFilterNewValue() {
		return filterNewValue;
	}

	public void setFilterNewValue(String filterNewValue) {
		this.filterNewValue = filterNewValue;
	}

	public boolean isFilterNewPrompt() {
		return filterNewPrompt;
	}

	public void setFilterNewPrompt(boolean filterNewPrompt) {
		this.filterNewPrompt = filterNewPrompt;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public boolean isFormatPrompt() {
		return formatPrompt;
	}

	public void setFormatPrompt(boolean formatPrompt) {
		this.formatPrompt = formatPrompt;
	}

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPageHeader() {
		return pageHeader;
	}

	public void setPageHeader(String pageHeader) {
		this.pageHeader = pageHeader;
	}

	public String getQueryOverwrite() {
		return queryOverwrite;
	}

	public void setQueryOverwrite(String queryOverwrite) {
		this.queryOverwrite = queryOverwrite;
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

	public String getDocumentVersionName() {
		return documentVersionName;
	}

	public void setDocumentVersionName(String documentVersionName) {
		this.documentVersionName = documentVersionName;
	}

	public String getDocumentOutputLocation() {
		return documentOutputLocation;
	}

	public void setDocumentOutputLocation(String documentOutputLocation) {
		this.documentOutputLocation = documentOutputLocation;
	}

	public String getDocumentLocation() {
		return documentLocation;
	}

	public void setDocumentLocation(String documentLocation) {
		this.documentLocation = documentLocation;
	}

	public String getDocumentVersioning() {
		return documentVersioning;
	}

	public void setDocumentVersioning(String documentVersioning) {
		this.documentVersioning = documentVersioning;
	}

	public boolean isNotify() {
		return notify;
	}

	public void setNotify(boolean notify) {
		this.notify = notify;
	}

	public String getNotificationAttachment() {
		return notificationAttachment;
	}

	public void setNotificationAttachment(String notificationAttachment) {
		this.notificationAttachment = notificationAttachment;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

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

	public String getRecurringDay() {
		return recurringDay;
	}

	public void setRecurringDay(String recurringDay) {
		this.recurringDay = recurringDay;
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

	public List getSelectedColumnList() {
		return selectedColumnList;
	}

	public void setSelectedColumnList(List selectedColumnList) {
		this.selectedColumnList = selectedColumnList;
	}

	public boolean isNotificationSupported() {
		return notificationSupported;
	}

	public void setNotificationSupported(boolean notificationSupported) {
		this.notificationSupported = notificationSupported;
	}

	/**
	 * Returns the class's single static array, so every form sees the same entries in the same
	 * order, PDF first as the default.
	 */
	public String[] getNotificationTypes() {
		return NOTIFICATION_TYPES;
	}

	/** Whether the output opens in a new window. */
	public boolean getViewInNewWindow() {
		return viewInNewWindow;
	}

	public void setViewInNewWindow(boolean viewInNewWindow) {
		this.viewInNewWindow = viewInNewWindow;
	}

	/** The number of filters the user is asked for at run time. */
	public Integer getPromptedFilterCount() {
		return promptedFilterCount;
	}

	public void setPromptedFilterCount(Integer promptedFilterCount) {
		this.promptedFilterCount = promptedFilterCount;
	}
}
