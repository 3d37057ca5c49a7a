package com.obvivio.iv.model.impl.dashboard;

import com.obvivio.birt.report.model.api.dashboard.IColumnSettingHandle;
import com.obvivio.birt.report.model.api.dashboard.IDataSelectorHandle;
import com.obvivio.iv.exception.IVExecutionException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.eclipse.birt.report.model.api.ComputedColumnHandle;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;

import com.ibm.icu.util.ULocale;

/**
 * A selector of several columns (a selector group): one column setting per column, each with its
 * selected values. A selector choosing a data mart's version keeps the version in its property
 * "dataMartVersion".
 */
public abstract class IVGroupDataSelector extends IVSelector
{
	/**
	 * Zero-length array, shared as the toArray type and as the empty result.
	 */
	protected static final String[] STRING_TYPE = new String[0];

	public static final String DATA_MART_VERSION = "dataMartVersion"; //$NON-NLS-1$

	protected IVGroupDataSelector( ReportDesignHandle designHandle, IDataSelectorHandle selectorHandle )
	{
		super( designHandle, selectorHandle );
	}

	/** Sets the selected values from the client's strings. */
	public abstract boolean setValues( String[] values ) throws IVExecutionException;

	@Override
	public boolean isGroupSelector( )
	{
		return true;
	}

	/** The column setting of the value column, or null. */
	public IColumnSettingHandle getColumnSetting( String valueColumn )
	{
		for ( Object setting : getAllColumnSettings( ) )
		{
			if ( ( (IColumnSettingHandle) setting ).getValueColumn( ).equals( valueColumn ) )
			{
				return (IColumnSettingHandle) setting;
			}
		}
		return null;
	}

	/** The data type of the setting's value column: that of the selector's binding of it. */
	public String getDataType( IColumnSettingHandle setting )
	{
		for ( Iterator it = selectorHandle.columnBindingsIterator( ); it != null && it.hasNext( ); )
		{
			ComputedColumnHandle binding = (ComputedColumnHandle) it.next( );
			if ( binding.getName( ).equals( setting.getValueColumn( ) ) )
			{
				return binding.getDataType( );
			}
		}
		// Falls back to the selector's own data type when no binding bears the value column's
		// name.
		return getDataType( );
	}

	/** The setting's selected values as stored (locale-neutral); "null" stands for a null value. */
	public String[] getLocaleNeutralValues( IColumnSettingHandle setting )
	{
		List<String> values = setting.getSelectedValues( );
		if ( values == null )
		{
			return STRING_TYPE;
		}
		// The literal "null" becomes a null entry. For example, ["a","null"] gives {"a", null}.
		String[] neutral = values.toArray( STRING_TYPE );
		for ( int i = 0; i < neutral.length; i++ )
		{
			neutral[i] = "null".equals( neutral[i] ) ? null : neutral[i]; //$NON-NLS-1$
		}
		return neutral;
	}

	public int getDataMartVersion( )
	{
		Object version = selectorHandle.getProperty( DATA_MART_VERSION );
		// A missing or non-numeric property reads as version 0.
		return version instanceof Number ? ( (Number) version ).intValue( ) : 0;
	}

	public void setDataMartVersion( int version ) throws IVExecutionException
	{
		try
		{
			( (DesignElementHandle) selectorHandle ).setProperty( DATA_MART_VERSION, Integer.valueOf( version ) );
		}
		catch ( SemanticException e )
		{
			throw new IVExecutionException( e );
		}
	}

	/** The format pattern of the setting's display values, chosen by the display data type. */
	public String getFormat( IColumnSettingHandle setting, ULocale locale )
	{
		String type = getDisplayDataType( setting );
		// Type names are compared case-insensitively. "string" takes the string format, while
		// "decimal", "float" and "integer" take the number format. Any other non-null type takes
		// the date-time format, and a null type gives null.
		return "string".equalsIgnoreCase( type ) ? setting.getStringFormat( ) //$NON-NLS-1$
				: "decimal".equalsIgnoreCase( type ) || "float".equalsIgnoreCase( type ) //$NON-NLS-1$ //$NON-NLS-2$
						|| "integer".equalsIgnoreCase( type ) ? setting.getNumberFormat( ) //$NON-NLS-1$
						: type == null ? null : setting.getDateTimeFormat( );
	}

	/** The data type of the setting's display column (its value column when it has none). */
	public String getDisplayDataType( IColumnSettingHandle setting )
	{
		String display = setting.getDisplayColumn( );
		// Without a display column the loop does not run, and the value column's type is used.
		for ( Iterator it = selectorHandle.columnBindingsIterator( ); display != null && it != null && it.hasNext( ); )
		{
			ComputedColumnHandle binding = (ComputedColumnHandle) it.next( );
			if ( binding.getName( ).equals( display ) )
			{
				return binding.getDataType( );
			}
		}
		return getDataType( setting );
	}

	/** The setting's selected values, with the commas the client sends as %2C restored. */
	public List<String> processCommanInSelectedValues( IColumnSettingHandle setting, Locale locale )
	{
		List<String> values = new ArrayList<String>( );
		// No selected values give an empty list. For example, "a%2Cb" becomes "a,b".
		for ( String value : setting.getSelectedValues( ) == null ? values : setting.getSelectedValues( ) )
		{
			values.add( value == null ? null : value.replaceAll( "%2C", "," ) ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return values;
	}
}
