package com.obvivio.activeportal.beans;

import com.obvivio.schemas.FieldDefinition;
import com.obvivio.schemas.ParameterDefinition;
import com.obvivio.schemas.Record;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The table parameters of one report (its executable id): each table's definition and its rows,
 * which start as the definition's default rows.
 */
public class TableParameterListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String executableId;
	private final Map<String, ParameterDefinition> tables = new LinkedHashMap<String, ParameterDefinition>();
	private final Map<String, ArrayList> rows = new LinkedHashMap<String, ArrayList>();

	public void addTable(ParameterDefinition definition) {
		// A second table with the same name replaces the definition and its rows; the
		// LinkedHashMap keeps the table at the place where it was first added.
		tables.put(definition.getName(), definition);
		ArrayList tableRows = new ArrayList();
		// Without default values, or without records in them, the table starts with an empty list,
		// never null.
		if (definition.getDefaultTableValues() != null && definition.getDefaultTableValues().getRecord() != null) {
			Record[] records = definition.getDefaultTableValues().getRecord();
			// The list is new, so adding or removing rows leaves the definition's array as it is;
			// the Record objects themselves are shared with it.
			tableRows.addAll(Arrays.asList(records));
		}
		rows.put(definition.getName(), tableRows);
	}

	public void clearTables() {
		tables.clear();
		rows.clear();
	}

	public ParameterDefinition getTableDefinition(String name) {
		return tables.get(name);
	}

	public FieldDefinition[] getFieldDefinitions(String name) {
		ParameterDefinition definition = tables.get(name);
		// Null both for an unknown table and for one without a record definition.
		return definition == null || definition.getRecordDefinition() == null ? null
				: definition.getRecordDefinition().getFieldDefinition();
	}

	/** The table's rows, the list itself (changes to it are the table's); null for no such table. */
	public ArrayList getRows(String name) {
		return rows.get(name);
	}

	public String getExecutableId() {
		return executableId;
	}

	public void setExecutableID(String executableId) {
		this.executableId = executableId;
	}
}
