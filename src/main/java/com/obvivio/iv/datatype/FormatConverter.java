/*
 * Builds the viewer's Format for a column from a BIRT FormatValue, and a FormatValue from a bare
 * pattern. from() sets the result set data type first, then puts the value's category, pattern and
 * optional locale into a single CategoryChoice. That choice goes under exactly one of the number,
 * date-time, boolean or string formats, chosen by the column's data type. to() goes the other way
 * and carries only a pattern.
 */
package com.obvivio.iv.datatype;

import com.obvivio.iv.utility.IVDataTypeUtil;
import com.obvivio.schemas.CategoryChoice;
import com.obvivio.schemas.CategoryChoiceList;
import com.obvivio.schemas.Format;
import com.obvivio.schemas.LocaleInfo;
import com.obvivio.schemas.NumberCategoryChoice;
import com.obvivio.schemas.NumberCategoryChoiceList;
import com.obvivio.schemas.ResultSetDataType;

import org.eclipse.birt.report.model.api.elements.DesignChoiceConstants;
import org.eclipse.birt.report.model.api.elements.structures.FormatValue;
import org.eclipse.birt.report.model.api.elements.structures.StringFormatValue;

import com.ibm.icu.util.ULocale;

/**
 * Converts a BIRT format value of a column into the viewer's Format: the result set data type and,
 * under the list that fits that type, the format's category, pattern and locale.
 */
public class FormatConverter
{
	public static Format from( String columnName, String dataType, FormatValue formatValue )
	{
		Format format = new Format( );
		format.setResultSetDataType( toResultSetDataType( dataType ) );
		// With no format value the Format carries only its data type; none of the four format
		// lists is set here.
		if ( formatValue == null )
		{
			return format;
		}
		CategoryChoice choice = new CategoryChoice( );
		choice.setCategory( formatValue.getCategory( ) );
		choice.setPattern( formatValue.getPattern( ) );
		// The locale is optional and leaves the choice without LocaleInfo when absent; only
		// language and country are copied over.
		ULocale locale = formatValue.getLocale( );
		if ( locale != null )
		{
			LocaleInfo info = new LocaleInfo( );
			info.setLanguage( locale.getLanguage( ) );
			info.setCountry( locale.getCountry( ) );
			choice.setLocaleInfo( info );
		}
		CategoryChoiceList list = new CategoryChoiceList( );
		list.setCategoryChoice( new CategoryChoice[]{choice} );
		// Number columns need the extra NumberCategoryChoice wrapper around the same choice. Date
		// types are tested before boolean, and any type not matched by these tests falls through
		// to the string format.
		if ( IVDataTypeUtil.isNumberType( dataType ) )
		{
			NumberCategoryChoice numberChoice = new NumberCategoryChoice( );
			numberChoice.setCategoryChoice( choice );
			NumberCategoryChoiceList numberList = new NumberCategoryChoiceList( );
			numberList.setNumberCategoryChoice( new NumberCategoryChoice[]{numberChoice} );
			format.setNumberFormat( numberList );
		}
		else if ( IVDataTypeUtil.isDateType( dataType ) )
		{
			format.setDateTimeFormat( list );
		}
		else if ( DesignChoiceConstants.COLUMN_DATA_TYPE_BOOLEAN.equalsIgnoreCase( dataType ) )
		{
			format.setBooleanFormat( list );
		}
		else
		{
			format.setStringFormat( list );
		}
		return format;
	}

	/** A format value holding the pattern, or null for none. */
	public static FormatValue to( String pattern )
	{
		// Null maps to null; any other pattern, even an empty one, yields a StringFormatValue with
		// only its pattern set here.
		if ( pattern == null )
		{
			return null;
		}
		FormatValue value = new StringFormatValue( );
		value.setPattern( pattern );
		return value;
	}

	/**
	 * Compares the BIRT column data type name against the DesignChoiceConstants names without
	 * regard to case, so "INTEGER" and "integer" both give Integer; a null or unmatched name fails
	 * every equalsIgnoreCase test and gives String.
	 */
	static ResultSetDataType toResultSetDataType( String dataType )
	{
		if ( DesignChoiceConstants.COLUMN_DATA_TYPE_DATETIME.equalsIgnoreCase( dataType ) )
			return ResultSetDataType.Datetime;
		if ( DesignChoiceConstants.COLUMN_DATA_TYPE_DATE.equalsIgnoreCase( dataType ) )
			return ResultSetDataType.Date;
		if ( DesignChoiceConstants.COLUMN_DATA_TYPE_TIME.equalsIgnoreCase( dataType ) )
			return ResultSetDataType.Time;
		if ( DesignChoiceConstants.COLUMN_DATA_TYPE_INTEGER.equalsIgnoreCase( dataType ) )
			return ResultSetDataType.Integer;
		if ( DesignChoiceConstants.COLUMN_DATA_TYPE_FLOAT.equalsIgnoreCase( dataType ) )
			return ResultSetDataType.Float;
		if ( DesignChoiceConstants.COLUMN_DATA_TYPE_DECIMAL.equalsIgnoreCase( dataType ) )
			return ResultSetDataType.Decimal;
		if ( DesignChoiceConstants.COLUMN_DATA_TYPE_BOOLEAN.equalsIgnoreCase( dataType ) )
			return ResultSetDataType.Boolean;
		return ResultSetDataType.String;
	}
}
