package com.obvivio.common.paramvalueparser.paramvalues;

import java.util.List;

/**
 * Writes a multi-value parameter as one query-by-example string: the values joined by "|". A
 * backslash escapes "\" and "|" in every value and, in String values, also the wildcards "*" and
 * "?" and a leading comparison operator, so they stand for themselves.
 */
public class ParameterUtil {

	public static String escapeQBECharacters(List values, String type) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; values != null && i < values.size(); i++) {
			String value = values.get(i) == null ? "" : values.get(i).toString();
			if (i > 0) {
				sb.append('|');
			}
			for (int j = 0; j < value.length(); j++) {
				char c = value.charAt(j);
				boolean string = "String".equals(type);
				if (c == '\\' || c == '|' || (string && (c == '*' || c == '?' || (j == 0 && "<>=!".indexOf(c) >= 0)))) {
					sb.append('\\');
				}
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
