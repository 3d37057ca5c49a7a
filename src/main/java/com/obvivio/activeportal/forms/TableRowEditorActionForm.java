package com.obvivio.activeportal.forms;

import com.obvivio.schemas.FieldDefinition;
import com.obvivio.schemas.FieldValue;

/**
 * One row of a table parameter in the row editor (mode "insert" or "edit"): the field values the
 * page posts as fieldValues[i].value, with the columns and definitions they are edited against.
 * The form lives in the session between the loading of the row and its saving.
 */
public class TableRowEditorActionForm extends BaseActionForm {

	private static final long serialVersionUID = 1L;

	/**
	 * The row is posted as fieldValues[i].value, so the session form must already hold an element
	 * at each posted index before the request is populated.
	 */
	private boolean postback;
	private String mode;
	private String title;
	private String[] columnNames;
	private String[] columnTypeDescription;
	private FieldDefinition[] fieldDefinitions;
	private FieldValue[] fieldValues;

	/** Also re-decodes the posted field values. */
	public void fixUTF8() {
		super.fixUTF8();
		// The base fields are decoded first. A null array ends the loop at once, and null values
		// stay null.
		for (int i = 0; fieldValues != null && i < fieldValues.length; i++) {
			if (fieldValues[i].getValue() != null) {
				fieldValues[i].setValue(com.obvivio.reportcast.utils.StaticFuncs.fixUTF8(fieldValues[i].getValue()));
			}
		}
	}

	public boolean isPostback() { return postback; }
	public void setPostback(boolean postback) { this.postback = postback; }
	public String getMode() { return mode; }
	public void setMode(String mode) { this.mode = mode; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String[] getColumnNames() { return columnNames; }
	public void setColumnNames(String[] columnNames) { this.columnNames = columnNames; }
	public String[] getColumnTypeDescription() { return columnTypeDescription; }
	public void setColumnTypeDescription(String[] columnTypeDescription) { this.columnTypeDescription = columnTypeDescription; }
	public FieldDefinition[] getFieldDefinitions() { return fieldDefinitions; }
	public void setFieldDefinitions(FieldDefinition[] fieldDefinitions) { this.fieldDefinitions = fieldDefinitions; }
	public FieldValue[] getFieldValues() { return fieldValues; }
	public void setFieldValues(FieldValue[] fieldValues) { this.fieldValues = fieldValues; }
}
