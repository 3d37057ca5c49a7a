package com.obvivio.activeportal.beans;

import com.obvivio.schemas.FieldDefinition;
import com.obvivio.schemas.Record;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The working copy of the table parameter being edited (session attribute
 * "com.obvivio.beans.parameters.table.currentTable"): its name, report, columns, rows and the row
 * being edited (-1 for none).
 */
public class CurrentTableBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String displayName;
	private String executableId;
	private FieldDefinition[] fieldDefinitions;
	private ArrayList rows = new ArrayList();
	private int editingRow = -1;

	public void clear() {
		name = null;
		displayName = null;
		executableId = null;
		fieldDefinitions = null;
		// A new list rather than rows.clear(), so a list earlier taken from getRows or given to
		// setRows keeps its rows.
		rows = new ArrayList();
		editingRow = -1;
	}

	public void deleteAllRows() {
		rows.clear();
		editingRow = -1;
	}

	public void deleteRow(int index) {
		if (index >= 0 && index < rows.size()) {
			rows.remove(index);
			// Removing a row shifts later indexes down by one, so the edit position is dropped
			// rather than left on a different row.
			editingRow = -1;
		}
	}

	/** The row at index; null when there is none. */
	public Record getRow(int index) {
		return index >= 0 && index < rows.size() ? (Record) rows.get(index) : null;
	}

	public void insertRow(Record row) {
		// Appends at the end, so existing indexes and the row being edited stay valid.
		rows.add(row);
	}

	/** Replaces the row being edited; does nothing when no row is. */
	public void updateCurrentRow(Record row) {
		// The upper bound is checked too, since rows can shrink or be swapped through getRows or
		// setRows after editingRow was set.
		if (editingRow >= 0 && editingRow < rows.size()) {
			rows.set(editingRow, row);
		}
	}

	public void setEditingRow(int editingRow) {
		// Not range-checked here; updateCurrentRow ignores an index outside the rows.
		this.editingRow = editingRow;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getExecutableId() {
		return executableId;
	}

	public void setExecutableId(String executableId) {
		this.executableId = executableId;
	}

	public FieldDefinition[] getFieldDefinitions() {
		return fieldDefinitions;
	}

	public void setFieldDefinitions(FieldDefinition[] fieldDefinitions) {
		this.fieldDefinitions = fieldDefinitions;
	}

	public ArrayList getRows() {
		// The live list, not a copy; changes made through it do not reset editingRow.
		return rows;
	}

	public void setRows(ArrayList rows) {
		this.rows = rows;
	}
}
