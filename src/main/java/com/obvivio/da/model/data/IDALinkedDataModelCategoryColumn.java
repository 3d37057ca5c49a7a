/*
 * Read-only view of one category column in a linked data model: its names, data type and
 * underlying handle.
 */
package com.obvivio.da.model.data;

import com.obvivio.birt.report.model.api.CategoryColumnHandle;

public interface IDALinkedDataModelCategoryColumn {
	String getName();

	String getResultSetColumnName();

	String getDataType();

	String getDisplayName();

	CategoryColumnHandle getCategoryColumnHandle();
}
