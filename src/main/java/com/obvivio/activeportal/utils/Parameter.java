package com.obvivio.activeportal.utils;

import com.obvivio.common.util.AcLocale;
import com.obvivio.schemas.ParameterDefinition;
import com.obvivio.schemas.ParameterValue;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.struts.util.MessageResources;

/**
 * Report parameter values between their locale-neutral form (yyyy-MM-dd, HH:mm:ss, 1234.5, true)
 * and what the user sees.
 */
public class Parameter {

	/** A Boolean parameter's value as "true" or "false" (a check box posts "on"). */
	public static void changeBooleanParamValue(ParameterDefinition definition, ParameterValue value) {
		// Only Boolean definitions change; other types and missing values are left as they are.
		if (definition == null || value == null || value.getValue() == null
				|| !"Boolean".equalsIgnoreCase(String.valueOf(definition.getDataType()))) {
			return;
		}
		String v = value.getValue().trim();
		// "on" from a check box and "1" count as true; anything else, "yes" included, becomes
		// "false".
		value.setValue(String.valueOf("true".equalsIgnoreCase(v) || "on".equalsIgnoreCase(v) || "1".equals(v)));
	}

	/**
	 * A locale-neutral value of the given data type as the locale writes it; the value itself when
	 * it is not in the neutral form.
	 */
	public static String getLocalizedValue(String value, String dataType, Locale locale) {
		if (value == null || dataType == null || locale == null) {
			return value;
		}
		try {
			String type = dataType.toLowerCase();
			if (type.equals("date")) {
				return DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(new SimpleDateFormat("yyyy-MM-dd").parse(value));
			} else if (type.equals("datetime")) {
				// Accepts the ISO "T" separator. "yyyy-MM-dd HH:mm" is exactly 16 characters, so a
				// longer value is read with seconds.
				String v = value.replace('T', ' ');
				String pattern = v.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm";
				return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale).format(new SimpleDateFormat(pattern).parse(v));
			} else if (type.equals("time")) {
				return DateFormat.getTimeInstance(DateFormat.MEDIUM, locale).format(new SimpleDateFormat("HH:mm:ss").parse(value));
			} else if (type.equals("integer")) {
				// A value with a fraction, or beyond the long range, throws NumberFormatException
				// and comes back unchanged.
				return NumberFormat.getIntegerInstance(locale).format(Long.parseLong(value.trim()));
			} else if (type.equals("float") || type.equals("double") || type.equals("decimal") || type.equals("currency")) {
				NumberFormat format = NumberFormat.getNumberInstance(locale);
				// Shows every decimal written: "1234.5678" has scale 4, so en-US gives
				// "1,234.5678" where the default of 3 would round to "1,234.568". A negative
				// scale, as in "1E+3", counts as 0.
				format.setMaximumFractionDigits(Math.max(0, new BigDecimal(value.trim()).scale()));
				return format.format(new BigDecimal(value.trim()));
			}
		} catch (ParseException e) {
			return value;
		} catch (NumberFormatException e) {
			return value;
		}
		return value;
	}

	/**
	 * A column's description for the table parameter editor: its data type's label, then
	 * "(required)" and the default value when there are. The labels are the messages
	 * "datatype.<type>", "LBL_REQUIRED" and "LBL_DEFAULT_VALUE"; a missing message leaves the plain
	 * word.
	 */
	public static String getDisplayTypeAndRequiredString(Object owner, MessageResources resources, AcLocale locale,
			String controlType, String dataType, Object selectValues, boolean isNull, boolean isRequired,
			String defaultValue) {
		Locale javaLocale = locale == null ? null : locale.getJavaLocale();
		StringBuffer sb = new StringBuffer();
		if (dataType != null) {
			sb.append(message(resources, javaLocale, "datatype." + dataType.toLowerCase(), dataType));
		}
		if (isRequired) {
			// With both parts the result reads like "Date (required), default: 5".
			sb.append(sb.length() > 0 ? " " : "").append('(').append(message(resources, javaLocale, "LBL_REQUIRED", "required")).append(')');
		}
		if (!isNull && defaultValue != null && defaultValue.length() > 0) {
			sb.append(sb.length() > 0 ? ", " : "").append(message(resources, javaLocale, "LBL_DEFAULT_VALUE", "default"))
					.append(": ").append(defaultValue);
		}
		return sb.toString();
	}

	private static String message(MessageResources resources, Locale locale, String key, String dflt) {
		String msg = resources == null ? null : resources.getMessage(locale, key);
		// Struts gives a missing message as null or as "???key???", depending on the resources;
		// both fall back to the plain word.
		return msg == null || msg.startsWith("???") ? dflt : msg;
	}
}
