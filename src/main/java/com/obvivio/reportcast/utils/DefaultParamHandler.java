package com.obvivio.reportcast.utils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * Request parameters for servlets: the query string and the search criteria of a saved search.
 */
public class DefaultParamHandler extends ParamHandlerBean {

	/**
	 * The query string of the request's parameters, with a leading "?" when withQuestionMark.
	 */
	public String createQueryString(boolean withQuestionMark) {
		// A null exclude list keeps every parameter. The "?" is added only when at least one pair
		// is written, so a request without parameters gives "" even with withQuestionMark.
		return createQueryString(null, withQuestionMark ? "?" : "");
	}

	/**
	 * The search criteria of the request: each "__select" value is a column to select, each
	 * "__search_&lt;column&gt;" parameter a search value for the column; "__selecttype_&lt;column&gt;" and
	 * "__searchtype_&lt;column&gt;" say whether the column is given by "id" or by name. The result holds
	 * selectlist, selecttype, searchlist, searchtype (Hashtables) and llselectlist, llsearchlist
	 * (the columns in order).
	 */
	public Hashtable getSearchParameters() {
		Hashtable<String, String> selectList = new Hashtable<String, String>();
		Hashtable<String, String> selectType = new Hashtable<String, String>();
		Hashtable<String, String> searchList = new Hashtable<String, String>();
		Hashtable<String, String> searchType = new Hashtable<String, String>();
		LinkedList<String> llSelectList = new LinkedList<String>();
		LinkedList<String> llSearchList = new LinkedList<String>();
		String[] selected = request.getParameterValues("__select");
		for (int i = 0; selected != null && i < selected.length; i++) {
			// Blank names are skipped, and a repeated column is kept once at its first position,
			// so llselectlist holds no duplicates. The name is checked trimmed but stored as
			// given.
			if (selected[i].trim().length() > 0 && !selectList.containsKey(selected[i])) {
				selectList.put(selected[i], selected[i]);
				llSelectList.add(selected[i]);
				putIfSet(selectType, selected[i], request.getParameter("__selecttype_" + selected[i]));
			}
		}
		for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			String value = request.getParameter(name);
			// 9 is the length of "__search_", so a bare "__search_" with no column is dropped. An
			// empty value also adds no criterion.
			if (name.startsWith("__search_") && name.length() > 9 && value != null && value.length() > 0) {
				String column = name.substring(9);
				searchList.put(column, value);
				// The order here follows the request's name enumeration, which names each
				// parameter once, so a column appears at most once.
				llSearchList.add(column);
				putIfSet(searchType, column, request.getParameter("__searchtype_" + column));
			}
		}
		Hashtable<String, Object> result = new Hashtable<String, Object>();
		result.put("selectlist", selectList);
		result.put("selecttype", selectType);
		result.put("llselectlist", llSelectList);
		result.put("searchlist", searchList);
		result.put("searchtype", searchType);
		result.put("llsearchlist", llSearchList);
		return result;
	}

	/**
	 * An absent type parameter leaves no entry. Hashtable rejects null values, so putting it
	 * anyway would throw.
	 */
	private static void putIfSet(Hashtable<String, String> table, String key, String value) {
		if (value != null) {
			table.put(key, value);
		}
	}
}
