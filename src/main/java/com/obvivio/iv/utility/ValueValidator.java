/*
 * Shows a stored literal as a user of the given locale would read it. Date types are formatted
 * with BIRT's DateFormatter and a medium pattern, number types with ICU's NumberFormat, and any
 * other type is returned as given.
 */
package com.obvivio.iv.utility;

import java.util.Locale;

import org.eclipse.birt.core.data.DataTypeUtil;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.core.format.DateFormatter;

import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.util.ULocale;

/**
 * Converts locale-neutral literals (ISO dates, plain numbers) to their display form in a locale.
 */
public class ValueValidator
{
	public static String literal2DisplayValue( String literal, String dataType, Locale locale )
			throws BirtException
	{
		// Null and empty literals are returned unchanged, so neither parser ever sees them.
		if ( literal == null || literal.length( ) == 0 )
		{
			return literal;
		}
		ULocale ulocale = ULocale.forLocale( locale );
		if ( IVDataTypeUtil.isDateType( dataType ) )
		{
			// The pattern follows the type: "date" gives Medium Date, "time" gives Medium Time,
			// and any other date type gives Medium Date Time.
			String pattern = "date".equalsIgnoreCase( dataType ) ? "Medium Date" //$NON-NLS-1$ //$NON-NLS-2$
					: "time".equalsIgnoreCase( dataType ) ? "Medium Time" : "Medium Date Time"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return new DateFormatter( pattern, ulocale ).format( DataTypeUtil.toDate( literal ) );
		}
		if ( IVDataTypeUtil.isNumberType( dataType ) )
		{
			return NumberFormat.getInstance( ulocale ).format( DataTypeUtil.toBigDecimal( literal ) );
		}
		return literal;
	}
}
