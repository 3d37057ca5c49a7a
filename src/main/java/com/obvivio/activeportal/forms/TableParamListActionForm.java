/*
 * Carries one table parameter's columns, hidden flags, rows and field definitions for the table
 * list page as plain properties. Before each request fills the form, reset nulls every field and
 * drops postback, so any value the page needs must be set again during that same request.
 */
package com.obvivio.activeportal.forms;

import com.obvivio.schemas.FieldDefinition;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/** The rows of one table parameter as the table list page shows them: columns, hidden flags and records. */
public class TableParamListActionForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	/**
	 * Raised only through setPostback, and false again at the start of each request.
	 */
	private boolean postback;
	private String executableId;
	private String tableName;
	private String tableDisplayName;
	private ArrayList columnNames;
	private ArrayList rows;
	/**
	 * Stored as given: nothing here checks that isHidden, columnNames and rows agree in length or
	 * order.
	 */
	private boolean[] isHidden;
	private FieldDefinition[] fieldDefinitions;

	public void reset(ActionMapping mapping, HttpServletRequest request) {
		postback = false;
		executableId = tableName = tableDisplayName = null;
		columnNames = rows = null;
		isHidden = null;
		fieldDefinitions = null;
	}

	public boolean isPostback() { return postback; }
	public void setPostback(boolean postback) { this.postback = postback; }
	public void setExecutableId(String executableId) { this.executableId = executableId; }
	public String getTableName() { return tableName; }
	public void setTableName(String tableName) { this.tableName = tableName; }
	public String getTableDisplayName() { return tableDisplayName; }
	public void setTableDisplayName(String tableDisplayName) { this.tableDisplayName = tableDisplayName; }
	public ArrayList getColumnNames() { return columnNames; }
	public void setColumnNames(ArrayList columnNames) { this.columnNames = columnNames; }
	public ArrayList getRows() { return rows; }
	public void setRows(ArrayList rows) { this.rows = rows; }
	public boolean[] getIsHidden() { return isHidden; }
	public void setIsHidden(boolean[] isHidden) { this.isHidden = isHidden; }
	public void setFieldDefinitions(FieldDefinition[] fieldDefinitions) { this.fieldDefinitions = fieldDefinitions; }
}
