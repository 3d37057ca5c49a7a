/*
 * Converts report parameters between the engine's objects and the SOAP types. Parameter
 * definitions go out as ParameterDefinition arrays, reusing the pair converter for choice lists.
 * Incoming ParameterValue arrays come back as ReportParameterValue lists, reusing the record
 * converter for table values. All methods are static and keep no state; null input gives null,
 * except for parameter values, where it gives an empty list.
 */
package com.obvivio.reportservice;

import com.obvivio.reportapi.engine.ReportParameter;
import com.obvivio.reportapi.engine.ReportParameterValue;
import com.obvivio.schemas.ArrayOfNameValuePair;
import com.obvivio.schemas.ArrayOfRecord;
import com.obvivio.schemas.DataType;
import com.obvivio.schemas.FieldValue;
import com.obvivio.schemas.NameValuePair;
import com.obvivio.schemas.ParameterDefinition;
import com.obvivio.schemas.ParameterDefinitionControlType;
import com.obvivio.schemas.ParameterValue;
import com.obvivio.schemas.Record;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts between the report engine's parameter types and the SOAP types of the pages.
 */
public class ConversionUtil {

	/** Map.Entry items of label to value become name/value pairs; null stays null. */
	public static NameValuePair[] convertJREMNameValuePairsToSoapNameValuePairs(List entries) {
		if (entries == null)
			return null;
		NameValuePair[] pairs = new NameValuePair[entries.size()];
		for (int i = 0; i < pairs.length; i++) {
			// Each item must be a Map.Entry, or the cast throws. Key and value become text through
			// toString, and nulls stay null.
			Map.Entry entry = (Map.Entry) entries.get(i);
			pairs[i] = new NameValuePair();
			pairs[i].setName(entry.getKey() == null ? null : entry.getKey().toString());
			pairs[i].setValue(entry.getValue() == null ? null : entry.getValue().toString());
		}
		return pairs;
	}

	public static ParameterDefinition[] convertJREMParamsToParameterDefinitionArray(List params) {
		if (params == null)
			return null;
		ParameterDefinition[] defs = new ParameterDefinition[params.size()];
		for (int i = 0; i < defs.length; i++) {
			ReportParameter p = (ReportParameter) params.get(i);
			ParameterDefinition pd = new ParameterDefinition();
			pd.setName(p.getName());
			pd.setDisplayName(p.getDisplayName());
			pd.setGroup(p.getGroup());
			pd.setCascadingParentName(p.getCascadingParentName());
			// Type and control type are looked up in the SOAP enumerations by their text; a null
			// text leaves the field unset.
			pd.setDataType(p.getDataType() == null ? null : DataType.fromValue(p.getDataType()));
			pd.setControlType(p.getControlType() == null ? null
					: ParameterDefinitionControlType.fromValue(p.getControlType()));
			pd.setDefaultValue(p.getDefaultValue());
			// The null flag comes from the default itself, so a parameter without a default is
			// sent with DefaultValueIsNull true.
			pd.setDefaultValueIsNull(Boolean.valueOf(p.getDefaultValue() == null));
			pd.setIsHidden(Boolean.valueOf(p.getIsHidden()));
			pd.setIsRequired(Boolean.valueOf(p.getIsRequired()));
			NameValuePair[] pairs = convertJREMNameValuePairsToSoapNameValuePairs(p.getSelectionList());
			// Without a selection list the field stays unset; an empty list still gives an empty
			// array.
			if (pairs != null)
				pd.setSelectNameValueList(new ArrayOfNameValuePair(pairs));
			defs[i] = pd;
		}
		return defs;
	}

	/** The rows of a table value, each a Map of column name to value; null stays null. */
	public static List convertSoapArrayofRecordToJREMArrayOfRecord(ArrayOfRecord records) {
		if (records == null || records.getRecord() == null)
			return null;
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Record record : records.getRecord()) {
			// LinkedHashMap keeps fields in record order; a repeated field name keeps only its
			// last value.
			Map<String, String> row = new LinkedHashMap<String, String>();
			FieldValue[] fields = record.getFieldValue();
			for (int i = 0; fields != null && i < fields.length; i++)
				row.put(fields[i].getName(), fields[i].getValue());
			rows.add(row);
		}
		return rows;
	}

	public static List convertSoapParameterValuesToJREMReportParameterValues(ParameterValue[] values) {
		List<ReportParameterValue> result = new ArrayList<ReportParameterValue>();
		for (int i = 0; values != null && i < values.length; i++) {
			ReportParameterValue v = new ReportParameterValue();
			v.setName(values[i].getName());
			// Only an explicit TRUE marks the value null, and a null flag counts as false. When
			// the value is marked null, any sent value is dropped.
			boolean isNull = Boolean.TRUE.equals(values[i].getValueIsNull());
			v.setIsValueNull(Boolean.valueOf(isNull));
			v.setValue(isNull ? null : values[i].getValue());
			v.setTableValue(convertSoapArrayofRecordToJREMArrayOfRecord(values[i].getTableValue()));
			result.add(v);
		}
		return result;
	}
}
