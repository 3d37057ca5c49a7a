package com.obvivio.parameter;

import com.obvivio.activeportal.actions.AcJobAction;
import com.obvivio.schemas.ParameterValue;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Report parameter values that a request gives outside the parameter page: the request's own
 * parameters that no job or viewer field reserves, and the values kept in the session under
 * "__reportparam" for names the request does not give.
 */
public class ReportParameterUtil {

	/**
	 * Request values win over session values of the same name, case ignored; null, not an empty
	 * array, when there are none.
	 */
	public static ParameterValue[] getURLAndSessionLevelReportParameters(HttpServletRequest request) {
		Map<String, ParameterValue> values = new LinkedHashMap<String, ParameterValue>();
		for (Enumeration names = request.getParameterNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			if (!isReserved(name)) {
				ParameterValue value = new ParameterValue();
				value.setName(name);
				// Only the first value of a repeated request parameter is taken.
				value.setValue(request.getParameter(name));
				value.setValueIsNull(Boolean.FALSE);
				// Keys in lower case so a session value differing only in case does not repeat it;
				// insertion order puts request values first.
				values.put(name.toLowerCase(), value);
			}
		}
		Object kept = request.getSession().getAttribute("__reportparam");
		// Anything else kept under that name is ignored.
		if (kept instanceof ParameterValue[]) {
			for (ParameterValue value : (ParameterValue[]) kept) {
				// Session values without a name are skipped.
				if (value.getName() != null && !values.containsKey(value.getName().toLowerCase())) {
					values.put(value.getName().toLowerCase(), value);
				}
			}
		}
		return values.isEmpty() ? null : values.values().toArray(new ParameterValue[values.size()]);
	}

	/** Job and viewer fields, page settings and the form's own indexed fields are no report parameters. */
	private static boolean isReserved(String name) {
		// A name holding "[" or "." is taken as a form field, never a report parameter.
		if (name.startsWith("__pagesettings_") || name.indexOf('[') >= 0 || name.indexOf('.') >= 0) {
			return true;
		}
		for (Object reserved : AcJobAction.getReservedParameters()) {
			if (name.equalsIgnoreCase((String) reserved)) {
				return true;
			}
		}
		return false;
	}
}
