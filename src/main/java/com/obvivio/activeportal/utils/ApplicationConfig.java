/*
 * Holds application settings as static fields filled from servlet context init parameters.
 * PARAMETER_INFO maps each parameter name to a property name and a default value. setServletConfig
 * walks the parameter names the context declares and looks each one up in the table. For each
 * match it calls setValue, which uses reflection to find the field with that property name,
 * convert the string to the field's type and call the matching public static setter. Table entries
 * whose parameter the context does not declare are never visited, so those fields stay null rather
 * than taking the table default.
 */
package com.obvivio.activeportal.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

public class ApplicationConfig {
	/**
	 * All settings use wrapper types so that toObject's results and the setter lookup by field
	 * type line up; each is null until set.
	 */
	private static String contextPath = null;
	private static Long mdsRefreshFrequency = null;
	private static Boolean mdsEnabled = null;
	private static Boolean debugLog = null;
	private static String defaultView = null;
	private static Boolean enableClientSideRedirect = null;
	// Context parameter name, property name, default value
	private static final String PARAMETER_INFO[][] = {
			{ "CONTEXT_PATH", "contextPath", null },
			{ "MDS_ENABLED", "mdsEnabled", "true" },
			{ "MDS_REFRESH_FREQUENCY_SECONDS", "mdsRefreshFrequency",
					"300" },
			{ "ENABLE_DEBUG_LOGGING", "debugLog", "false" },
			{ "FILES_DEFAULT_VIEW", "defaultView", "Details" },
			{ "ENABLE_CLIENT_SIDE_REDIRECT",
					"enableClientSideRedirect", "false" } };

	/**
	 * Linear, case-sensitive search by parameter name that returns the whole row, or null for
	 * unknown names; the key must not be null.
	 */
	public static String[] getParameterInfo(String key) {
		for (int i = 0; i < PARAMETER_INFO.length; i++) {
			if (key.equals(PARAMETER_INFO[i][0])) {
				return PARAMETER_INFO[i];
			}
		}
		return null;
	}

	/**
	 * For example, "300" becomes Long 300. A non-numeric string throws NumberFormatException for
	 * Integer or Long. Boolean.valueOf yields true only for "true" in any case and false
	 * otherwise. Types not listed get the string back unchanged.
	 */
	public static Object toObject(String string, Class type) {
		if (type.equals(String.class)) {
			return string;
		} else if (type.equals(Integer.class)) {
			return Integer.valueOf(string);
		} else if (type.equals(Long.class)) {
			return Long.valueOf(string);
		} else if (type.equals(Boolean.class)) {
			return Boolean.valueOf(string);
		}
		return string;
	}

	// Calls the static setter matching the field's name and type
	public static void setValue(String propertyName, String propertyValue) {
		Class clazz = ApplicationConfig.class;
		try {
			StringBuffer methodName = new StringBuffer();
			// For example, "mdsRefreshFrequency" becomes "setMdsRefreshFrequency". An empty name
			// makes substring throw, and that exception is not among those caught below.
			methodName.append("set").append(propertyName.substring(0, 1).toUpperCase());
			methodName.append(propertyName.substring(1));
			Field field = clazz.getDeclaredField(propertyName);
			// getMethod finds only public methods, and the parameter type must match the field
			// type exactly.
			Method method = clazz.getMethod(methodName.toString(),
					field.getType());
			Object param = toObject(propertyValue, field.getType());
			// The receiver is null because the setters are static.
			method.invoke(null, param);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stored as well as read, so the configuration remains referenced after setup.
	 */
	private static ServletConfig sc = null;

	/**
	 * Expects a non-null config. Context parameters that have no row in PARAMETER_INFO are
	 * ignored.
	 */
	public static void setServletConfig(ServletConfig servletConfig) {
		sc = servletConfig;
		ServletContext servletContext = sc.getServletContext();
		Enumeration keysEnumeration = servletContext.getInitParameterNames();
		while (keysEnumeration.hasMoreElements()) {
			String key = (String) keysEnumeration.nextElement();
			String strInfo[] = ApplicationConfig.getParameterInfo(key);
			if (null != strInfo) {
				String property = strInfo[1];
				String defaultValue = strInfo[2];
				String value = servletContext.getInitParameter(key);
				// The default applies only when a declared name returns no value.
				if (null == value) {
					value = defaultValue;
				}
				ApplicationConfig.setValue(property, value);
			}
		}
	}

	/**
	 * Drives setValue directly with sample values, exercising the reflective setter lookup for
	 * Long, String and Boolean fields.
	 */
	public static void main(String[] args) {
		ApplicationConfig.setValue("mdsRefreshFrequency", "300");
		ApplicationConfig.setValue("contextPath", "/websphere");
		ApplicationConfig.setValue("mdsEnabled", "true");
	}

	public static String getContextPath() {
		return contextPath;
	}

	public static void setContextPath(String contextPath) {
		ApplicationConfig.contextPath = contextPath;
	}

	public static Long getMdsRefreshFrequency() {
		return mdsRefreshFrequency;
	}

	public static void setMdsRefreshFrequency(Long mdsRefreshFrequency) {
		ApplicationConfig.mdsRefreshFrequency = mdsRefreshFrequency;
	}

	public static Boolean getMdsEnabled() {
		return mdsEnabled;
	}

	public static void setMdsEnabled(Boolean mdsEnabled) {
		ApplicationConfig.mdsEnabled = mdsEnabled;
	}

	public static Boolean getDebugLog() {
		return debugLog;
	}

	public static void setDebugLog(Boolean debugLog) {
		ApplicationConfig.debugLog = debugLog;
	}

	public static String getDefaultView() {
		return defaultView;
	}

	public static void setDefaultView(String defaultView) {
		ApplicationConfig.defaultView = defaultView;
	}

	public static Boolean getEnableClientSideRedirect() {
		return enableClientSideRedirect;
	}

	public static void setEnableClientSideRedirect(
			Boolean enableClientSideRedirect) {
		ApplicationConfig.enableClientSideRedirect = enableClientSideRedirect;
	}

}
