/*
 * Provides report data to callers by handing requests to a viewer report service and reshaping
 * what comes back. Query ids ending in ".data" are treated as data objects and go to the datamart
 * calls under the name with that suffix removed; all other ids go to the table or cube calls. For
 * those other ids, extraction first rewrites "like" filters into expressions. Parsed text is
 * turned into ResultSetData, optionally with values reordered to match an expected column list.
 * Metadata results are optionally sorted by title, and internal or excluded column types are
 * dropped.
 */
package com.obvivio.iv.dataservice.impl;

import com.obvivio.birt.IBirtViewerReportService;
import com.obvivio.birt.report.engine.api.IResultSetItem;
import com.obvivio.iv.dataservice.IVExportedColumn;
import com.obvivio.iv.dataservice.IVExportedResultSet;
import com.obvivio.iv.dataservice.IIVReportDataService;
import com.obvivio.reportapi.engine.FilterCondition;
import com.obvivio.reportapi.engine.SortCriteria;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.ResultSetData;
import com.obvivio.schemas.ResultSetRow;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.report.engine.api.IResultMetaData;
import org.eclipse.birt.report.service.api.ExportedColumn;
import org.eclipse.birt.report.service.api.ExportedResultSet;
import org.eclipse.birt.report.service.api.InputOptions;
import org.eclipse.birt.report.service.api.ReportServiceException;

public class IVReportDataService implements IIVReportDataService {

	/**
	 * Every extraction and metadata call goes through this service; the class keeps no other
	 * state.
	 */
	private IBirtViewerReportService viewerService;

	public IVReportDataService(IBirtViewerReportService viewerService) {
		this.viewerService = viewerService;
	}

	@Override
	public void extractResultSet(String queryId, String resultSetName,
			boolean isCube, Collection<String> expectedColumns,
			Set<FilterCondition> thisExtractFilterCondition,
			Set<SortCriteria> sortCriteria, Integer rowCount,
			InputOptions options, OutputStream out)
			throws ReportServiceException {
		Set<FilterCondition> coverCondition = thisExtractFilterCondition;
		// The like rewrite applies only to non-data-object ids with a non-empty filter set; a null
		// or empty set is passed on as given.
		if ((thisExtractFilterCondition != null)
				&& (thisExtractFilterCondition.size() > 0)
				&& !this.isDataObject(queryId)) {
			coverCondition = this.getFilters(thisExtractFilterCondition);
		}
		if (this.isDataObject(queryId) == true) {
			String objectId = this.getDataObjectName(queryId);

			// Data objects get the caller's filters unchanged, not the rewritten coverCondition,
			// and the call passes the literal version "latest".
			this.viewerService.extractDatamartDataAsOutputStream(objectId, 1,
					"latest", null, rowCount, Integer.valueOf(-1),
					expectedColumns, resultSetName, true,
					thisExtractFilterCondition, sortCriteria, options, out,
					isCube);
			return;
		}

		if (!isCube) {
			this.viewerService.extractResultSet(queryId, resultSetName,
					expectedColumns, coverCondition, sortCriteria, rowCount,
					options, out);
		} else {
			// The cube branch takes no rowCount, so the row limit applies only to table result
			// sets.
			this.viewerService.extractCubeResultSet(queryId, resultSetName,
					expectedColumns, coverCondition, sortCriteria, options, out);
		}
	}

	/**
	 * Rewrites "like" filters as BirtComp.like expressions with operation
	 * "TRUE".
	 * 
	 * @param thisExtractFilters
	 *            the filters to convert
	 * @return an unmodifiable set of the converted filters
	 */
	private Set<FilterCondition> getFilters(
			Set<FilterCondition> thisExtractFilters) {

		// The FilterCondition objects are changed in place, so members of the caller's set are
		// rewritten as well as added here.
		Set<FilterCondition> resultSet = new HashSet<FilterCondition>();

		FilterCondition conditions[] = new FilterCondition[thisExtractFilters.size()];
		thisExtractFilters.toArray(conditions);
		for (int i = 0; i < conditions.length; i++) {
			// For example, a like on column Name with operand A% becomes expression
			// BirtComp.like(row["Name"],"A%",true) with operation TRUE. Quotes and backslashes in
			// the name and operand are escaped for JavaScript first.
			if (conditions[i].getOperation().equalsIgnoreCase("like") == true) {
				String tmpExpression = conditions[i].getExpression();

				// A condition's own expression is kept as the first argument; the row["..."] form
				// is used only when it has none.
				if (tmpExpression == null) {
					tmpExpression = "row[\"" + StringEscapeUtils.escapeJavaScript(conditions[i].getColumnName()) + "\"]";
				}
				String tmpOperand1 = conditions[i].getOperand1();
				tmpOperand1 = StringEscapeUtils.escapeJavaScript(tmpOperand1);
				tmpOperand1 = "\"" + tmpOperand1 + "\"";
				String result = "BirtComp.like(" + tmpExpression + ","
						+ tmpOperand1 + ",true)";
				conditions[i].setExpression(result);
				conditions[i].setOperation("TRUE");
			}
			resultSet.add(conditions[i]);
		}

		return Collections.unmodifiableSet(resultSet);
	}

	/**
	 * get ResultSetData with no row limit
	 */
	@Override
	public ResultSetData getResultSetData(String string,
			Collection<String> expectedColList, boolean useDisplayNameColumn) {
		// A negative maxRow is replaced by the parsed line count, which is never less than the
		// number of data rows, so it acts as no limit.
		return getResultSetData(string, expectedColList, useDisplayNameColumn,
				-1);
	}

	/**
	 * The result set export as csv file, then store it as string, the method to
	 * parser this string back to result set data.
	 * 
	 */
	@Override
	public ResultSetData getResultSetData(String string,
			Collection<String> expectedColList, boolean useDisplayNameColumn,
			int maxRow) {
		ResultSetData geResultSetData = new ResultSetData();
		List<ResultSetRow> resultSetRowList = new ArrayList<ResultSetRow>();
		// A null string gives an empty ResultSetData with no column names, rows or count set; an
		// IOException from parsing gives null instead.
		if (string != null) {
			Reader readStr = new StringReader(string);
			BufferedReader reader = new BufferedReader(readStr);

			try {
				IVStreamPaser csvParser = new IVStreamPaser(reader);
				List<String[]> parseLines = csvParser.readAll();
				Iterator<String[]> iterator = parseLines.iterator();
				if (iterator.hasNext()) {
					// The first parsed line always becomes the column names, whatever the flag.
					// The flag decides only whether it is also held at slot 0 before being dropped
					// later.
					String[] columnDispNames = iterator.next();
					ArrayOfString colnames = new ArrayOfString();
					colnames.setString(columnDispNames);
					geResultSetData.setColumnNames(colnames);
					if (useDisplayNameColumn == false) {
						ResultSetRow rlsrow = new ResultSetRow();
						rlsrow.setColumnValue(columnDispNames);
						resultSetRowList.add(rlsrow);
					}
					int count = 0;
					int max_row_count = parseLines.size();
					if (maxRow < 0) {
						maxRow = max_row_count;
					}
					// maxRow counts data rows only. If the parser yields [A,B],[1,2],[3,4] and
					// maxRow is 1, the result has names [A,B], one row [1,2] and row count 1;
					// maxRow 0 gives no rows.
					while (iterator.hasNext() && count < maxRow) {
						String[] columnVlaues = iterator.next();
						ResultSetRow rlsRow = new ResultSetRow();
						rlsRow.setColumnValue(columnVlaues);
						resultSetRowList.add(rlsRow);
						count++;
					}
				}
			} catch (IOException e) {
				return null;
			} finally {
				try {
					reader.close();
				} catch (IOException e) {

				}
			}

			// The header row collected in slot 0 when useDisplayNameColumn is false is dropped
			// here. An empty input with no lines gives a zero-length row array and count 0.
			int sizeOfRecord = 0;
			// first is 1 exactly when slot 0 holds the header copy, so rowArr and the row count
			// exclude it.
			int first = useDisplayNameColumn ? 0 : 1;
			if (resultSetRowList.size() > 0) {
				sizeOfRecord = resultSetRowList.size() - first;
			}
			ResultSetRow rowArr[] = new ResultSetRow[sizeOfRecord];
			for (int i = first; i < resultSetRowList.size(); i++) {
				rowArr[i - first] = resultSetRowList.get(i);
			}
			geResultSetData.setRow(rowArr);
			geResultSetData.setRowCount(sizeOfRecord);
		}
		return geResultSetData;
	}

	@Override
	public ResultSetData getCheckboxtreeResultSetData(String string,
			Collection<String> expectedColList, boolean useDisplayNameColumn,
			int maxRow) {
		ResultSetData geResultSetData = new ResultSetData();
		List<ResultSetRow> resultSetRowList = new ArrayList<>();
		if (string != null) {
			Reader readStr = new StringReader(string);
			BufferedReader reader = new BufferedReader(readStr);

			try {
				IVStreamPaser csvParser = new IVStreamPaser(reader);
				List<String[]> parseLines = csvParser.readAll();
				// Reordering runs before the header is read, so the column names come out in
				// expected-list order as well as the values.
				parseLines = reorderRowValues(parseLines, expectedColList);
				Iterator<String[]> iterator = parseLines.iterator();
				if (iterator.hasNext()) {
					String[] columnDispNames = iterator.next();
					ArrayOfString colnames = new ArrayOfString();
					colnames.setString(columnDispNames);
					geResultSetData.setColumnNames(colnames);
					if (useDisplayNameColumn == false) {
						ResultSetRow rlsrow = new ResultSetRow();
						rlsrow.setColumnValue(columnDispNames);
						resultSetRowList.add(rlsrow);
					}
					int count = 0;
					int max_row_count = parseLines.size();
					if (maxRow < 0) {
						maxRow = max_row_count;
					}
					while (iterator.hasNext() && count < maxRow) {
						String[] columnVlaues = iterator.next();
						ResultSetRow rlsRow = new ResultSetRow();
						rlsRow.setColumnValue(columnVlaues);
						resultSetRowList.add(rlsRow);
						count++;
					}
				}
			} catch (IOException e) {
				return null;
			} finally {
				try {
					reader.close();
				} catch (IOException e) {

				}
			}

			int sizeOfRecord = 0;
			// Same trimming as in getResultSetData: the header copy in slot 0 is skipped when the
			// flag is false.
			int first = useDisplayNameColumn ? 0 : 1;
			if (resultSetRowList.size() > 0) {
				sizeOfRecord = resultSetRowList.size() - first;
			}
			ResultSetRow rowArr[] = new ResultSetRow[sizeOfRecord];
			for (int i = first; i < resultSetRowList.size(); i++) {
				rowArr[i - first] = resultSetRowList.get(i);
			}
			geResultSetData.setRow(rowArr);
			geResultSetData.setRowCount(sizeOfRecord);
		}
		return geResultSetData;
	}

	/**
	 * Reorders every line so that its values follow the order of the expected
	 * columns, using the first line as the header.
	 */
	private List<String[]> reorderRowValues(List<String[]> lines,
			Collection<String> expectedColList) {
		List<String[]> result = new ArrayList<>();
		// The header is taken from the first line; an empty list gives an empty result.
		if (lines.isEmpty()) {
			return result;
		}
		// The header line is reordered by the same mapping as the data lines, so names and values
		// stay aligned.
		HashMap<Integer, Integer> reporderSequence = this
				.getReporderSequence(lines.get(0), expectedColList);

		for (String[] item : lines) {
			result.add(this.reorderRow(item, reporderSequence));
		}
		return result;
	}

	private HashMap<Integer, Integer> getReporderSequence(
			String[] returnColumnNames, Collection<String> expectedColList) {
		// Maps each returned column position to its position in expectedColList. Columns with no
		// match are left out of the map. For header [B,A] and expected [A,B], the map is {0→1,
		// 1→0}.
		HashMap<Integer, Integer> result = new HashMap<>();
		for (int i = 0; i < returnColumnNames.length; i++) {
			int found = this.findRealIndex(returnColumnNames[i], expectedColList);
			if(found != -1){
				result.put(i, found);
			}
			
		}
		return result;
	}

	/**
	 * Matching ignores case and returns the first match in iteration order, so a duplicate
	 * expected name always resolves to its earliest position.
	 */
	private int findRealIndex(String key, Collection<String> expectedColList) {
		int index = 0;
		for (String item : expectedColList) {
			if (key.equalsIgnoreCase(item)) {
				return index;
			}
			index++;
		}
		return -1;
	}

	private String[] reorderRow(String[] originRow,
			HashMap<Integer, Integer> reporderSequence) {
		// The new row keeps the original length; each value moves to the mapped slot. With map
		// {0→1, 1→0}, row [2,1] becomes [1,2].
		String[] newRow = new String[originRow.length];
		for (int i = 0; i < originRow.length; i++) {
			newRow[reporderSequence.get(i)] = originRow[i];
		}
		return newRow;
	}

	@Override
	public List<ExportedResultSet> getResultSetsMetadata(String queryId,
			String reportDesignHandle, InputOptions options, boolean sortColumn)
			throws ReportServiceException {
		List<ExportedResultSet> resultSets = new ArrayList<ExportedResultSet>();

		if (this.isDataObject(queryId) == true) {
			String objectId = this.getDataObjectName(queryId);
			// The datamart metadata call passes the literal version "latest", like the datamart
			// extraction above.
			Collection<?> coll = this.viewerService
					.getDatamartResultSetMetaData(objectId, 1, "latest", options);
			for (Object obj : coll) {
				if (obj instanceof IResultSetItem) {
					IResultSetItem item = (IResultSetItem) obj;
					IResultMetaData metaData = item.getResultMetaData();
					// Only items that have metadata and whose result set name equals
					// reportDesignHandle, ignoring case, are exported; all others are skipped.
					if ((metaData == null)
							|| (!item.getResultSetName().equalsIgnoreCase(
									reportDesignHandle))) {
						continue;
					}
					List<ExportedColumn> columns = new ArrayList<ExportedColumn>();
					for (int i = 0; i < metaData.getColumnCount(); ++i) {
						try {
							ExportedColumn column = new IVExportedColumn(
									metaData.getColumnName(i), metaData
											.getColumnLabel(i), true, metaData
											.getColumnType(i));
							columns.add(column);
						} catch (BirtException ignoree) {
							// A failure reading any column's metadata aborts the whole call as a
							// ReportServiceException that carries the cause.
							throw new ReportServiceException(ignoree.getLocalizedMessage(), ignoree);
						}
					}
					ExportedResultSet result = new IVExportedResultSet(item.getResultSetName(), columns, item.isCube());
					resultSets.add(result);
				}
			}
		} else {

			List<ExportedResultSet> metaData1 = this.viewerService
					.getResultSetsMetadata(queryId, reportDesignHandle, options);
			List<ExportedResultSet> cubeResultSets = this.viewerService
					.getCubeResultSetsMetadata(queryId, reportDesignHandle,
							options);

			// Table and cube metadata are both gathered, table sets first; a null list from either
			// call is skipped.
			if (metaData1 != null) {
				resultSets.addAll(metaData1);
			}
			if (cubeResultSets != null) {
				resultSets.addAll(cubeResultSets);
			}
		}

		for (ExportedResultSet resultSet : resultSets) {
			List<ExportedColumn> columns = resultSet.getColumns();

			// getSortedColumns sorts and returns the same list it receives, so sorting and the
			// removals below act on the list returned by getColumns().
			if (sortColumn) {
				columns = getSortedColumns(columns);
			}

			for (int i = 0; i < columns.size(); ++i) {
				ExportedColumn column = (ExportedColumn) columns.get(i);

				// Columns whose lower-cased names start with the internal-use prefix, or whose
				// data type is 7, are removed.
				if ((column.getName().toLowerCase()
						.startsWith("__iportalinternaluse"))
						|| (IVExportedColumn.getDataType(column) == 7)) {
					columns.remove(i);
					// Stepping i back keeps the loop on the element that shifted into the removed
					// slot, so consecutive matches are all removed.
					i--;
				}
			}
		}

		return resultSets;
	}

	private List<ExportedColumn> getSortedColumns(List<ExportedColumn> columns) {
		// Exchange sort in place: position i ends with the smallest title among the remaining
		// columns. Titles are labels, or names when the label is null, compared in lower case. For
		// example, titles "b","A" become "A","b".
		for (int i = 0; i < columns.size() - 1; ++i) {
			for (int k = i + 1; k < columns.size(); ++k) {
				ExportedColumn col1 = (ExportedColumn) columns.get(i);
				ExportedColumn col2 = (ExportedColumn) columns.get(k);

				String title1 = (col1.getLabel() != null) ? col1.getLabel()
						: col1.getName();
				String title2 = (col2.getLabel() != null) ? col2.getLabel()
						: col2.getName();

				if (title1.toLowerCase().compareTo(title2.toLowerCase()) > 0) {
					columns.set(i, col2);
					columns.set(k, col1);
				}
			}
		}
		return columns;
	}

	private boolean isDataObject(String queryId) {
		// The suffix check ignores case, so ".DATA" also matches; a null id is never a data
		// object.
		return (queryId != null) && (queryId.toLowerCase().endsWith(".data"));
	}

	private String getDataObjectName(String queryId) {
		// Only the text after the last dot is removed: "sales.data" gives "sales" and "a.b.data"
		// gives "a.b".
		int index = queryId.lastIndexOf('.');

		if (index >= 0) {
			queryId = queryId.substring(0, index);
		}

		return queryId;
	}
}
