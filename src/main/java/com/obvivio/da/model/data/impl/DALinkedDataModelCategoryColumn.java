/*
 * Wraps one category column handle of a linked data model and answers questions about it. The
 * display name comes from the column hints of the aliased origin data set. The data type comes
 * from the bound result set column when there is one.
 */
package com.obvivio.da.model.data.impl;

import com.obvivio.birt.report.model.api.AliasDataSetHandle;
import com.obvivio.birt.report.model.api.CategoryColumnHandle;
import com.obvivio.da.model.data.IDALinkedDataModelCategoryColumn;
import com.obvivio.da.model.impl.DAElement;
import com.obvivio.iv.model.impl.data.IVDataSet;

import java.util.Map;

import org.eclipse.birt.report.model.api.ColumnHintHandle;
import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ResultSetColumnHandle;

public class DALinkedDataModelCategoryColumn extends DAElement implements IDALinkedDataModelCategoryColumn {

	CategoryColumnHandle categoryColumnHandle = null;
	ResultSetColumnHandle resultSetColumn = null;

	public DALinkedDataModelCategoryColumn(ReportDesignHandle designHandle, CategoryColumnHandle handle) {
		super(designHandle);
		categoryColumnHandle = handle;
		// The result set column is captured once here; when it is null, the result-set getters
		// below return null or fall back.
		resultSetColumn = handle.getResultSetColumn();
	}

	public String getName() {
		return categoryColumnHandle.getName();
	}

	public String getDisplayName() {
		// Walks from the alias data set to its origin data set, then to that set's column hints:
		// the hint map stored under the null key is looked up by this column's name. Returns null
		// when there is no alias data set, no hint map, no matching hint, or the hint has no
		// display name.
		AliasDataSetHandle aliasDs = categoryColumnHandle.getAliasDataSet();
		if (aliasDs == null)
			return null;
		DataSetHandle dataSet = aliasDs.getOriginDataSet();
		IVDataSet ivDs = new IVDataSet(designHandle, dataSet);
		if (ivDs != null) {
			Map allColumns = ivDs.getAllColumnHints();
			if (allColumns != null) {
				Map map = (Map) allColumns.get(null);
				ColumnHintHandle columnHint = (ColumnHintHandle) map.get(categoryColumnHandle.getName());
				if (columnHint != null && columnHint.getDisplayName() != null) {
					return columnHint.getDisplayName();
				}
			}
		}
		return null;
	}

	public String getResultSetColumnName() {
		return resultSetColumn != null ? resultSetColumn.getColumnName() : null;
	}

	public String getDataType() {
		// Prefers the result set column's type; the category column's own type is used only when
		// no result set column is bound.
		return resultSetColumn != null ? resultSetColumn.getDataType() : categoryColumnHandle.getDataType();
	}

	public CategoryColumnHandle getCategoryColumnHandle() {
		return categoryColumnHandle;
	}
}
