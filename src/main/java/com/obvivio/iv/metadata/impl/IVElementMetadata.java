/*
 * Builds the JSON metadata that describes one report element and its data to a client. It covers
 * the element's identity, column bindings, simple, advanced, slicer and top/bottom filters, data
 * set and cube structures, value formats, fonts, parameters and result-set columns. Static helpers
 * turn each model object into a JSON fragment. Instance methods combine these fragments using the
 * stored context and overridable hooks, which return null or empty values here. getMetadatas
 * drives the work from a set of type names: it calls getMetadata for each name and files the
 * results under the element's iid in one shared object. Several per-instance HashMaps hold data
 * set, cube and list results, so repeated requests on the same instance return the same JSON
 * objects.
 */
package com.obvivio.iv.metadata.impl;

import com.obvivio.birt.report.model.api.CategoryColumnHandle;
import com.obvivio.birt.report.model.api.CategoryHandle;
import com.obvivio.birt.report.model.api.LinkedDataModelHandle;
import com.obvivio.common.birtExpressionParse.BirtExpressionParseException;
import com.obvivio.common.birtExpressionParse.BirtExpressionParserFactory;
import com.obvivio.common.resource.CommonResources;
import com.obvivio.da.model.crosstab.impl.util.DACrosstabUtil;
import com.obvivio.iv.FilterExpressionParser.FilterExpressionParser;
import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.dataservice.impl.IVStreamPaser;
import com.obvivio.iv.datatype.ConditionLineListConvertor;
import com.obvivio.iv.datatype.FormatConverter;
import com.obvivio.iv.datatype.JSExpressionUtil;
import com.obvivio.iv.datatype.TableBoundDataColumn;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.metadata.IIVElementMetadata;
import com.obvivio.iv.model.IIVBoundElement;
import com.obvivio.iv.model.IIVCubeBoundElement;
import com.obvivio.iv.model.IIVElement;
import com.obvivio.iv.model.IIVFilter;
import com.obvivio.iv.model.binding.IIVColumnBinding;
import com.obvivio.iv.model.data.IIVColumnAttribute;
import com.obvivio.iv.model.data.IIVCube;
import com.obvivio.iv.model.data.IIVDataMart;
import com.obvivio.iv.model.data.IIVDataSet;
import com.obvivio.iv.model.data.IIVDataSetColumn;
import com.obvivio.iv.model.data.IIVLinkedDataModel;
import com.obvivio.iv.model.data.IIVParameter;
import com.obvivio.iv.model.impl.binding.IVChartBinding;
import com.obvivio.iv.model.impl.binding.IVColumnBinding;
import com.obvivio.iv.model.impl.binding.IVCubeBinding;
import com.obvivio.iv.model.impl.chart.IVChart;
import com.obvivio.iv.model.impl.chart.IVFlashChart;
import com.obvivio.iv.model.impl.chart.IVHTML5Chart;
import com.obvivio.iv.model.impl.data.IVLinkedDataSet;
import com.obvivio.iv.model.impl.data.IVLinkedDataSetColumn;
import com.obvivio.iv.model.impl.flashgadget.IVFlashGadget;
import com.obvivio.iv.model.table.IIVColumn;
import com.obvivio.iv.model.table.IIVGroup;
import com.obvivio.iv.resource.IVResources;
import com.obvivio.iv.utility.ColorUtil;
import com.obvivio.iv.utility.IVDataTypeUtil;
import com.obvivio.iv.utility.JsonUtil;
import com.obvivio.iv.utility.ValueValidator;
import com.obvivio.schemas.CategoryChoice;
import com.obvivio.schemas.ConditionLine;
import com.obvivio.schemas.ConditionLineList;
import com.obvivio.schemas.FilterOperand;
import com.obvivio.schemas.Font;
import com.obvivio.schemas.Format;
import com.obvivio.schemas.LocaleInfo;
import com.obvivio.schemas.NumberCategoryChoice;
import com.obvivio.schemas.ResultSetDataType;
import com.obvivio.schemas.Vector;
import com.ibm.icu.util.ULocale;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import org.eclipse.birt.chart.reportitem.api.ChartCubeUtil;
import org.eclipse.birt.core.data.ExpressionUtil;
import org.eclipse.birt.core.data.IDimLevel;
import org.eclipse.birt.core.exception.CoreException;
import org.eclipse.birt.core.format.NumberFormatter;
import org.eclipse.birt.report.data.adapter.api.DataModelAdapterUtil;
import org.eclipse.birt.report.model.api.ActionHandle;
import org.eclipse.birt.report.model.api.ColumnHintHandle;
import org.eclipse.birt.report.model.api.ComputedColumnHandle;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.Expression;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.LevelAttributeHandle;
import org.eclipse.birt.report.model.api.MultiViewsHandle;
import org.eclipse.birt.report.model.api.ReportItemHandle;
import org.eclipse.birt.report.model.api.elements.structures.FormatValue;
import org.eclipse.birt.report.model.api.olap.CubeHandle;
import org.eclipse.birt.report.model.api.olap.DimensionHandle;
import org.eclipse.birt.report.model.api.olap.HierarchyHandle;
import org.eclipse.birt.report.model.api.olap.LevelHandle;
import org.eclipse.birt.report.model.api.olap.MeasureGroupHandle;
import org.eclipse.birt.report.model.api.olap.MeasureHandle;
import org.eclipse.birt.report.model.api.olap.TabularDimensionHandle;
import org.eclipse.birt.report.model.api.util.CubeUtil;
import org.eclipse.birt.report.service.api.ExportedColumn;
import org.eclipse.birt.report.service.api.ExportedResultSet;
import org.eclipse.birt.report.service.api.InputOptions;
import org.eclipse.birt.report.service.api.ReportServiceException;
import org.mozilla.javascript.EvaluatorException;

/**
 * Base for per-element metadata builders. Subclasses supply the element through getElement and
 * override the hooks for bindings, filters, slicer, visible columns and the bound data set or
 * cube; the defaults here return null or an empty list.
 */
public abstract class IVElementMetadata implements IIVElementMetadata
{

	/**
	 * Supplies the locale, report document name, service input options and report data service
	 * used by the instance methods. It is assigned by the constructor and shared with the data
	 * mart builders created in getCube and getDataSet.
	 */
	protected IIVContext context;

	/**
	 * Turns condition lines into a JSON array, one object per line, in the same order. Before
	 * localizing, each line's row name is looked up in map to find the column type. The map must
	 * therefore hold every row a line refers to; otherwise map.get returns null and getType throws
	 * a NullPointerException.
	 */
	@SuppressWarnings("unchecked")
	protected static JSONArray convertAdvancedFilterToJson( ConditionLineList conditionLineList,
			FilterExpressionParser filterExpressionParser ,Map<String,TableBoundDataColumn> map)
			throws JSONException
	{
		ConditionLine[] conditionLines = conditionLineList.getConditionLine( );
		JSONArray array = new JSONArray( );
		for ( ConditionLine line : conditionLines )
		{
			// Localizing runs before anything is read, so every field below (operator, values,
			// operands, brackets) comes from the localized copy rather than from the raw line.
			ConditionLine localizedLine = filterExpressionParser.convertToLocalizedForm( line ,map.get( line.getRow( ) ).getType( ));
			JSONArray filterOperands = makeJsonFilterOperand( localizedLine.getFilterOperand( ) );
			JSONObject object = new JSONObject( );
			object.put( "logicOp", localizedLine.getLogicOp( ) );
			object.put( "operator", localizedLine.getOperator( ) );
			object.put( "row", localizedLine.getRow( ) );
			String value1 = localizedLine.getValue1( );
			String value2 = localizedLine.getValue2( );
			// Only the four-character literal text "null" is replaced by the localized null label.
			// A Java null value passes through unchanged to xmlEncode.
			if ( value1 != null && value1.equals( "null" ) )
			{
				value1 = IVResources.getString( "com.obvivio.iv.resource.Control",
						"data.nullValue" );
			}
			if ( value2 != null && value2.equals( "null" ) )
			{
				value2 = IVResources.getString( "com.obvivio.iv.resource.Control",
						"data.nullValue" );
			}
			
			// Both values are XML-encoded because they are sent to the client as text that may
			// contain markup characters.
			object.put( "value1",
					IVStreamPaser.xmlEncode( value1 ) );
			object.put( "value2",
					IVStreamPaser.xmlEncode( value2 ) );
			object.put( "operands", filterOperands );
			// The bracket and negation flags are written only when true, so a client must treat a
			// missing key as false.
			if ( localizedLine.isHasLeftBracket( ) )
			{
				object.put( "hasLeftBracket", Boolean.TRUE );
			}
			if ( localizedLine.isHasRightBracket( ) )
			{
				object.put( "hasRightBracket", Boolean.TRUE );
			}
			if ( localizedLine.isHasNot( ) )
			{
				object.put( "hasNot", Boolean.TRUE );
			}
			array.add( object );
		}
		return array;
	}

	/**
	 * Folds every element's basic metadata into one object. Each element receives the object built
	 * so far and returns the object to carry on with, so all entries end up together. An empty
	 * collection yields an empty object.
	 */
	public static JSONObject getBasicMetadata( Collection<? extends IIVElement> elements,
			IIVContext context, boolean previewTable ) throws IVExecutionException
	{
		JSONObject metadata = new JSONObject( );
		for ( IIVElement element : elements )
		{
			metadata = element.getElementMetadata( context )
					.getBasicMetadata( metadata, previewTable );
		}
		return metadata;
	}

	/**
	 * Returns the binding's expression, converted for IVColumnBinding instances. The parser is
	 * seeded with a one-entry map from this binding's name to its data type. Other binding kinds,
	 * and bindings with a null expression, get the raw expression back. A parse failure yields
	 * null, which then appears as the "expression" value in the binding JSON.
	 */
	@SuppressWarnings({
			"rawtypes", "unchecked"
	} )
	private static String getBrdExpression( IIVColumnBinding binding )
	{
		String expr = binding.getExpression( );

		if ( binding instanceof IVColumnBinding )
		{
			Map map = new HashMap( );
			map.put( binding.getName( ), binding.getDataType( ) );

			String origExpr = binding.getExpression( );
			if ( origExpr != null )
			{
				try
				{
					expr = BirtExpressionParserFactory.getFactoryInstance( )
							.getParserInstance( map )
							.convertJSToBrd( origExpr );
				}
				catch ( BirtExpressionParseException e )
				{
					expr = null;
				}
			}
		}
		return expr;
	}
	
	/**
	 * Strips every double quote, then asks ValueValidator for the locale's display form of a
	 * date/time literal. Null and empty input are returned as given. Any exception is swallowed
	 * and the original value, quotes included, is returned.
	 */
	private static String getLocalizedDateTimeValue(String type,String value,Locale locale)
	{
		if(value != null && !value.equalsIgnoreCase(""))
		{
			try
			{
				value = ValueValidator.literal2DisplayValue(value.replaceAll("\"", ""), type,locale );
			}
			catch (
					Exception e)
			{
				
			}
		}
		return value;
	}

	/**
	 * Converts filter literals into display text for the given locale, branching on dataType,
	 * which must be non-null. The result array has the same length as values. Entries that cannot
	 * be converted stay null: blank date results and unparseable numbers, for example.
	 * defaultValue is used only by the final array check.
	 */
	private static String[] getLocalizedValues( String defaultValue,String[] values ,String dataType,Locale locale)
	{
		// Numbers are parsed with the JVM default locale and reformatted with the target locale.
		// Parsing to BigDecimal keeps decimal digits that a double could lose.
		NumberFormatter currentStringFormatter = new NumberFormatter(ULocale.getDefault( )); 
		NumberFormatter localeFormatter = new NumberFormatter(ULocale.forLocale( locale ));
		currentStringFormatter.setParseBigDecimal( true );
		localeFormatter.setParseBigDecimal( true );
		
		String[] localizedValues = new String[values.length];
		
		for(int i=0;i<values.length;i++)
		{
			// The checks run in order: date types first, then the three numeric types, then
			// boolean, and anything else is treated as text.
			if(isDateTimeType(dataType))
			{
				String localizedValue = getLocalizedDateTimeValue( dataType, values[i], locale );
				if(localizedValue != null)
				{
					String trimmedLocalizedValue = localizedValue.trim( );
					if(!trimmedLocalizedValue.equals( "" ))
						localizedValues[i] = trimmedLocalizedValue;
				}
			}
			else if(dataType.equalsIgnoreCase( "decimal" ) || dataType.equalsIgnoreCase( "float" ) || dataType.equalsIgnoreCase( "integer" ))
			{
				if(values[i] != null)
				{
					// Quotes are stripped before parsing, so a stored literal "12" is parsed as
					// 12.
					String tempValue = values[i].replaceAll("\"", "");
					try
					{
						localizedValues[i] = localeFormatter.format(currentStringFormatter.parse(tempValue)).trim( );
					}
					catch (Exception e)
					{
						// values that cannot be parsed as numbers are left unset
					}
				}
			}
			else if(dataType.equalsIgnoreCase( "boolean" ))
			{
				// Boolean literals are passed through unlocalized.
				localizedValues[i] = values[i];
			}
			else 
			{
				String value = values[i];
				// A literal "null" becomes an empty string. A Java null is instead turned into the
				// text "null" further down, which makeJsonSimpleFilter later shows as the null
				// label.
				if("null".equals( value ))
				{
					value = "";
				}
				if(value != null)
				{
				    // IV use \" to express a " which does not mean the start of a text
					//
					// real value:          AA"BB"CC
					// escaped value:       AA\"BB\"CC
					// expression string 1: "AA\"BB\"CC"(two quote,one start and one end)
					// expression string 2: 12," uncertain(only one quote)
					value = value.replaceAll("\\\\\"", "\\\\\\\\").replaceAll("\\\\\\\\", "\"");
					// The two replacements turn each backslash-quote pair into a plain quote:
					// AA\"BB\"CC becomes AA"BB"CC. If the first remaining quote follows a digit,
					// the quotes are kept, so 12"x stays as it is. Otherwise every quote is
					// removed, so "abc" becomes abc.
					int index = value.indexOf('\"');
					if(index > 0 && Character.isDigit(value.charAt(index-1)))
					{
						localizedValues[i] = value;
					}else
					{
						localizedValues[i] = value.replaceAll("\"", "");
					}
				}
				else
				{
					localizedValues[i] = "null";
				}
			}
		}
		
		if(localizedValues.equals( "" ))
		{
			localizedValues[0] = defaultValue;
		}
		
		return localizedValues;
	}

	/**
	 * Returns the first string of a Vector, or null when the vector is null or has no values.
	 */
	protected static String getVectorValue( Vector vector )
	{
		if ( vector != null )
		{
			String[] values = vector.getValue( );
			if ( values != null && values.length > 0 )
			{
				return values[0];
			}
		}
		return null;
	}
	
	/**
	 * Case-insensitive match against exactly "date-time", "date" and "time". Other spellings, such
	 * as "datetime", return false here.
	 */
	private static boolean isDateTimeType(String dataType)
	{
		
		if(!dataType.equalsIgnoreCase( "date-time" ) && !dataType.equalsIgnoreCase( "date" ) && !dataType.equalsIgnoreCase( "time" ))
		{
			return false;
		}
		else
		{
			return true;
		}
		
	}

	/**
	 * Returns null for a missing filter. Otherwise it indexes the bindings by name and hands them,
	 * with the filter, to ConditionLineListConvertor and then convertAdvancedFilterToJson. That
	 * index is the map the row lookup depends on.
	 */
	@SuppressWarnings({
			"rawtypes", "unchecked"
	} )
	protected static JSONArray makeJsonAdvancedFilter(
			IIVFilter advancedFilter, List<IIVColumnBinding> bindings, Locale locale,
			boolean lowerCase ) throws IVExecutionException, JSONException
	{
		if ( advancedFilter == null )
		{
			return null;
		}
		
		Map<String, TableBoundDataColumn> bindingMap = new HashMap( );
		
		for ( IIVColumnBinding binding : bindings )
		{
			// Null entries in the binding list are skipped. When two bindings share a name, the
			// later one replaces the earlier in the map.
			if ( binding == null )
			{
				continue;
			}
			
			TableBoundDataColumn column = new TableBoundDataColumn( );
			column.setDisplayName( binding.getDisplayName( ) );
			column.setExpression( binding.getExpression( ) );
			column.setName( binding.getName( ) );
			column.setType( binding.getDataType( ) );
			bindingMap.put( binding.getName( ), column );
		}
		
		ConditionLineList list = ConditionLineListConvertor.from( advancedFilter,
				bindingMap, locale, lowerCase );
		FilterExpressionParser parser = new FilterExpressionParser( locale );
		return convertAdvancedFilterToJson( list, parser,bindingMap);
	}

	/**
	 * Writes name and type. visibility is written only when the element is hidden, so a missing
	 * key means visible. A null element yields an empty object.
	 */
	protected static JSONObject makeJsonBase( IIVElement element ) throws JSONException
	{
		JSONObject metadata = new JSONObject( );
		if ( element != null )
		{
			metadata.put( "name", element.getName( ) );
			metadata.put( "type", element.getElementTypeString( ) );
			boolean isVisible = element.getVisibility( );
			if ( !isVisible )
			{
				metadata.put( "visibility", Boolean.FALSE );
			}
		}
		return metadata;
	}

	/**
	 * Describes one column binding. index is the binding's position in the list passed by
	 * getBindings. A null binding returns null rather than an empty object.
	 */
	protected JSONObject makeJsonBinding( IIVColumnBinding binding, int index )
			throws JSONException, IVExecutionException
	{
		if ( binding == null )
		{
			return null;
		}

		JSONObject metadata = new JSONObject( );

		String expr = getBrdExpression( binding );
		metadata.put( "dataType", binding.getDataType( ) );
		metadata.put( "displayName", binding.getDisplayName( ) );
		metadata.put( "expression", expr );
		metadata.put( "index", index );
		// For cube bindings, fieldName is the full name of the first dimension level the
		// expression references. If no level is referenced, or parsing throws, the key is left
		// out. When several levels are referenced, the set's iteration order decides which one is
		// used.
		if ( binding instanceof IVCubeBinding )
		{
			try
			{
				Set<IDimLevel> levels = ExpressionUtil.getReferencedDimLevel( expr );
				if ( !levels.isEmpty( ) )
				{
					IDimLevel level = levels.iterator( ).next( );
					metadata.put( "fieldName", CubeUtil.getFullLevelName( level.getDimensionName( ),
							level.getLevelName( ) ) );
				}
			}
			catch ( EvaluatorException e )
			{
			}
			catch ( CoreException e )
			{
			}

		}
		else
		{
			metadata.put( "fieldName", binding.getName( ) );
		}
		// Chart bindings with type 0 are reported as "measure"; any other value is reported as
		// "dimension". A binding that is both a cube and a chart binding gets both fieldName and
		// bindingType.
		if ( binding instanceof IVChartBinding )
		{
			String type = "";
			if ( ( (IVChartBinding) binding ).getBindingType( ) == 0 )
			{
				type = "measure";
			}
			else
			{
				type = "dimension";
			}
			metadata.put( "bindingType", type );
		}

		// isSubQuery and isAggregation depend on the owning element, so they are skipped when
		// getElement returns null.
		IIVElement element = getElement( );
		if ( element != null )
		{
			if ( element.isSubQuery( ) )
			{
				metadata.put( "isSubQuery", Boolean.TRUE );
			}

			if ( isAggregation( binding ) )
			{
				metadata.put( "isAggregation", Boolean.TRUE );
			}
		}
		
		String aggregateOn = binding.getAggregateOn( );
		if ( aggregateOn != null )
		{
			metadata.put( "aggregateOn", aggregateOn );
		}

		if ( binding.isInternal( ) )
		{
			metadata.put( "isInternal", Boolean.TRUE );
		}

		if ( binding.isSharedBinding( ) )
		{
			metadata.put( "hasDependents", Boolean.TRUE );
		}
		
		// getIVDataSet returns null unless a subclass overrides it, so this flag appears only for
		// subclasses that expose a linked data model.
		if (getIVDataSet() instanceof IIVLinkedDataModel)
		{
			metadata.put( "isLinkedDataModel", Boolean.TRUE );
		}

		return metadata;
	}

	/**
	 * Picks the category choices that match the result-set type and describes the first one.
	 * Boolean formats return early with their own shape. Number formats also add decimal places,
	 * symbol, rounding, negative style and separator. A format with no usable choice is reported
	 * as category "Unformatted".
	 */
	protected static JSONObject makeJsonDataFormat( Format dataFormat )
			throws JSONException
	{
		if ( dataFormat == null )
		{
			return null;
		}
		JSONObject metadata = new JSONObject( );
		ResultSetDataType type = dataFormat.getResultSetDataType( );
		CategoryChoice[] categoryChoices = null;
		NumberCategoryChoice[] numberCategoryChoices = null;
		// Date types read date/time choices, numeric types read number choices, boolean reads its
		// own choices, and every other type, including a null type, falls through to string format
		// choices.
		if ( ResultSetDataType.Datetime.equals( type )
				|| ResultSetDataType.Date.equals( type )
				|| ResultSetDataType.Time.equals( type ) )
		{
			if ( dataFormat.getDateTimeFormat( ) != null )
				categoryChoices = dataFormat.getDateTimeFormat( )
						.getCategoryChoice( );
		}
		else if ( ResultSetDataType.Integer.equals( type )
				|| ResultSetDataType.Decimal.equals( type )
				|| ResultSetDataType.Float.equals( type ) )
		{
			if ( dataFormat.getNumberFormat( ) != null )
				numberCategoryChoices = dataFormat.getNumberFormat( )
						.getNumberCategoryChoice( );
		}
		else if ( ResultSetDataType.Boolean.equals( type ) )
		{
			if ( dataFormat.getBooleanFormat( ) != null )
				categoryChoices = dataFormat.getBooleanFormat( )
						.getCategoryChoice( );
			// The boolean pattern is a two-element array ordered [false pattern, true pattern]. A
			// missing category leaves null in its slot, and a repeated category keeps the last
			// pattern seen.
			if ( categoryChoices != null && categoryChoices.length > 0 )
			{
				JSONArray pattern = new JSONArray( );
				String trueFormat = null;
				String falseFormat = null;
				CategoryChoice[] arrayOfCategoryChoice = categoryChoices;
				int j = arrayOfCategoryChoice.length;
				for ( int i = 0; i < j; i++ )
				{
					CategoryChoice category = arrayOfCategoryChoice[i];
					if ( "false".equals( category.getCategory( ) ) )
					{
						falseFormat = category.getPattern( );
					}
					else if ( "true".equals( category.getCategory( ) ) )
					{
						trueFormat = category.getPattern( );
					}
				}
				pattern.add( falseFormat );
				pattern.add( trueFormat );
				metadata.put( "pattern", pattern );
				return metadata;
			}
		}
		else
		{
			if ( dataFormat.getStringFormat( ) != null )
				categoryChoices = dataFormat.getStringFormat( )
						.getCategoryChoice( );
		}
		if ( categoryChoices != null && categoryChoices.length > 0 )
		{
			// Only the first category choice is used; any further choices are ignored.
			CategoryChoice categoryChoice = categoryChoices[0];
			LocaleInfo localeInfo = categoryChoice.getLocaleInfo( );
			if ( localeInfo != null )
			{
				JSONObject localeObj = new JSONObject( );
				localeObj.put( "language", localeInfo.getLanguage( ) );
				localeObj.put( "country", localeInfo.getCountry( ) );
				metadata.put( "locale", localeObj );
			}
			metadata.put( "category", categoryChoice.getCategory( ) );
			metadata.put( "pattern", categoryChoice.getPattern( ) );
		}
		else if ( numberCategoryChoices != null
				&& numberCategoryChoices.length > 0 )
		{
			NumberCategoryChoice numberCategoryChoice = numberCategoryChoices[0];
			// A null first number choice makes the whole result null, not an "Unformatted" object.
			if ( numberCategoryChoice == null )
			{
				return null;
			}

			CategoryChoice categoryChoice = numberCategoryChoice.getCategoryChoice( );
			if ( categoryChoice != null )
			{
				metadata.put( "category", categoryChoice.getCategory( ) );
				LocaleInfo localeInfo = categoryChoice.getLocaleInfo( );
				if ( localeInfo != null )
				{
					JSONObject localeObj = new JSONObject( );
					localeObj.put( "language", localeInfo.getLanguage( ) );
					localeObj.put( "country", localeInfo.getCountry( ) );
					metadata.put( "locale", localeObj );
				}
				String pattern = categoryChoice.getPattern( );
				if ( pattern != null )
				{
					// The greedy regex removes everything from the first opening brace to the last
					// closing brace, so "0.00{x}" becomes "0.00".
					pattern = pattern.replaceAll( "\\{.*}", "" );
					metadata.put( "pattern", pattern );
				}
			}
			metadata.put( "decimalPlaces",
					getVectorValue( numberCategoryChoice.getDecimalPlaces( ) ) );
			metadata.put( "symbol",
					getVectorValue( numberCategoryChoice.getSymbol( ) ) );
			metadata.put( "roundingMode",
					numberCategoryChoice.getRoundingMode( ) );
			String symbolPosition = getVectorValue( numberCategoryChoice.getSymbolPosition( ) );
			if ( symbolPosition != null )
			{
				// Symbol position is sent as a number: 1 when the value is "after", 0 for any
				// other value.
				metadata.put( "symbolPosition",
						"after".equals( symbolPosition ) ? 1 : 0 );
			}
			String negativeFormat = getVectorValue( numberCategoryChoice.getNegativeNumberFormat( ) );
			if ( negativeFormat != null )
			{
				// The stored value is compared with a localized resource label. A match becomes
				// "bracket"; any other non-null value becomes "hyphen".
				if ( negativeFormat.equals( CommonResources.getString( "com.obvivio.common.resource.Misc",
						"numberFormatDialog.bracket" ) ) )
					negativeFormat = "bracket";
				else
					negativeFormat = "hyphen";
				metadata.put( "negativeNumberFormat", negativeFormat );
			}
			if ( numberCategoryChoice.getUseSeparator( ) != null
					&& numberCategoryChoice.getUseSeparator( ) )
			{
				metadata.put( "useSeparator", Boolean.TRUE );
			}
		}
		else
		{
			metadata.put( "category", "Unformatted" );
		}
		return metadata;
	}

	/**
	 * Wraps a format in {type, value}, where type is the client's format kind derived from
	 * dataType. Types that no branch recognizes return null even when a format exists. A
	 * recognized type with no format gets a value holding only dataType.
	 */
	protected static JSONObject makeJsonDataTypeFormat( String dataType,
			Format dataFormat )
	{
		JSONObject format = makeJsonDataFormat( dataFormat );
		String type = null;
		if ( IVDataTypeUtil.isDateType( dataType ) )
		{
			// If IVDataTypeUtil counts dataType as a date type but it is none of the four
			// spellings tested here, type stays null and the method returns null.
			if ( "date".equalsIgnoreCase( dataType ) )
			{
				type = "dateformat";
			}
			else if ( "time".equalsIgnoreCase( dataType ) )
			{
				type = "timeformat";
			}
			else if ( "datetime".equalsIgnoreCase( dataType )
					|| "date-time".equalsIgnoreCase( dataType ) )
			{
				type = "datetimeformat";
			}
		}
		else if ( IVDataTypeUtil.isNumberType( dataType ) )
		{
			type = "numberformat";
		}
		else if ( IVDataTypeUtil.isTextType( dataType ) )
		{
			type = "stringformat";
		}

		if ( type != null )
		{
			JSONObject metadata = new JSONObject( );
			metadata.put( "type", type );
			if ( format == null )
			{
				format = new JSONObject( );
				format.put( "dataType", dataType );
			}
			metadata.put( "value", format );
			return metadata;
		}

		return null;
	}

	/**
	 * Works like makeJsonAdvancedFilter, but builds the name index from data set columns. Each
	 * column's name serves as its display name and expression. The iterator is consumed.
	 */
	protected static JSONArray makeJsonDataSetFilter(
			IIVFilter filter, Iterator<IIVDataSetColumn> iterator, Locale locale,
			boolean lowerCase ) throws IVExecutionException, JSONException
	{
		if ( filter == null )
		{
			return null;
		}
		
		Map<String, TableBoundDataColumn> bindingMap = new HashMap<String, TableBoundDataColumn>( );
		
		while (iterator.hasNext()) 
		{
			IIVDataSetColumn binding = iterator.next();
			TableBoundDataColumn column = new TableBoundDataColumn( );
			column.setDisplayName( binding.getName( ) );
			column.setExpression( binding.getName( ) );
			column.setName( binding.getName( ) );
			column.setType( binding.getDataType( ) );
			bindingMap.put( binding.getName( ), column );
		}
		
		ConditionLineList list = ConditionLineListConvertor.from( filter,
				bindingMap, locale, lowerCase );
		FilterExpressionParser parser = new FilterExpressionParser( locale );
		return convertAdvancedFilterToJson( list, parser,bindingMap);
	}
	
	/**
	 * Describes each filter operand as an object holding anyOfLiteral, literal or dataField. A
	 * null or empty operand array gives an empty JSON array.
	 */
	protected static JSONArray makeJsonFilterOperand( FilterOperand[] operands )
			throws JSONException
	{
		JSONArray array = new JSONArray( );
		if ( operands != null && operands.length > 0 )
		{
			for ( FilterOperand operand : operands )
			{
				JSONObject operandObject = new JSONObject( );
				String[] anyOfLiterals = operand.getAnyOfLiteral( );
				if ( anyOfLiterals != null && anyOfLiterals.length > 0 )
				{
					JSONArray literals = new JSONArray( );
					for ( String literal : anyOfLiterals )
					{
						// Null entries in an anyOf list are shown as the localized null label, so
						// the client never receives a JSON null there.
						if(literal == null)
						{
							literal = IVResources.getString( "com.obvivio.iv.resource.Control",
									"data.nullValue" );
						}
						literals.add( literal );
					}
					operandObject.put( "anyOfLiteral", literals );
				}
				// A literal takes precedence over a data field. An operand that has both is
				// reported with the literal only.
				if ( operand.getLiteral( ) != null )
				{
					String preString = "LOWER(\"";
					String postString = "\")";
					String literal = operand.getLiteral( );
					// Unwraps a lower-casing wrapper: LOWER("abc") becomes abc. The prefix is
					// removed once and the text is cut at the last closing part, so inner quotes
					// survive.
					if ( literal.startsWith( preString )
							&& literal.endsWith( postString ) )
					{
						literal = literal.replaceFirst( "LOWER\\(\"", "" );
						literal = literal.substring( 0,
								literal.lastIndexOf( postString ) );
					}
					if("null".equals(literal))
					{
						literal = IVResources.getString( "com.obvivio.iv.resource.Control",
								"data.nullValue" );
					}
					operandObject.put( "literal",literal);
				}
				else if ( operand.getDataField( ) != null )
				{
					operandObject.put( "dataField",
							operand.getDataField( ).getName( ) );
				}
				array.add( operandObject );
			}
		}
		return array;
	}

	/**
	 * Emits only the properties not set to "auto", so the client falls back to its own defaults
	 * for missing keys. Returns null for a null font; otherwise the result is a JSONObject.
	 */
	protected static Object makeJsonFont( Font font ) throws JSONException
	{
		if ( font == null )
		{
			return null;
		}
		JSONObject metadata = new JSONObject( );
		String family = font.getFamily( );
		// Surrounding quotes are removed from the family, so "\"Arial\"" is sent as Arial.
		if ( family != null && family.startsWith( "\"" ) && family.endsWith( "\"" ) )
			family = family.substring( 1, family.length( ) - 1 );
		if ( !"auto".equals( family ) )
			metadata.put( "family", family );
		if ( !"auto".equals( font.getStyle( ) ) )
			metadata.put( "style", font.getStyle( ) );
		// A size of "0" is skipped in the same way as "auto".
		if ( !"auto".equals( font.getSize( ) )
				&& !"0".equals( font.getSize( ) ) )
			metadata.put( "size", font.getSize( ) );
		if ( !"auto".equals( font.getEffect( ) ) )
			metadata.put( "effect", font.getEffect( ) );
		if ( !"auto".equals( font.getWeight( ) ) )
			metadata.put( "weight", font.getWeight( ) );
		if ( !"auto".equals( font.getColor( ) ) )
			metadata.put( "color", ColorUtil.getColorString( font.getColor( ) ) );
		if ( !"auto".equals( font.getBackgroundColor( ) ) )
		{
			metadata.put( "backgroundColor",
					ColorUtil.getColorString( font.getBackgroundColor( ) ) );
		}
		// The bold, italic and underline flags are written only when set.
		if ( font.getBold( ) )
			metadata.put( "bold", Boolean.TRUE );
		if ( font.getItalic( ) )
			metadata.put( "italic", Boolean.TRUE );
		if ( font.getUnderline( ) )
			metadata.put( "underline", Boolean.TRUE );
		if ( !"auto".equals( font.getBorderColor( ) ) )
			metadata.put( "borderColor", font.getBorderColor( ) );
		if ( !"auto".equals( font.getBorderStyle( ) ) )
			metadata.put( "borderStyle", font.getBorderStyle( ) );
		// The border width is sent under the key borderSize.
		if ( !"auto".equals( font.getBorderWidth( ) ) )
			metadata.put( "borderSize", font.getBorderWidth( ) );

		return metadata;
	}

	/**
	 * Switches to the element's current view first, so the metadata describes the view being
	 * displayed. The element must be non-null. The display label comes from the design handle.
	 * parentIid is the parent's id with a leading slash.
	 */
	protected static JSONObject makeJsonReportElement( IIVElement element,
			IIVElement parentElement ) throws JSONException
	{
		element = element.getCurrentView( );

		JSONObject iVElementMetadata = makeJsonBase( element );

		DesignElementHandle de = element.getElementHandle( );
		String displayName = de.getDisplayLabel( );
		if ( displayName != null )
		{
			iVElementMetadata.put( "displayName", displayName );
		}
		if ( parentElement != null )
		{
			iVElementMetadata.put( "parentIid", "/" + parentElement.getId( ) );
		}
		return iVElementMetadata;
	}

	/**
	 * Builds a flat map of iid to element metadata, plus the ordered list of top-level iids.
	 * Top-level children other than columns are registered here, groups included. Each child's
	 * current view is then walked by the private overload, which adds descendants into the same
	 * map.
	 */
	protected static JSONObject makeJsonReportElements( IIVElement element )
			throws JSONException
	{
		JSONObject metadata = new JSONObject( ); // return value
		JSONObject elements = new JSONObject( ); // JSONObject to store
													// ReportElements
		JSONArray temp = new JSONArray( );
		List<IIVElement> la = element.getChildren( );
		IIVElement ele;

		for ( int i = 0; i < la.size( ); i++ )
		{
			ele = (IIVElement) la.get( i );
			if ( !( ele instanceof IIVColumn ) )
			{
				String re = "/" + ele.getId( );
				elements.put( re, makeJsonReportElement( (IIVElement) ele, null ) );
				temp.add( re );
			}
			elements = makeJsonReportElements( (IIVElement) ele.getCurrentView( ),
					elements );
		}

		metadata.put( "elements", elements );
		metadata.put( "children", temp );
		return metadata;
	}
	
	/**
	 * Adds every descendant that is not a column or a group, then recurses into all children,
	 * including columns and groups. A child is listed in its parent's children array only if the
	 * parent's entry already exists in the map. The pre-order walk registers ordinary parents
	 * before their children.
	 */
	private static JSONObject makeJsonReportElements( IIVElement element,
			JSONObject elements ) throws JSONException
	{
		List<IIVElement> la = element.getChildren( );
		if ( la != null && la.size( ) > 0 )
		{
			IIVElement ele;
			for ( int i = 0; i < la.size( ); i++ )
			{
				ele = (IIVElement) la.get( i );
				if ( !( ele instanceof IIVColumn ) && !( ele instanceof IIVGroup ) )
				{
					IIVElement parent = element;
					// Children of a group are attributed to the group's table. For example, with
					// table T, group G and data item D, D is registered with parent T and "/D" is
					// appended to T's children, because groups have no entries of their own here.
					if (element instanceof IIVGroup)
					{
						parent = ((IIVGroup) element).getTable( );
					}
					
					String re = "/" + ele.getId( ); // iid
					elements.put( re, makeJsonReportElement( (IIVElement) ele, parent ) );

					// register the element in its parent's children list
					re = "/" + parent.getId( );
					if ( elements.has( re ) )
					{
						JSONObject parentMetadata = elements.getJSONObject( re );
						JSONArray temp = null;
						if ( parentMetadata.has( "children" ) )
						{
							temp = parentMetadata.getJSONArray( "children" );							
						}
						else
						{
							temp = new JSONArray( );
						}
						temp.add( "/" + ele.getId( ) );                               
						parentMetadata.put( "children", temp );
					}
				}
				elements = makeJsonReportElements( (IIVElement) ele, elements );
			}
		}
		return elements;
	}

	/**
	 * Fetches result-set metadata for the element's iid and lists each result set's columns. A
	 * service failure is wrapped in IVExecutionException. A null list raises error 21.
	 */
	protected static JSONArray makeJsonResultSets( IIVElement element, IIVContext context )
			throws JSONException, IVExecutionException
	{
		String documentName = context.getReportDocumentName( );
		InputOptions options = context.getReportServiceInputOptions( );
		String iid = null;
		if ( element != null )
		{
			// For chart elements the pre-iid is used to look up the result set metadata
			if ( element instanceof IVHTML5Chart && ( (IVHTML5Chart) element ).getIid( false ) != null )
			{
				iid = ( (IVHTML5Chart) element ).getIid( false );
			}
			else if ( element instanceof IVChart && ( (IVChart) element ).getIid( false ) != null )
			{
				iid = ( (IVChart) element ).getIid( false );
			}
			else if ( element instanceof IVFlashChart && ( (IVFlashChart) element ).getIid( false ) != null )
			{
				iid = ( (IVFlashChart) element ).getIid( false );
			}
			else if ( element instanceof IVFlashGadget && ( (IVFlashGadget) element ).getIid( false ) != null )
			{
				iid = ( (IVFlashGadget) element ).getIid( false );
			}
			else
			{
				iid = element.getMasterView( ).getIid( );
			}
		}
		
		List<ExportedResultSet> resultSets = null;
		try 
		{
			// With a null element, iid stays null and the service is asked for the result sets of
			// the whole document.
			resultSets = context.getReportDataService( ).getResultSetsMetadata( documentName, iid, options, false );
		} 
		catch (ReportServiceException e)
		{
		    throw new IVExecutionException( e );
		}
		
		if ( resultSets == null )
		{
			throw new IVExecutionException( 21, null);
		}
		
		JSONArray metadata = new JSONArray();		
		// Only the first result set is sent if iid is not null. Otherwise keep all for elements
		for ( ExportedResultSet rs : resultSets )
		{
			JSONObject rsObject = new JSONObject();
			rsObject.put( "name", rs.getQueryName( ) );
			// Each result set is flagged as cube-based or not, and each column's data type is
			// resolved through IVExportedColumn.
			rsObject.put( "isCube", com.obvivio.iv.dataservice.IVExportedResultSet.isFromCube( rs ) );
			JSONArray columnSet = new JSONArray();
			for ( ExportedColumn c : (List<ExportedColumn>) rs.getColumns( ) )
			{
				JSONObject col = new JSONObject();
				
	            col.put( "name", c.getName( ) );
				col.put( "dataType", com.obvivio.iv.dataservice.IVExportedColumn.getDataType( c ) );
	            // A label is sent only when it differs from the column name, so the client falls
	            // back to the name.
	            if ( c.getLabel( ) != null && !c.getLabel( ).equals( c.getName( ) ) )
					col.put( "label", c.getLabel( ) );
				
				columnSet.add( col );
			}
			rsObject.put( "columns", columnSet );
			metadata.add( rsObject );
			
			// With an element iid, only the first result set is kept. A null iid keeps them all.
			if ( iid != null )
			{
				break;
			}
		}
		
		return metadata;
	}

	/**
	 * Produces one of three shapes. in/not-in filters become an operator with a list of localized
	 * values. anyOf expressions are parsed from their text. All other filters become an operator,
	 * a two-value list and updateAggregation. filterType must be non-null because it is compared
	 * with equalsIgnoreCase.
	 */
	protected static JSONObject makeJsonSimpleFilter( String filterType,
			IIVFilter filter, Locale locale ) throws JSONException
	{
		String op = filter.getOperator( );
		boolean updateAggregation = filter.isUpdateAggregation( );
		if ( "in".equalsIgnoreCase( op ) || "not-in".equalsIgnoreCase( op ) )
		{
			// Each value is taken from its expression text and localized by filterType. The null
			// label is used for entries that came out null or as "null", such as unparseable
			// numbers.
			List<Expression> list = filter.getValue1List( );
			String[] values = new String[list.size( )];
			for ( int i = 0; i < list.size( ); i++ )
			{
				values[i] = list.get( i ).getStringExpression( );
			}
			String[] localizedValues = getLocalizedValues( null, values,
					filterType,locale );
			JSONObject filterObject = new JSONObject( );
			filterObject.put( "operator", op );
			JSONArray tempArray = new JSONArray();
			for(String value : localizedValues)
			{
				if(value != null && !value.equalsIgnoreCase( "null" ))
				{
				   JsonUtil.add( tempArray, value );	
				}
				else
				{
				   JsonUtil.add( tempArray, IVResources.getString( "com.obvivio.iv.resource.Control","data.nullValue" ));	
				}
			}
			filterObject.put( "values", tempArray);
			return filterObject;
		}
		else if ( filter.getExpression( )
				.startsWith( "BirtComp.anyOf" )
				|| filter.getExpression( ).startsWith( "!BirtComp.anyOf" ) )
		{
			JSONArray jsonArray;
			String value = filter.getExpression( );
			// drop everything up to the first comma and the closing parenthesis
			value = value.substring( value.indexOf( ',' ) + 1 );
			// For example, BirtComp.anyOf(row["C"], "a", "b") leaves  "a", "b" here. An expression
			// ending in an empty-string literal loses two characters instead of one.
			if(value.endsWith( "\"\")" ))
				value = value.substring( 0, value.length( ) - 2 );			
			else
				value = value.substring( 0, value.length( ) - 1 );
			
			String dataValue = value;
			// Values are first split on comma-space-quote. If that finds nothing and the type is
			// not string, they are split on comma-space, which covers unquoted numeric lists such
			// as 1, 2.
			String[] datavalues = dataValue.split( ", \"" );
			if(dataValue.equals( datavalues[0] ) && !filterType.equalsIgnoreCase( "string" ))
			{
				datavalues = dataValue.split( ", " );
			}
			datavalues = getLocalizedValues( dataValue, datavalues ,filterType,locale );
			jsonArray = new JSONArray( );
			for(String datavalue:datavalues)
			{
				JsonUtil.add( jsonArray, datavalue );
			}
			JSONObject jsonObject = new JSONObject( );
			if ( filter.getExpression( )
					.startsWith( "BirtComp.anyOf" ) )
			{
				// The operator records which form matched, negated or not. Unlike the other
				// shapes, this one carries no updateAggregation.
				jsonObject.put( "operator", "BirtComp.anyOf" );
			}
			else if ( filter.getExpression( )
					.startsWith( "!BirtComp.anyOf" ) )
			{
				jsonObject.put( "operator", "!BirtComp.anyOf" );
			}
			jsonObject.put( "values", jsonArray );
			return jsonObject;
		}
		else
		{
			NumberFormatter currentStringFormatter = new NumberFormatter(ULocale.getDefault( )); 
			NumberFormatter localeFormatter = new NumberFormatter(ULocale.forLocale( locale ));
			currentStringFormatter.setParseBigDecimal( true );
			localeFormatter.setParseBigDecimal( true );
			String value1 = filter.getValue1( );
			String value2 = filter.getValue2( );
			// Numeric types, and top-n/bottom-n with any type, reformat both values from the
			// default locale to the target locale. The n of a top-n filter is therefore treated as
			// a number.
			if(filterType.equalsIgnoreCase( "decimal" ) || filterType.equalsIgnoreCase( "float" ) || filterType.equalsIgnoreCase( "integer" ) || op.equalsIgnoreCase( "top-n" ) || op.equalsIgnoreCase( "bottom-n" ))
			{
				try
				{
					if(filter.getValue1() != null && !filter.getValue1().equalsIgnoreCase( "" ))
					{
						// Quotes are stripped before parsing, so "5" parses as 5. If value2 then
						// fails, value1 keeps its converted text and value2 keeps its original.
						value1 = localeFormatter.format(currentStringFormatter.parse(filter.getValue1().replaceAll("\"", "")));
					}
					if(filter.getValue2() != null && !filter.getValue2().equalsIgnoreCase( "" ))
					{
						value2 = localeFormatter.format(currentStringFormatter.parse(filter.getValue2().replaceAll("\"", "")));
					}
				}
				catch (Exception e)
				{
					// values that cannot be parsed keep their original text
				}
			}
			else
			{
				if(isDateTimeType(filterType))
				{
					// Date values go through getLocalizedDateTimeValue, which falls back to the
					// raw text when conversion fails.
					value1 = getLocalizedDateTimeValue(filterType,filter.getValue1(),locale);
					value2 = getLocalizedDateTimeValue(filterType,filter.getValue2(),locale);
				}
				else if(filterType.equalsIgnoreCase( "string" ))
				{
					if(value1 != null)
					{
					    // The lower-casing call is removed from string values. The leading dot is
					    // a regex wildcard, so any single character before toLowerCase() is
					    // removed with it.
					    value1 = value1.replaceAll( ".toLowerCase\\(\\)", "" );
					}
					
					if(value2 != null)
					{
					  value2 = value2.replaceAll( ".toLowerCase\\(\\)", "" );
					}
				}
			}
			JSONArray values = new JSONArray( );
			// Missing values become the localized null label, so the values array always receives
			// two entries.
			if(value1 == null)
			{
				value1 = IVResources.getString( "com.obvivio.iv.resource.Control",
						"data.nullValue" );
			}
			
			if(value2 == null)
			{
				value2 = IVResources.getString( "com.obvivio.iv.resource.Control",
						"data.nullValue" );
			}
			JsonUtil.add( values, IVStreamPaser.xmlEncode( value1 ) );
			JsonUtil.add( values, IVStreamPaser.xmlEncode( value2 ) );
			JSONObject filterObject = new JSONObject( );
			filterObject.put( "operator", op );
			filterObject.put( "updateAggregation", updateAggregation );
			if ( values.size( ) > 0 )
			{
				filterObject.put( "values", values );
			}
			return filterObject;
		}
	}

	/**
	 * Sets canSwitchView when the host item has a current view or at least one alternative view.
	 * Sets isView only when a current view is active on a Crosstab extended item (case-insensitive
	 * name). Returns the same metadata object it was given.
	 */
	protected static JSONObject makeJsonViewAttributes( JSONObject metadata,
			ReportItemHandle handle ) throws JSONException
	{

		DesignElementHandle multiViews = handle.getContainer( );
		DesignElementHandle currentElement = null;
		// When the handle sits inside a multi-views container, the host item is that container's
		// own container. Otherwise the handle itself is inspected.
		if ( multiViews instanceof MultiViewsHandle )
		{
			currentElement = multiViews.getContainer( );
		}
		else
		{
			currentElement = handle;
		}
		if ( currentElement instanceof ReportItemHandle )
		{
			ReportItemHandle parentItemHandle = (ReportItemHandle) currentElement;
			boolean hasViews = false;
			if ( parentItemHandle.getCurrentView( ) == null )
			{
				List<ReportItemHandle> views = parentItemHandle.getViews( );
				if ( views != null && views.size( ) > 0 )
				{
					hasViews = true;
				}
			}
			else
			{
				hasViews = true;
				if ( currentElement instanceof ExtendedItemHandle
						&& ( (ExtendedItemHandle) currentElement ).getExtensionName( )
								.equalsIgnoreCase( "Crosstab" ) )
				{
					metadata.put( "isView", Boolean.TRUE );
				}
			}

			if ( hasViews )
				metadata.put( "canSwitchView", Boolean.TRUE );
			return metadata;
		}

		return metadata;
	}

	/**
	 * Subclasses pass in the context that every instance method reads.
	 */
	protected IVElementMetadata( IIVContext context )
	{
		super( );
		this.context = context;
	}

	/**
	 * Adds one simple-filter JSON per slicer filter, tagged with the field name taken from the
	 * filter expression. The type is resolved by checking the data set column, then cube levels
	 * and level attributes, then measures. A later match overwrites an earlier one. Nothing is
	 * added when the slicer is null or empty.
	 */
	private void addSlicerFilters( JSONObject metadata ) throws JSONException, IVExecutionException
	{
		List<IIVFilter> slicer = getSlicer( );
		JSONArray filterArray = new JSONArray( );
		if ( slicer != null && slicer.size( ) > 0 )
		{
			for ( IIVFilter filter : slicer )
			{
				String fieldName = JSExpressionUtil.expression2DataField( filter.getExpression( ) );
				// When nothing matches, the type stays empty. makeJsonSimpleFilter then skips
				// numeric, date and string handling, and the values pass through as written.
				String type = "";
				IIVDataSet dataSet = getIVDataSet( );
				if ( dataSet != null )
				{
					IIVDataSetColumn column = dataSet.getBinding( fieldName );
					if ( column != null )
					{
						type = column.getDataType( );
					}
				}
				IIVCube cube = getIVCube( );
				if ( cube != null )
				{
					// Each dimension's default hierarchy is read directly, so every dimension
					// listed on the cube is expected to have one.
					List<DimensionHandle> dimList = cube.getCubeHandle( ).getListProperty( "dimensions" );
					boolean found = false;
					if ( dimList != null )
					{
						for ( DimensionHandle dim : dimList )
						{
							HierarchyHandle hierarchy = dim.getDefaultHierarchy( );
							int levelCount = hierarchy.getLevelCount( );
							for ( int i = 0; i < levelCount; i++ )
							{
								LevelHandle level = hierarchy.getLevel( i );
								if ( fieldName != null
										&& fieldName.equals( level.getFullName( ) ) )
								{
									type = level.getDataType( );
									found = true;
									break;
								}
								// attribute check
								Iterator<LevelAttributeHandle> attrIterator = level.attributesIterator( );
								while ( attrIterator.hasNext( ) )
								{
									LevelAttributeHandle lah = attrIterator.next( );
									if ( lah == null )
									{
										continue;
									}
									// Attribute binding names are built by ChartCubeUtil, so they
									// match the names used for level-attribute bindings in charts.
									String name = ChartCubeUtil.createLevelAttrBindingName( level,
											lah );
									if ( fieldName != null
											&& fieldName.equals( name ) )
									{
										type = lah.getDataType( );
										found = true;
										// This break leaves only the attribute loop; the level
										// loop goes on with the next level.
										break;
									}
								}
							}
							// This break fires once a level or attribute in this dimension has
							// matched, so later dimensions are searched only while nothing matched.
							if ( found )
							{
								break;
							}
						}
					}
					// The measure lookup runs even after a level matched. A measure with the same
					// name therefore decides the type.
					MeasureHandle measure = cube.getCubeHandle( )
							.getMeasure( fieldName );
					if ( measure != null )
					{
						type = measure.getDataType( );
					}
				}
				JSONObject jsonObject = makeJsonSimpleFilter( type,
						filter, context.getLocale( ) );
				jsonObject.put( "bindingName", fieldName );
				filterArray.add( jsonObject );
			}
			metadata.put( "isDataset", Boolean.TRUE );
			metadata.put( "designtimeFilters", filterArray );
		}
	}

	/**
	 * Hook for the element's advanced filter. getFilters calls it when any element filter is
	 * marked as a view-time advanced filter.
	 */
	protected IIVFilter getAdvancedFilter( )
	{
		return null;
	}

	/**
	 * Runs getMetadatas with the basic types into the given object. The set from
	 * getBasicMetadataTypes is passed on, so it must not contain "Features", because that branch
	 * adds to the set and the default set is immutable.
	 */
	public JSONObject getBasicMetadata( JSONObject metadata,
			boolean previewTable ) throws IVExecutionException
	{
		Set<String> basicMetadataTypes = getBasicMetadataTypes( );
		if ( basicMetadataTypes != null )
			return getMetadatas( basicMetadataTypes, metadata, previewTable );
		else
			return metadata;
	}

	/**
	 * Returns an immutable one-element set. Callers that need to add types must copy it first.
	 */
	public Set<String> getBasicMetadataTypes( )
	{
		return Collections.singleton( "Base" );
	}

	/**
	 * Maps each binding name to its JSON, with index counting positions in getColumnBindings.
	 * Entries must be non-null, because the name is read after makeJsonBinding. A repeated name
	 * keeps the later binding.
	 */
	protected JSONObject getBindings( ) throws JSONException,
			IVExecutionException
	{
		List<IIVColumnBinding> bindings = getColumnBindings( );
		JSONObject binds = new JSONObject( );
		int index = 0;
		for ( IIVColumnBinding binding : bindings )
		{
			JSONObject iVBindingMetadata = makeJsonBinding( binding, index );
			binds.put( binding.getName( ), iVBindingMetadata );
			index++;
		}
		return binds;
	}

	/**
	 * The default is an unmodifiable empty list, so getBindings and getFilters see no bindings
	 * until a subclass overrides this.
	 */
	protected List<IIVColumnBinding> getColumnBindings( )
	{
		List<IIVColumnBinding> emptyBindings = new ArrayList<IIVColumnBinding>( );
		return Collections.unmodifiableList( emptyBindings );
	}

    /**
     * Per-instance cache of getCube results keyed by cube. Entries are never removed, so the
     * stored object is reused whatever previewTable later calls pass.
     */
    private HashMap<IIVCube, JSON> cacheForgetCube = new HashMap<IIVCube, JSON>();
	/**
	 * Returns the cube description for cube-bound elements and JSONNull for others. The
	 * description holds the names, data source, linked-model flag, structure from makeJsonCube
	 * and, when present, the data mart.
	 */
	protected JSON getCube( boolean previewTable ) throws JSONException,
			IVExecutionException
	{
		IIVElement element = getElement( );
		if ( element instanceof IIVCubeBoundElement )
		{
			JSONObject metadata = new JSONObject( );
			IIVCube cube = ( (IIVCubeBoundElement) element ).getCube( );
			// An element whose cube is null still gets an empty object, cached under a null key;
			// HashMap accepts null keys.
			if ( cube != null )
			{
				if (cacheForgetCube.containsKey(cube))
				{
					return cacheForgetCube.get(cube);
				}
				metadata.put( "cubeName", cube.getName( ) );
				metadata.put( "dataSourceName", cube.getDataSource( ) );
				if ( (cube.getDataObject() != null) )
				{
					metadata.put( "dataObject", cube.getDataObject() );
				}
				if (cube instanceof IIVLinkedDataModel)
				{
					metadata.put( "isLinkedDataModel", Boolean.TRUE );
				}
				metadata.put( "details", makeJsonCube( cube ) );
				IIVDataMart dataMart = cube.getDataMart( );
				if ( dataMart != null )
				{
					// Data mart metadata comes from a fresh IVDataMartMetadata sharing this
					// context. A null result leaves the dataMart key out.
					IVDataMartMetadata ivDataMartMetadata = new IVDataMartMetadata( dataMart,
							context );
					JSON dataMartJSON = ivDataMartMetadata.getDataMart( previewTable );
					if ( dataMartJSON != null )
					{
						metadata.put( "dataMart", dataMartJSON );
					}
				}
			}
			cacheForgetCube.put(cube, metadata);
			return metadata;
		}
		return JSONNull.getInstance( );
	}
	
	/**
	 * Per-instance cache of getDataSet results keyed by data set; entries are never removed.
	 */
	private HashMap<IIVDataSet, JSON> cacheForgetDataSet = new HashMap<IIVDataSet, JSON>();
	/**
	 * Returns the data set description, or JSONNull when the element is not data-bound, has no
	 * data set, or the data set has no design handle. Those JSONNull outcomes are not cached.
	 */
	protected JSON getDataSet( boolean previewTable ) throws JSONException, IVExecutionException
	{
		IIVElement element = getElement( );
		IIVDataSet dataSet = null;
		if ( element instanceof IIVBoundElement )
		{
			dataSet = ( (IIVBoundElement) element ).getDataSet( );
			if ( dataSet != null )
			{
				if ( dataSet.getDataSetHandle( ) != null )
				{
					if (cacheForgetDataSet.containsKey(dataSet))
					{
						return cacheForgetDataSet.get(dataSet);
					}
					String datasetName = dataSet.getName( );
					JSONObject metadata = new JSONObject( );
					metadata.put( "dataSetName", datasetName );
					metadata.put( "dataSourceName",
							dataSet.getDataSource( ) );
					if ( (dataSet.getDataObject() != null) )
					{
						metadata.put( "dataObject", dataSet.getDataObject( ) );
					}
					if (dataSet instanceof IIVLinkedDataModel)
					{
						metadata.put( "isLinkedDataModel", Boolean.TRUE );
					}
					// details can be null when makeJsonDataSet finds no visible columns or no
					// column iterator.
					metadata.put( "details", makeJsonDataSet( dataSet,
							previewTable ) );
					IIVDataMart dataMart = dataSet.getDataMart( );
					if ( dataMart != null )
					{
						IVDataMartMetadata ivDataMartMetadata = new IVDataMartMetadata( dataMart,
								context );
						JSON dataMartJSON = ivDataMartMetadata.getDataMart( previewTable );
						if ( dataMartJSON != null )
						{
							metadata.put( "dataMart", dataMartJSON );
						}
					}
					cacheForgetDataSet.put(dataSet, metadata);
					return metadata;
				}
			}
		}
		return JSONNull.getInstance( );
	}
	
	/**
	 * Hook returning the simple filter on one binding. getFilters queries it once per binding;
	 * null means unfiltered.
	 */
	protected IIVFilter getElementFilter( String bindingName ) throws IVExecutionException
	{
		return null;
	}

	/**
	 * Hook for all element filters. getFilters iterates the result directly, so a subclass that
	 * uses getFilters must return a non-null list.
	 */
	protected List<IIVFilter> getElementFilters( )
	{
		return null;
	}
	
	/**
	 * Hook returning one binding's top/bottom filter. getFilters reports it only if it is flagged
	 * as a view-time top/bottom filter.
	 */
	protected IIVFilter getElementTopBottomFilter( String bindingName )
	{
		return null;
	}
	
	protected List<IIVFilter> getElementTopBottomFilters( )
	{
		return null;
	}

	/**
	 * Builds the filter section in three steps. Filters come either in advanced form or as
	 * per-binding simple filters. Slicer filters are added next, then top/bottom filters, which
	 * are collected in either mode.
	 */
	protected JSONObject getFilters( ) throws JSONException,
			IVExecutionException
	{
		JSONObject metadata = new JSONObject( );

		boolean isAdvanced = false;
		List<IIVFilter> elementFilters = getElementFilters( );
		// A single view-time advanced filter is enough to switch the whole element to advanced
		// mode.
		for ( IIVFilter filter : elementFilters )
		{
			if ( filter.isViewTimeAdvancedFilter( ) )
			{
				isAdvanced = true;
			}
		}
		List<IIVColumnBinding> bindings = getColumnBindings( );
		if ( isAdvanced )
		{
			// In advanced mode getAdvancedFilter must return non-null, since isUpdateAggregation
			// is then called on its result.
			JSONArray array = makeJsonAdvancedFilter( getAdvancedFilter( ),
					bindings, context.getLocale( ), false );
			metadata.put( "isAdvanced", Boolean.TRUE );
			metadata.put( "filters", array );
			metadata.put( "updateAggregation", getAdvancedFilter( ).isUpdateAggregation( ) );
		}
		else
		{
			JSONArray array = new JSONArray( );
			boolean hasAggregation = false;
			for ( IIVColumnBinding binding : bindings )
			{
				String bindingName = binding.getName( );
				IIVFilter filter = getElementFilter( bindingName );
				if ( filter != null )
				{
					JSONObject jsonObject = makeJsonSimpleFilter( binding.getDataType( ),
							filter, context.getLocale( ) );
					// Once one filtered binding is found to be an aggregation, isAggregation is
					// not called again for the remaining bindings.
					if ( !hasAggregation )
					{
						hasAggregation = isAggregation( binding );
					}
					jsonObject.put( "bindingName", bindingName );
					jsonObject.put( "updateAggregation", filter.isUpdateAggregation( ) );
					array.add( jsonObject );
				}
			}
			if ( hasAggregation )
			{
				metadata.put( "hasAggregation", Boolean.TRUE );
			}
			metadata.put( "isAdvanced", Boolean.FALSE );
			metadata.put( "isDataset", Boolean.FALSE );
			metadata.put( "filters", array );
		}
		addSlicerFilters( metadata );
		
		JSONArray topBottomFilters = new JSONArray( );
		for ( IIVColumnBinding binding : bindings )
		{
			IIVFilter filter = getElementTopBottomFilter( binding.getName( ) );
			if ( filter != null && filter.isViewTimeTopBottomFilter( ) )
			{
				JSONObject jsonObject = makeJsonSimpleFilter( binding.getDataType( ),
						filter, context.getLocale( ) );
				jsonObject.put( "bindingName", binding.getName( ) );
				jsonObject.put( "updateAggregation", filter.isUpdateAggregation( ) );
				topBottomFilters.add( jsonObject );
			}
		}
		metadata.put( "isDataset", Boolean.FALSE );
		metadata.put( "topBottomFilter", topBottomFilters );
		
		return metadata;
	}

	/**
	 * Asks BIRT's DataModelAdapterUtil whether the binding's computed column is an aggregation
	 * within the element's report item. Returns false when the element or binding is null, the
	 * binding has no computed column, or the handle is not a report item.
	 */
	private boolean isAggregation( IIVColumnBinding binding )
	{
		IIVElement element = getElement( );
		if ( element != null && binding != null )
		{
			DesignElementHandle handle = element.getElementHandle( );
			ComputedColumnHandle column = binding.getComputedColumnHandle( );
			if ( column != null && handle instanceof ReportItemHandle )
			{
				return DataModelAdapterUtil.isAggregationBinding( column,
						(ReportItemHandle) handle );
			}
		}
		return false;
	}

	/**
	 * The iid of the element's master view, under which getMetadatas normally files its results.
	 * getElement must not return null here.
	 */
	public String getIid( )
	{
		IIVElement element = getElement( );
		return element.getMasterView( ).getIid( );
	}

	/**
	 * Returns the cube bound to the element. This class just provides the
	 * skeleton; subclasses override it.
	 * 
	 * @throws IVExecutionException
	 */
	public IIVCube getIVCube( ) throws IVExecutionException
	{
		return null;
	}

	/**
	 * Returns the data set bound to the element. This class just provides the
	 * skeleton; subclasses override it.
	 * 
	 * @throws JSONException
	 *             , IVExecutionException
	 */
	public IIVDataSet getIVDataSet( ) throws JSONException,
			IVExecutionException
	{
		return null;
	}

	/**
	 * Handles only the exact names "DataSet" and "Cube". Any other type returns null here unless a
	 * subclass overrides this method.
	 */
	public Object getMetadata( String type, boolean previewTable )
			throws JSONException, IVExecutionException
	{
		if ( type.equals( "DataSet" ) )
		{
			return getDataSet( previewTable );
		}
		else if ( type.equals( "Cube" ) )
		{
			return getCube( previewTable );
		}
		return null;
	}

	/**
	 * Starts from a new result object, so the returned map holds only this element's entry.
	 */
	public JSONObject getMetadatas( Set<String> types,
			boolean previewTable ) throws IVExecutionException
	{
		return getMetadatas( types, null, previewTable );
	}

	/**
	 * Computes each requested metadata type and stores them together in one per-element object
	 * inside retMetadata. When metadata is given, the existing entry under the iid is reused, so
	 * types accumulate across calls. JSON failures become error 36 with the type name.
	 */
	public JSONObject getMetadatas( Set<String> types,
			JSONObject metadata, boolean previewTable )
			throws IVExecutionException
	{
		String iid = getIid( );
		JSONObject retMetadata = metadata;
		JSONObject iidMetadata = null;
		try
		{
			if ( retMetadata == null )
			{
				retMetadata = new JSONObject( );
				iidMetadata = new JSONObject( );
			}
			else
			{
				iidMetadata = retMetadata.optJSONObject( iid );
				if ( iidMetadata == null )
				{
					iidMetadata = new JSONObject( );
				}
			}
		}
		catch ( JSONException ex )
		{
			throw new IVExecutionException( 36, new Object[]{
					"Features", null
			} );
		}
		// With no types, the object is returned without adding an element entry.
		if ( types.isEmpty( ) )
		{
			return retMetadata;
		}
		if ( types.contains( "Features" ) )
		{
			// "Features" adds the basic types to the caller's own set. That set must be mutable,
			// and the caller sees the extra types afterwards.
			types.addAll( getBasicMetadataTypes( ) );
			try
			{
				iidMetadata.put( "Features", Boolean.TRUE );
			}
			catch ( JSONException ex )
			{
				throw new IVExecutionException( 36, new Object[]{
						"Features", null
				} );
			}
		}
		// Each type is stored under its own name; a null result is put with a null value.
		for ( String type : types )
		{
			try
			{
				Object metaForType = getMetadata( type, previewTable );
				if ( metaForType != null )
					iidMetadata.put( type, metaForType );
				else
					iidMetadata.put( type, null );

			}
			catch ( JSONException ex )
			{
				throw new IVExecutionException( 36, new Object[]{
						type, null
				} );
			}

		}
		boolean add = false;
		if ( this instanceof IVFlashChartMetadata )
		{
			IIVElement ele = ( (IVFlashChartMetadata) this ).getElement( );
			if ( ele != null && ele instanceof IVFlashChart )
			{
				IVFlashChart chartelement = (IVFlashChart) ( (IVFlashChartMetadata) this ).getElement( );
				if ( chartelement != null && chartelement.getIid(false) != null )
				{
					// Chart and gadget entries are filed under the pre-iid only if its last slash
					// comes after position 0. For example, "/12/34" is used as the key, while
					// "/12" falls back to the master iid.
					int index = chartelement.getIid(false).lastIndexOf( '/' );
					if ( index > 0 )
					{
						retMetadata.put( chartelement.getIid( false ), iidMetadata );
						add = true;
					}
				}
			}
		}

		else if ( this instanceof IVFlashGadgetMetadata )
		{
			IIVElement ele = ( (IVFlashGadgetMetadata) this ).getElement( );
			if ( ele != null && ele instanceof IVFlashGadget )
			{
				IVFlashGadget gadgetelement = (IVFlashGadget) ( (IVFlashGadgetMetadata) this ).getElement( );
				if ( gadgetelement != null && gadgetelement.getIid(false) != null )
				{
					int index = gadgetelement.getIid(false).lastIndexOf( '/' );
					if ( index > 0 )
					{
						retMetadata.put( gadgetelement.getIid( false ), iidMetadata );
						add = true;
					}
				}
			}
		}
		else if ( this instanceof IVChartMetadata )
		{
			IIVElement ele = ( (IVChartMetadata) this ).getElement( );
			if ( ele != null && ele instanceof IVChart )
			{
				IVChart chartElement = (IVChart) ( (IVChartMetadata) this ).getElement( );
				if ( chartElement != null && chartElement.getIid(false) != null )
				{
					int index = chartElement.getIid(false).lastIndexOf( '/' );
					if ( index > 0 )
					{
						retMetadata.put( chartElement.getIid( false ), iidMetadata );
						add = true;
					}
				}
			}
			else if ( ele != null && ele instanceof IVHTML5Chart )
			{
				IVHTML5Chart chartElement = (IVHTML5Chart) ele;
				if ( chartElement != null && chartElement.getIid(false) != null )
				{
					int index = chartElement.getIid(false).lastIndexOf( '/' );
					if ( index > 0 )
					{
						retMetadata.put( chartElement.getIid( false ), iidMetadata );
						add = true;
					}
				}
			}
		}
		else if ( this instanceof IVHTML5ChartMetadata )
		{
			IIVElement ele = ( (IVHTML5ChartMetadata) this ).getElement( );
			if ( ele != null && ele instanceof IVHTML5Chart )
			{
				IVHTML5Chart chartElement = (IVHTML5Chart) ( (IVHTML5ChartMetadata) this ).getElement( );
				if ( chartElement != null && chartElement.getIid(false) != null )
				{
					int index = chartElement.getIid(false).lastIndexOf( '/' );
					if ( index > 0 )
					{
						retMetadata.put( chartElement.getIid( false ), iidMetadata );
						add = true;
					}
				}
			}
		}

		// Everything that was not filed under a pre-iid goes under the master view iid from
		// getIid.
		if ( !add )
		{
			retMetadata.put( iid, iidMetadata );
		}
		return retMetadata;
	}

	/**
	 * Hook for slicer filters; the default null makes addSlicerFilters add nothing.
	 */
	protected List<IIVFilter> getSlicer( ) throws JSONException, IVExecutionException
	{
		return null;
	}

	protected Set<String> getVisibleColumns( IIVCube cube ) throws IVExecutionException
	{
		// null means all columns are visible
		return null;
	}

	protected Set<String> getVisibleColumns( IIVDataSet dataSet ) throws IVExecutionException
	{
		// null means all columns are visible
		return null;
	}
	
    /**
     * Per-instance cache of makeJsonCube results keyed by cube. A null result caused by an empty
     * visible set is not stored.
     */
    private HashMap<IIVCube, JSONObject> cacheForMakeJsonCube = new HashMap<IIVCube, JSONObject>();
    
	/**
	 * Describes a cube: data mart title, id, names, a linked flag, and the dimensions and measure
	 * groups that have visible members. Returns null when the visible-column set is empty.
	 */
	private JSONObject makeJsonCube( IIVCube cube ) throws IVExecutionException{
        if(cube != null && cacheForMakeJsonCube.containsKey(cube)){
        	return cacheForMakeJsonCube.get(cube);
        }
		Set<String> visibalbeColumns = getVisibleColumns( cube );
		if(visibalbeColumns !=null && visibalbeColumns.size()==0){
			
			return null;
		}
		
		IIVDataMart dataMart = cube.getDataMart( );
		String dataMartTitle = "";
		if ( dataMart != null )
		{
			dataMartTitle = dataMart.getTitle( );
		}
		JSONObject iVCubeMetadata = new JSONObject( );
		iVCubeMetadata.put( "datamart", dataMartTitle );
		// The cube's own name and display name are read from its design handle, not from the
		// IIVCube.
		iVCubeMetadata.put( "id", cube.getCubeHandle( ).getID( ) );
		iVCubeMetadata.put( "name", cube.getCubeHandle( ).getName( ) );
		iVCubeMetadata.put( "displayName",
				cube.getCubeHandle( ).getDisplayName( ) );
		if (cube instanceof IIVLinkedDataModel)
		{
			iVCubeMetadata.put( "subType", "linkedcube" );
		}

		List<DimensionHandle> dimensions = cube.getCubeHandle( )
				.getListProperty( "dimensions" );
		List<MeasureGroupHandle> measureGroups = cube.getCubeHandle( )
				.getListProperty( "measureGroups" );

		JSONObject temp;
		if ( dimensions != null )
		{
			JSONArray dimensionsTemp = new JSONArray( );
			for ( DimensionHandle dimension : dimensions )
			{
				// Dimensions and measure groups with no visible content come back null and are
				// left out, so the arrays may be shorter than the cube's lists.
				temp = makeJsonDimension( cube.getCubeHandle( ),dimension, visibalbeColumns );
				if(temp!=null){
					dimensionsTemp.add( temp );
				}
				
			}
			iVCubeMetadata.put( "dimensions", dimensionsTemp );
		}

		if ( measureGroups != null )
		{
			JSONArray measureGroupsTemp = new JSONArray( );
			for ( MeasureGroupHandle measureGroup : measureGroups )
			{
				temp = makeJsonMeasureGroup( measureGroup, visibalbeColumns );
				if(temp!=null){
					measureGroupsTemp.add( temp );
				}
				
			}
			iVCubeMetadata.put( "measures", measureGroupsTemp );
		}
		
		cacheForMakeJsonCube.put(cube, iVCubeMetadata);
		return iVCubeMetadata;
	}

	
    /**
     * Cache of makeJsonCubes keyed by the list itself. For standard List implementations, equality
     * is element-wise, so a different list holding equal cubes in the same order hits the cache.
     */
    public HashMap<List<IIVCube>,JSONArray> cacheFormakeJsonCubes = new HashMap<List<IIVCube>,JSONArray>();
	/**
	 * Describes each cube in the list except linked data models, dropping null results. The list
	 * must be non-null.
	 */
	protected JSONArray makeJsonCubes( List<IIVCube> cubes ) throws IVExecutionException{
		if(cubes!= null && cacheFormakeJsonCubes.containsKey(cubes)){
			return cacheFormakeJsonCubes.get(cubes);
		}
		JSONArray metadata = new JSONArray( );
		for ( IIVCube cube : cubes )
		{
			if (cube instanceof IIVLinkedDataModel)
				continue;
			JSONObject cubemeta = makeJsonCube( cube );
			if(cubemeta!=null){
				metadata.add(cubemeta);
			}
		}
		cacheFormakeJsonCubes.put(cubes, metadata);
		return metadata;
	}
	
    /**
     * Per-instance cache of makeJsonDataSet results keyed by data set only.
     */
    private HashMap<IIVDataSet, JSONObject> cacheFormakeJsonDataSet = new HashMap<IIVDataSet, JSONObject>();
	/**
	 * Describes a data set's header and, unless previewTable is set, its visible columns. Returns
	 * null for an empty visible-column set, which is not cached, and for a data set without a
	 * column iterator, which is cached as null.
	 */
	protected JSONObject makeJsonDataSet( IIVDataSet dataSet,
			boolean previewTable ) throws IVExecutionException{
		if(dataSet!=null && cacheFormakeJsonDataSet.containsKey(dataSet)){
			return cacheFormakeJsonDataSet.get(dataSet);
		}
		Set<String> visibalbeColumns = getVisibleColumns( dataSet );
		if(visibalbeColumns !=null && visibalbeColumns.size()==0){
			return null;
		}
		IIVDataMart dataMart = dataSet.getDataMart( );
		String dataMartTitle = "";
		if ( dataMart != null )
		{
			dataMartTitle = dataMart.getTitle( );
		}

		JSONArray metadata = new JSONArray( );
		JSONObject iVDataSetMetadata = new JSONObject( );
		iVDataSetMetadata.put( "datamart", dataMartTitle );
		iVDataSetMetadata.put( "id", dataSet.getID( ) );
		iVDataSetMetadata.put( "name", dataSet.getName( ) );
		iVDataSetMetadata.put( "displayName",
				dataSet.getDataSetHandle( ).getDisplayName( ) );
		if (dataSet instanceof IIVLinkedDataModel)
		{
			iVDataSetMetadata.put( "isLinkedDataModel", Boolean.TRUE );
			iVDataSetMetadata.put( "subType", "linkeddataset" );
		}

		Iterator<IIVDataSetColumn> columns = dataSet.columnIterator( );
		if ( columns != null )
		{
			if ( !previewTable )
			{
				while ( columns.hasNext( ) )
				{
					IIVDataSetColumn column = columns.next( );
					ColumnHintHandle columnHintHandle = column.getColumnHint( );
					// A column is listed when its name, its column-hint alias or its column-hint
					// column name is visible. For example, a visible set {"Amount"} includes a
					// column named AMT whose hint alias is Amount.
					if($isVisible(visibalbeColumns,column.getName( )) || (columnHintHandle!=null && ($isVisible(visibalbeColumns,columnHintHandle.getAlias( ))|| $isVisible(visibalbeColumns, columnHintHandle.getColumnName()) ))){
					   metadata.add( makeJsonDataSetColumn( column,dataSet ) );
					}

				}
				iVDataSetMetadata.put( "columns", metadata );
			}
			cacheFormakeJsonDataSet.put(dataSet, iVDataSetMetadata);
			return iVDataSetMetadata;
		}
		else
		{
			cacheFormakeJsonDataSet.put(dataSet, null);
			return null;
		}

	}
	
	// a null set means every column is visible
	private boolean $isVisible( Set<String> columns, String expectedColName )
	{
		return ( columns == null )
				|| columns.contains( expectedColName );
	}

	/**
	 * Describes one column: type, name, localized display name, action flag, analysis settings,
	 * format and, for linked columns, category data and attributes.
	 */
	protected JSONObject makeJsonDataSetColumn( IIVDataSetColumn column ,IIVDataSet dataSet)
			throws JSONException
	{

		JSONObject columnObject = new JSONObject( );

		columnObject.put( "dataType", column.getDataType( ) );
		columnObject.put( "name", column.getName( ) );
		columnObject.put( "type", "column" );
		
		String displayName = null;
		// The display name comes from the data set's own column lookup, falling back to that
		// column's name. If the lookup finds nothing, displayName is null.
		IIVDataSetColumn localizedColumn = dataSet.getColumn( column.getName( ) );
		if ( localizedColumn != null )
		{
			displayName = localizedColumn.getDisplayName( );
			if ( displayName == null )
			{
				displayName = localizedColumn.getName( );
			}
		}

		columnObject.put( "displayName", displayName );

		// hasAction is set only for hyperlink and drill-through actions; other link types are
		// ignored.
		if ( dataSet.getActionHandle( column.getName( ) ) != null )
		{
			ActionHandle handle = (ActionHandle) dataSet.getActionHandle( column.getName( ) );
			if ( handle != null
					&& ( "hyperlink".equalsIgnoreCase( handle.getLinkType( ) ) || "drill-through".equalsIgnoreCase( handle.getLinkType( ) ) ) )
			{
				columnObject.put( "hasAction", Boolean.TRUE );
			}
		}

		String columnName = column.getName( );
		String analysisType = dataSet.getAnalysisType( columnName );
		// The analysis keys are always present, as an empty string when unset, so the client does
		// not need to test for their presence.
		if ( analysisType != null )
		{
			columnObject.put( "analysis", analysisType );
		}
		else
		{
			columnObject.put( "analysis", "" );
		}
		String analysisColumn = dataSet.getAnalysisColumn( columnName );
		if ( analysisColumn != null )
		{
			columnObject.put( "analysisColumn", analysisColumn );
		}
		else
		{
			columnObject.put( "analysisColumn", "" );
		}

		Format dataFomat = column.getFormat( );
		if ( dataFomat != null )
		{
			// A column with no Format gets no dataFormat key. Attributes, by contrast, always get
			// one.
			columnObject.put( "dataFormat",
					makeJsonDataTypeFormat( column.getDataType( ), dataFomat ) );
		}

		if ( column instanceof IVLinkedDataSetColumn )
		{
			IVLinkedDataSetColumn linkedColumn = ( (IVLinkedDataSetColumn) column );
			columnObject.put( "categoryName",
					linkedColumn.getCategoryName( ) );
			columnObject.put( "categoryHelpText",
					linkedColumn.getCategoryHelpText( ) );
			columnObject.put( "attributes",
					makeJsonAttributes( column ) );
		}

		return columnObject;
	}

	/**
	 * Describes each attribute of a linked column. dataFormat is built from the data type alone,
	 * so it is either {type, value:{dataType}} or null for types that makeJsonDataTypeFormat does
	 * not recognize.
	 */
	private static JSONArray makeJsonAttributes( IIVDataSetColumn column )
	{
		JSONArray JsonAttributes = new JSONArray( );
		for ( IIVColumnAttribute attribute : column.getAttributes( ) )
		{
			JSONObject attributeObject = new JSONObject( );
			
			String attributeName = attribute.getName( );
			String displayName = attribute.getDisplayName( );
			String attributeDataType = attribute.getDataType( );
			String attributeColumnName = attribute.getColumnName( );
			String attributeFullName = attribute.getFullName( );
			String attributeFullDisplayName = attribute.getFullDisplayName( );
			
			attributeObject.put( "name", attributeName );
			attributeObject.put( "dataType", attributeDataType );
			attributeObject.put( "columnName", attributeColumnName );
			attributeObject.put( "displayName", displayName );
			attributeObject.put( "type", "attribute" );
			attributeObject.put( "fullName", attributeFullName );
			attributeObject.put( "fullDisplayName", attributeFullDisplayName );
			JSONObject dataFormat = makeJsonDataTypeFormat( attributeDataType,
					null );
			attributeObject.put( "dataFormat", dataFormat );
			JsonAttributes.add( attributeObject );
		}

		return JsonAttributes;
	}
	
	/**
	 * Cache of makeJsonDataSets keyed by the list, with the same list-equality behaviour as the
	 * cube list cache.
	 */
	private HashMap<List<IIVDataSet>,JSONArray> cacheFormakeJsonDataSets =new HashMap<List<IIVDataSet>,JSONArray>();
	
	/**
	 * Describes only data sets marked visible, always without preview mode, and drops null
	 * results.
	 */
	protected JSONArray makeJsonDataSets( List<IIVDataSet> dataSets ) throws JSONException,
			IVExecutionException
	{
		if(dataSets!= null && cacheFormakeJsonDataSets.containsKey(dataSets)){
			return cacheFormakeJsonDataSets.get(dataSets);
		}
		JSONArray metadata = new JSONArray( );
		for ( IIVDataSet dataSet : dataSets )
		{
			if ( dataSet.isVisible( ) )
			{
				JSONObject dataset = makeJsonDataSet( dataSet, false );
				if(dataset!=null){
					metadata.add( dataset);
				}
			}
		}
		cacheFormakeJsonDataSets.put(dataSets, metadata);
		return metadata;
	}
	
	/**
	 * Describes a dimension through its default hierarchy, listing only visible levels with their
	 * types, formats, actions and attributes. Returns null when there is no hierarchy, when it has
	 * zero levels, or when no level is visible.
	 */
	@SuppressWarnings("unchecked")
	private JSONObject makeJsonDimension( CubeHandle cube,DimensionHandle dimension, Set<String> columns )
			throws JSONException
	{
		HierarchyHandle hierachry = dimension.getDefaultHierarchy( );
		int levelCount = 0;
		if ( hierachry != null )
		{
			levelCount = hierachry.getLevelCount( );
		}

		if ( ( levelCount == 0 ) )
		{
			return null;
		}

		String dimensionName = dimension.getName( );
		String dimensionDisplayName = dimension.getDisplayName( );
		if ( dimensionDisplayName == null
				|| dimensionDisplayName.length( ) <= 0 )
			dimensionDisplayName = dimensionName;

		JSONArray levels = new JSONArray( );
		for ( int i = 0; i < levelCount; i++ )
		{

			LevelHandle be = (LevelHandle) hierachry.getLevel( i );
			// A level is visible when "dimension.level" is in the set. For example, dimension Geo
			// with level City is checked as "Geo.City".
			if ( columns != null
					&& !$isVisible(columns, dimension.getName( ) + "." + be.getName( ) ) )
			{
				continue;
			}

			JSONObject level = new JSONObject( );

			String name = be.getName( );
			String displayName = be.getDisplayName( );
			// Level display names fall back to the level name. The dimension object's own
			// displayName, by contrast, is the raw value and may be null.
			if ( displayName == null || displayName.length( ) <= 0 )
				displayName = name;

			level.put( "name", name );
			level.put( "dimensionName", dimensionName );
			level.put( "id", be.getID( ) );
			level.put( "displayName", displayName );
			
			String dataType = be.getDataType( );
			// When the level has a display column, the reported type is the display column's type
			// from DACrosstabUtil, defaulting to "string" when blank, because the client shows
			// display values.
			if(IVDataTypeUtil.getLevelDisplayColumn( be )!= null){
				dataType = DACrosstabUtil.getLevelDisplayNameDataType(cube, be);
				if(dataType == null || dataType.trim().length() <=0){
					dataType = "string";
				}
			}
			level.put( "dataType", dataType);
			level.put( "type", "level" );
			level.put( "fullName",
					CubeUtil.getFullLevelName( dimensionName, name ) );
			level.put( "fullDisplayName",
					CubeUtil.getFullLevelName( dimensionDisplayName,
							displayName ) );

			ActionHandle handle = be.getActionHandle( );

			if ( handle != null )
			{
				if ( "hyperlink".equalsIgnoreCase( handle.getLinkType( ) )
						|| "drill-through".equalsIgnoreCase( handle.getLinkType( ) ) )
				{
					level.put( "hasAction", Boolean.TRUE );
				}
			}
			
			LevelHandle handleForLevel = null;
			//level has display name
			String levelDisplayColumn = IVDataTypeUtil.getLevelDisplayColumn( be );
			// The format is read from the display-column level when the hierarchy has one by that
			// name, otherwise from the level itself. Only a FormatValue property produces a
			// dataFormat.
			if ( levelDisplayColumn != null )
				handleForLevel = (LevelHandle) hierachry.getLevel( levelDisplayColumn );
			// level not has display name
			if (handleForLevel == null)
				handleForLevel = be;
			Object formatTemp = handleForLevel.getProperty( "format" );
			
			//Apply a format to the members of any level	
			//level display format replace be format
			if ( formatTemp instanceof FormatValue )
			{
				FormatValue formatValue = (FormatValue)formatTemp;
				Format format = FormatConverter.from(levelDisplayColumn,handleForLevel.getDataType(),formatValue);
				// The format kind is chosen from the level's own data type, not the display type
				// computed above.
				level.put("dataFormat", makeJsonDataTypeFormat( be.getDataType( ),
						format ));
			}
			
			JSONArray levelAttributes = new JSONArray( );
			Iterator<LevelAttributeHandle> attrIterator = be.attributesIterator( );
			while ( attrIterator.hasNext( ) )
			{
				LevelAttributeHandle lah = attrIterator.next( );
				JSONObject levelAttribute = new JSONObject( );
				levelAttribute.put( "name", lah.getName( ) );
				levelAttribute.put( "type", "attribute" );
				levelAttribute.put( "dataType", lah.getDataType( ) );
				// An attribute's full name is the full level name followed by a slash and the
				// attribute name.
				levelAttribute.put( "fullName", CubeUtil.getFullLevelName( dimension.getName( ),
						be.getName( ) )
						+ "/" + lah.getName( ) );
				levelAttributes.add( levelAttribute );
			}
			if ( !levelAttributes.isEmpty( ) )
			{
				level.put( "attributes", levelAttributes );
			}
			levels.add( level );
		}

		// skip dimensions without visible levels
		if(levels.isEmpty())
		{
			return null;
		}
		
		JSONObject dimensionObject = new JSONObject( );
		dimensionObject.put( "displayName", dimension.getDisplayName( ) );
		dimensionObject.put( "name", dimension.getName( ) );
		dimensionObject.put( "type", "dimension" );
		// shared is set for tabular dimensions that reference a shared dimension.
		if (dimension instanceof TabularDimensionHandle && ((TabularDimensionHandle)dimension).getSharedDimension() != null)
			dimensionObject.put( "shared", Boolean.TRUE );
		dimensionObject.put( "levels", levels );
		return dimensionObject;
	}

	/**
	 * Describes a measure group's visible measures. Returns null when none remain, so makeJsonCube
	 * leaves the group out.
	 */
	@SuppressWarnings("unchecked")
	protected JSONObject makeJsonMeasureGroup( MeasureGroupHandle measureGroup,
			Set<String> columns ) throws JSONException
	{
		JSONObject resultSet = new JSONObject( );

		String name = measureGroup.getName( );
		String displayName = measureGroup.getDisplayName( );
		if ( displayName == null || displayName.length( ) <= 0 )
			displayName = name;

		resultSet.put( "name", name );
		resultSet.put( "displayName", displayName );
		resultSet.put( "type", "measures" );
		JSONArray measures = new JSONArray( );

		List<MeasureHandle> list = measureGroup.getContents( "measures" );
		if ( list != null && list.size( ) > 0 )
		{
			for ( MeasureHandle measure : list )
			{
				// && binds tighter than ||. A measure is skipped when it is missing from a
				// non-null visible set, or when it is marked invisible, whatever the set holds.
				// Only the bare measure name is checked.
				if ( columns != null && !columns.contains( measure.getName( ) )
						|| !measure.isVisible( ) )
				{
					continue;
				}
				JSONObject m = new JSONObject( );
				String mName = measure.getName( );
				String mdisplayName = measure.getDisplayName( );
				if ( mdisplayName == null || mdisplayName.length( ) <= 0 )
					mdisplayName = mName;

				m.put( "name", mName );
				m.put( "groupName", name );
				m.put( "id", measure.getID( ) );
				m.put( "displayName", mdisplayName );
				m.put( "dataType", measure.getDataType( ) );
				m.put( "type", "measure" );
				// Invisible measures are skipped above, so this flag is true for every listed
				// measure.
				m.put( "isVisible",  measure.isVisible( ) );
                 
				// default aggregation function is sum
				String function = measure.getFunction( );
				if ( function == null )
				{
					function = "sum";
				}
				// A measure without a function is reported as SUM, and every function name is
				// upper-cased.
				m.put( "aggregationFunction", function.toUpperCase( ) );

				ActionHandle handle = measure.getActionHandle( );
				if ( handle != null )
				{
					if ( "hyperlink".equalsIgnoreCase( handle.getLinkType( ) )
							|| "drill-through".equalsIgnoreCase( handle.getLinkType( ) ) )
					{
						m.put( "hasAction", Boolean.TRUE );
					}
				}
				measures.add( m );
			}
		}

		// skip measure group which has no measure 
		if (measures.isEmpty())
			return null;
		
		resultSet.put( "measures", measures );
		return resultSet;
	}

	/**
	 * Describes a parameter. Its default values are evaluated against this instance's context.
	 */
	protected JSONObject makeJsonParameter( IIVParameter parameter )
	{
		JSONObject paramMetadata = new JSONObject( );
		
		ArrayList<?> list=parameter.getDefaultValue( context );
		paramMetadata.put( "name", parameter.getName( ) );
		paramMetadata.put( "id",parameter.getId( ) );
		paramMetadata.put( "displayName", parameter.getDisplayText() );
		paramMetadata.put( "defaultValue",list);
		paramMetadata.put( "isRequired", parameter.isRequired() );
		return paramMetadata;
	}

	/**
	 * Lists only parameters whose visibility is true; a null list gives an empty array.
	 */
	protected JSONArray makeJsonParameters( List<? extends IIVParameter> params )
	{
		JSONArray metadata = new JSONArray( );
		if ( params != null )
		{
			
			for ( IIVParameter param : params )
			{
				if(param.getParamVisibility()){
					metadata.add( makeJsonParameter( (IIVParameter) param ) );
				}
				
			}
		}

		return metadata;

	}

	/**
	 * Id/name pairs in list order, used where only identification is needed.
	 */
	protected JSONArray makeNameMetadata( List<? extends IIVElement> elements )
	{
		JSONArray metadata = new JSONArray( );
		for ( IIVElement element : elements )
		{
			JSONObject elementMetadata = new JSONObject( );
			elementMetadata.put( "id", element.getId( ) );
			elementMetadata.put( "name", element.getName( ) );
			metadata.add( elementMetadata );
		}
		return metadata;
	}
	
	/**
	 * Cache of makeJsonLinkedDataModels keyed by the list.
	 */
	private HashMap<List<IVLinkedDataSet>, JSONArray> cacheFormakeJsonLinkedDataModels = new HashMap<List<IVLinkedDataSet>, JSONArray>();

	/**
	 * Describes each visible linked data model and drops null results. The list must be non-null.
	 */
	protected JSONArray makeJsonLinkedDataModels( List<IVLinkedDataSet> linkedDataModels ) throws JSONException,
			IVExecutionException
	{
		if(linkedDataModels!= null && cacheFormakeJsonLinkedDataModels.containsKey(linkedDataModels)){
			return cacheFormakeJsonLinkedDataModels.get(linkedDataModels);
		}
		JSONArray metadata = new JSONArray( );
		for (IVLinkedDataSet linkedDataModel : linkedDataModels )
		{
			if ( linkedDataModel.isVisible( ) )
			{
				JSONObject linkeddataset = makeJsonLinkedDataModel( linkedDataModel );
				if(linkeddataset!=null){
					metadata.add( linkeddataset);
				}
			}
		}
		cacheFormakeJsonLinkedDataModels.put(linkedDataModels, metadata);
		return metadata;
	}
	
	/**
	 * Per-instance cache of makeJsonLinkedDataModel results keyed by model.
	 */
	private HashMap<IVLinkedDataSet, JSONObject> cacheFormakeJsonLinkedDataModel = new HashMap<IVLinkedDataSet, JSONObject>();

	/**
	 * Describes a linked data model's name and its categories with their column names and types. A
	 * model without a handle yields an empty object, which is cached.
	 */
	protected JSONObject makeJsonLinkedDataModel( IVLinkedDataSet linkedDataModel )
			throws IVExecutionException
	{
		if(linkedDataModel!=null && cacheFormakeJsonLinkedDataModel.containsKey(linkedDataModel)){
			return cacheFormakeJsonLinkedDataModel.get(linkedDataModel);
		}
		JSONObject metadata = new JSONObject( );
		LinkedDataModelHandle handle = linkedDataModel.getLinkedDataModelHandle( );
		if (handle != null)
		{
			metadata.put( "name", handle.getName( ) );
			JSONArray categories = new JSONArray();
			List<CategoryHandle> categoryHandles = handle.getCategories( );
			if (categoryHandles != null)
			{
				for (CategoryHandle category: categoryHandles)
				{
					JSONObject categoryObject = new JSONObject();
					categoryObject.put( "name", category.getName( ) );
					JSONArray categoryColumns = new JSONArray();
					@SuppressWarnings({
							"rawtypes", "unchecked"
					} )
					List<CategoryColumnHandle> categoryColumnHandles = (List<CategoryColumnHandle>) (List) category.getCategoryColumns( );
					for (CategoryColumnHandle columnHandle: categoryColumnHandles)
					{
						JSONObject column = new JSONObject();
						column.put( "name", columnHandle.getName( ) );
						column.put( "dataType", columnHandle.getDataType( ) );
						categoryColumns.add( column );
					}
					categoryObject.put( "categoryColumns", categoryColumns );
					categories.add( categoryObject );
				}
				metadata.put( "categories", categories );
			}
		}
		cacheFormakeJsonLinkedDataModel.put(linkedDataModel, metadata);
		return metadata;
	}
	
	/**
	 * Hook for aggregation metadata; null here.
	 */
	public JSONObject getAggregations() throws JSONException, IVExecutionException {
		return null;
	}
}
