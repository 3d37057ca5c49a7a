package com.obvivio.iv.utility;

import com.obvivio.birt.report.model.api.dashboard.IColumnSettingHandle;
import com.obvivio.birt.report.model.api.dashboard.IDataSelectorHandle;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.model.impl.dashboard.IVGroupDataSelector;

import java.util.List;
import java.util.Locale;
import java.util.Map;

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
		// The match ignores case, and a null type matches none of these checks.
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
			// The client's spelling "dateTime" is mapped to BIRT's date-time name. Without this,
			// isDateType would reject it and the literal would come back unformatted.
			return ValueValidator.literal2DisplayValue( value, "dateTime".equalsIgnoreCase( dataType ) //$NON-NLS-1$
					? DesignChoiceConstants.COLUMN_DATA_TYPE_DATETIME : dataType, locale );
		}
		catch ( BirtException e )
		{
			return value;
		}
	}

	/** The selected values of the selector's first column as the locale shows them, or null. */
	public static String[] getFormattedValues( IDataSelectorHandle selector, Locale locale )
			throws IVExecutionException
	{
		List<IColumnSettingHandle> settings = selector.getColumnSettings( );
		// With no column settings, or no selected values in the first one, the result is null.
		List<String> values = settings.isEmpty( ) ? null : settings.get( 0 ).getSelectedValues( );
		return values == null ? null : format( values.toArray( new String[values.size( )] ), selector.getDataType( ), locale );
	}

	/** The selected values of a group selector by value column, as the locale shows them. */
	public static Map<String, String[]> getFormattedValues( IVGroupDataSelector selector, Locale locale )
			throws IVExecutionException
	{
		// The map from the selector is changed in place and returned.
		Map<String, String[]> values = selector.getLocaleNeutralValues( );
		for ( Map.Entry<String, String[]> e : values.entrySet( ) )
		{
			IColumnSettingHandle setting = selector.getColumnSetting( e.getKey( ) );
			// A value column without its own setting takes the selector's data type.
			e.setValue( format( e.getValue( ), setting == null ? selector.getDataType( ) : selector.getDataType( setting ), locale ) );
		}
		return values;
	}

	private static String[] format( String[] values, String dataType, Locale locale )
			throws IVExecutionException
	{
		String[] shown = new String[values.length];
		for ( int i = 0; i < values.length; i++ )
		{
			try
			{
				// Nulls, values with no type and strings are passed through. Unlike
				// getLocalizedDate, one unreadable value fails the whole call.
				shown[i] = values[i] == null || dataType == null || isTextType( dataType ) ? values[i]
						: ValueValidator.literal2DisplayValue( values[i], dataType, locale );
			}
			catch ( BirtException e )
			{
				throw new IVExecutionException( e );
			}
		}
		return shown;
	}

	/**
	 * The column that a level shows instead of its key, or null when it shows the key itself.
	 */
	public static String getLevelDisplayColumn( LevelHandle level )
	{
		// Only tabular levels have a display column. A blank name counts as none.
		String expr = level == null ? null : ( level instanceof TabularLevelHandle ? ( (TabularLevelHandle) level ).getDisplayColumnName( ) : null );
		return expr == null || expr.trim( ).length( ) == 0 ? null : expr;
	}
}
