package com.obvivio.iv.utility;

import java.util.Locale;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.report.model.api.elements.DesignChoiceConstants;
import org.eclipse.birt.report.model.api.olap.LevelHandle;
import org.eclipse.birt.report.model.api.olap.TabularLevelHandle;

/**
 * Checks on BIRT column data type names ("date-time", "integer", "string", ...).
 */
public class IVDataTypeUtil
{
	public static boolean isDateType( String dataType )
	{
		return DesignChoiceConstants.COLUMN_DATA_TYPE_DATETIME.equalsIgnoreCase( dataType )
				|| DesignChoiceConstants.COLUMN_DATA_TYPE_DATE.equalsIgnoreCase( dataType )
				|| DesignChoiceConstants.COLUMN_DATA_TYPE_TIME.equalsIgnoreCase( dataType );
	}

	public static boolean isNumberType( String dataType )
	{
		return DesignChoiceConstants.COLUMN_DATA_TYPE_INTEGER.equalsIgnoreCase( dataType )
				|| DesignChoiceConstants.COLUMN_DATA_TYPE_FLOAT.equalsIgnoreCase( dataType )
				|| DesignChoiceConstants.COLUMN_DATA_TYPE_DECIMAL.equalsIgnoreCase( dataType );
	}

	public static boolean isTextType( String dataType )
	{
		return DesignChoiceConstants.COLUMN_DATA_TYPE_STRING.equalsIgnoreCase( dataType );
	}

	/**
	 * A locale-neutral date, time or date-time value as the locale shows it; the value itself when
	 * it cannot be read.
	 */
	public static String getLocalizedDate( String value, Locale locale, String dataType )
	{
		try
		{
			return ValueValidator.literal2DisplayValue( value, "dateTime".equalsIgnoreCase( dataType ) //$NON-NLS-1$
					? DesignChoiceConstants.COLUMN_DATA_TYPE_DATETIME : dataType, locale );
		}
		catch ( BirtException e )
		{
			return value;
		}
	}

	/**
	 * The column that a level shows instead of its key, or null when it shows the key itself.
	 */
	public static String getLevelDisplayColumn( LevelHandle level )
	{
		String expr = level == null ? null : ( level instanceof TabularLevelHandle ? ( (TabularLevelHandle) level ).getDisplayColumnName( ) : null );
		return expr == null || expr.trim( ).length( ) == 0 ? null : expr;
	}
}
