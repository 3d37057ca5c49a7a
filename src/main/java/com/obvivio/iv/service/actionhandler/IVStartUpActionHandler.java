/*
 * Answers the viewer's start-up request and chooses the handler that runs next. When the context
 * is an IVContext, it packs feature permissions for three layout modes, web.xml settings, UI
 * settings, calculation-function definitions and five tracking parameters into one Data update. It
 * sends font options in a second update and lets the __launchiv request parameter switch the
 * viewer on or off. For every context it then sets the response locale and timeout, and for an
 * IVContext it sets watermark text taken from the user's usage terms. The JSON builders read from
 * IVConfiguration, resource bundles and the request held in the inherited context. It returns a
 * run-report handler when no report document name is set, and a render-report handler otherwise.
 */
package com.obvivio.iv.service.actionhandler;

import com.obvivio.iportal.utils.Utility;
import com.obvivio.iv.config.IVConfiguration;
import com.obvivio.iv.config.schema.Argument;
import com.obvivio.iv.config.schema.CalculationDialog;
import com.obvivio.iv.config.schema.Category;
import com.obvivio.iv.config.schema.DataTypes;
import com.obvivio.iv.config.schema.Function;
import com.obvivio.iv.config.schema.ValueDef;
import com.obvivio.iv.config.schema.Values;
import com.obvivio.iv.config.schema.types.FeatureNameType;
import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.context.IVContext;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.resource.IVResources;
import com.obvivio.iv.soapengine.actionhandler.IActionHandler;
import com.obvivio.iv.utility.IVParameterAccessor;
import com.obvivio.reportcast.dstruct.VersionInfo;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.schemas.Data;
import com.obvivio.schemas.GetUpdatedObjects;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.Operation;
import com.obvivio.schemas.ParameterDefinition;
import com.obvivio.schemas.ParameterDefinitions;
import com.obvivio.schemas.UpdateDataAction;
import com.obvivio.web.StartupUtil;
import com.ibm.icu.util.ULocale;

import java.util.Locale;
import java.util.Properties;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

/**
 * Start-up step of the viewing action chain; doExecute always returns either a run-report or a
 * render-report handler, so start-up never ends the chain itself.
 */
public class IVStartUpActionHandler extends AbstractViewingActionHandler
{
	public IVStartUpActionHandler( IIVContext context, Operation op,
			GetUpdatedObjects request, GetUpdatedObjectsResponse response )
	{
		super( context, op, request, response );
	}

	/**
	 * Always false, so this start-up step is marked as not allowed to run remotely.
	 */
	public boolean allowRemoteExecution( )
	{
		return false;
	}

	protected IActionHandler doExecute( ) throws IVExecutionException
	{
		// The two data updates and the __launchiv switch are produced only for an IVContext; other
		// context types go straight to locale and timeout.
		if( context instanceof IVContext )
		{
			Data data = new Data( );
			try
			{
				// The four JSON builders run in this order, and a JSONException from any of them
				// skips the remaining ones, including addTrackingDetails. The partly filled Data
				// is still appended below.
				data.setAllowedFeatureOptions( getFeatureConfigurations( )
						.toString( ) );
				data.setWebxml( getWebXmlConfig( ).toString( ) );
				data.setUIConfig( getUIConfig( ).toString( ) );
				data.setCalculationFunctions( getCalculationFunctions( ).toString( ) );
				addTrackingDetails( data );
			}
			catch ( JSONException e )
			{
				// TODO: Handle exceptions.
			}
			// The target id is read from the Control id bundle under the key InteractiveViewer.id,
			// and the update carries the Data with UpdateDataAction.None.
			super.appendUpdate( this.response, super.createUpdateData( 
					IVResources.getString( "com.obvivio.iv.resource.id.Control",
							"InteractiveViewer.id" ), //$NON-NLS-1$
					UpdateDataAction.None,
					data ) );
			
			// Font options go in a separate update aimed at the Metadata id; if building them
			// throws JSONException, this second update is not appended at all, unlike the first
			// one.
			Data fontOptionData = new Data ();
			try
			{
				fontOptionData.setMetadata(this.getFontOptionsFromConfig().toString());
				super.appendUpdate(this.response, super.createUpdateData(IVResources
							.getString("com.obvivio.iv.resource.id.Control", "Metadata.id"),
							UpdateDataAction.None, fontOptionData));					
			}
			catch(JSONException ex)
			{}
			// Allow Report library parameter to launch or disable Interactive viewer when
			// page first loaded 
			if (IVParameterAccessor.getParameterValues
					(context.getRequest(), "__launchiv") != null) {
				// A __launchiv value read as true enables the viewer and any other value disables
				// it; when the parameter is absent the enabled state is left untouched.
				if (IVParameterAccessor.getParameterAsBoolean(context.getRequest(), "__launchiv") == true) {
					context.setIVEnabled(true);
				}
				else {
					context.setIVEnabled(false);
				}
			}			
		}

		// Runs for every context type, so getLocale must return a non-null value here.
		this.response.setLocale( context.getLocale( ).toString( ) );

		// Timeout is in milliseconds as computed by getTimeoutValue, and is sent as 0 when neither
		// of its branches sets a value.
		this.response.setTimeoutValue( String.valueOf( this
				.getTimeoutValue( ) ) );

		if ( context instanceof IVContext )
		{
			Properties usageTerms = IVParameterAccessor.getUserInfoBean(
					context.getRequest( ) ).getUsageTerms( );

			if ( usageTerms != null )
			{
				String applyWatermark = null, watermarkType = null, text = null;

				// The property is normalized to "true" or "false", so a missing applyWatermark
				// counts as false. Only when it is true is waterMarkText copied into the response
				// information; for example, applyWatermark=TRUE with waterMarkText=Draft sets the
				// information to Draft.
				applyWatermark = "true".equalsIgnoreCase( usageTerms
						.getProperty( "applyWatermark" ) ) ? "true" : "false";
				if ( applyWatermark != null
						&& "true".equalsIgnoreCase( applyWatermark ) )
				{
					watermarkType = usageTerms.getProperty( "waterMarkType" );
					text = usageTerms.getProperty( "waterMarkText" );
				}
				if ( text != null )
				{
					this.response.setInformation( text );
				}
			}

		}

		// A whitespace-only name such as "  " is treated like null, so the report is run first;
		// any real name leads to rendering the existing document.
		String reportDocument = context.getReportDocumentName( );
		if ( reportDocument == null || reportDocument.trim( ).length( ) <= 0 )
			return new IVRunReportActionHandler( context, operation, request,
					response );
		return new IVRenderReportActionHandler( context, operation, request,
				response );
	}
	
	/**
	 * Add tracking detail parameters to Data
	 * @param data Data to be modified by having tracking detail parameters been added 
	 *
	 */
	private void addTrackingDetails( Data data )
	{
		// Fixed number of parameters to be added
		final int NUM_OF_TRACKING_DETAIL = 5;

		// Existing definitions may be absent, in which case the count is 0 and only the five
		// tracking entries end up in the new array.
		ParameterDefinitions parameterDefinitions = 
				data.getParameterDefinitions();
		ParameterDefinition[] parameters = (parameterDefinitions == null) ? null
				: parameterDefinitions.getParameterDefinition();
		int numOfParameters = (parameters == null) ? 0 : parameters.length;

		// The array is five slots longer than the existing list; with 3 existing definitions it
		// has 8, and the tracking entries land at indexes 3 through 7.
		ParameterDefinition[] newParameters = 
				new ParameterDefinition[numOfParameters + NUM_OF_TRACKING_DETAIL];
		for( int i = 0; i < numOfParameters; ++i )
		{
			newParameters[i] = parameters[i];
		}
		
		Locale locale = context.getLocale();
		// Each helper gets the current index and the post-increment advances it, so the five
		// helpers fill consecutive slots in call order. Adding a helper also requires raising
		// NUM_OF_TRACKING_DETAIL, or the last write falls outside the array.
		int currParaIndex = numOfParameters;

		// Add tracking details
		addPingUrl(context, locale, currParaIndex++, newParameters);
		addProductName(locale, currParaIndex++, newParameters);
		addProductVersion(locale, currParaIndex++, newParameters);
		addActivationCode(context, locale, currParaIndex++, newParameters);
		addEnablePing(locale, currParaIndex++, newParameters);
		data.setParameterDefinitions( new ParameterDefinitions( newParameters ) );
	}
	
	/**
	 * Each add helper passes the locale, the slot index, the shared array, a null display group,
	 * the parameter name twice and its default value to Utility.setParameterDefinition.
	 */
	private static void addPingUrl(IIVContext context, Locale locale,
			int currParaIndex, ParameterDefinition[] newParameters)
	{
		String dispGrp = null;
		String name = "pingUrl";
		// The ping URL is derived from the current request rather than from configuration.
		String defaultValue = StaticFuncs.getPingUrl(context.getRequest());
		Utility.setParameterDefinition(locale, currParaIndex, newParameters,
				dispGrp, name,
				name,
				defaultValue);
	}

	private static void addProductName(Locale locale, int currParaIndex,
			ParameterDefinition[] newParameters)
	{
		String dispGrp = null;
		String name = "productName";
		String defaultValue = StaticFuncs.getProductName();
		Utility.setParameterDefinition(locale, currParaIndex, newParameters,
				dispGrp, name,
				name,
				defaultValue);
	}

	private static void addProductVersion(Locale locale, int currParaIndex,
			ParameterDefinition[] newParameters)
	{
		String dispGrp = null;
		String name = "productVersion";
		// The version parameter carries the build number from the VersionInfo singleton.
		String defaultValue = VersionInfo.instance().getBuildNumber();
		Utility.setParameterDefinition(locale, currParaIndex, newParameters,
				dispGrp, name,
				name,
				defaultValue);
	}
	
	private static void addActivationCode(IIVContext context, Locale locale, int currParaIndex,
			ParameterDefinition[] newParameters)
	{
		String dispGrp = null;
		String name = "activationCode";
		// Read from the HTTP session, so it is null when the attribute was never set; a non-String
		// attribute would make the cast throw ClassCastException.
		String defaultValue = (String) context.getRequest().getSession().getAttribute("activationCode");
		Utility.setParameterDefinition(locale, currParaIndex, newParameters,
				dispGrp, name,
				name,
				defaultValue);
	}

	private static void addEnablePing(Locale locale, int currParaIndex,
			ParameterDefinition[] newParameters)
	{
		String dispGrp = null;
		String name = "enablePing";
		// String concatenation yields "true" only in evaluation mode with ping not disabled at
		// startup, and "false" in every other case.
		String defaultValue = "" + (StaticFuncs.isEvaluationMode()
				&& (!StartupUtil.getDisablePing()));
		Utility.setParameterDefinition(locale, currParaIndex, newParameters,
				dispGrp, name,
				name,
				defaultValue);
	}

	public void finishExecution( )
	{
		super.finishExecution( );
	}

	public void finishRemoteExecution( )
	{
		super.finishRemoteExecution( );
	}
	
	/**
	 * Builds an object keyed by category name, where each value is an array of function objects
	 * with their arguments, for example
	 * {"Math":[{"name":...,"arguments":[{"label":...,"dataType":[...],"values":[{"value":...,"display":...}]}]}]}.
	 * With no configuration or no calculation dialog it returns an empty object.
	 */
	private JSONObject getCalculationFunctions() {
		JSONObject retObj = new JSONObject ();
		
		CalculationDialog calcDialog = null; 
		IVConfiguration ivConfig = IVConfiguration.getInstance(context.getRequest());
		
		if (ivConfig != null) {
			calcDialog = ivConfig.getCalculationDialogConfiguration();
		}
		
		if (calcDialog != null) {
			for (Category category : calcDialog.getCategory()) {
				// A category whose function list is null is left out of the result entirely rather
				// than mapped to an empty array.
				if (category.getFunction() != null) {
					JSONArray categoryArray = new JSONArray ();
					
					for (Function function : category.getFunction()) {
						JSONObject functionObj = new JSONObject ();
						functionObj.put("name", function.getFunctionName());
						functionObj.put("id", function.getFunctionID());
						functionObj.put("syntax", function.getSyntax());
						functionObj.put("description", function.getDescription());
						functionObj.put("hint", function.getHint());
						functionObj.put("expression", function.getExpression());						
						
						// The arguments key is added only when the function defines arguments;
						// likewise, dataType and values appear on an argument only when it defines
						// them.
						if (function.getArguments() != null) {
							JSONArray argumentArray = new JSONArray ();
							
							for (Argument argument: function.getArguments().getArgument()) {
								JSONObject argumentObj = new JSONObject ();
								argumentObj.put("label", argument.getLabel());
								argumentObj.put("aggregationType", argument.getAggregationType());
								argumentObj.put("name", argument.getArgumentName());
								argumentObj.put("defaultValue", argument.getDefaultValue());
								
								if (argument.getDataTypes() != null) {
									DataTypes dataTypes = argument.getDataTypes(); 
									
									if (dataTypes != null) {
										JSONArray dataTypeArr = new JSONArray ();
										
										String[] dataTypeList = dataTypes.getDataType();
										for (String dataType : dataTypeList) {
											dataTypeArr.add(dataType);
										}
										
										argumentObj.put("dataType", dataTypeArr);
									}
								}
								
								if (argument.getValues() != null) {
									JSONArray valuesArr = new JSONArray ();
									Values values = argument.getValues();
									
									if (values != null) {
										// Each allowed value becomes a value/display pair, keeping
										// the configuration's order in the array.
										for (ValueDef valueDef : values.getValueDef()) {
											JSONObject valueObj = new JSONObject ();
											valueObj.put("value", valueDef.getValue());
											valueObj.put("display", valueDef.getDisplay());
											valuesArr.add(valueObj);
										}
										
										argumentObj.put("values", valuesArr);
									}
								}
								
								argumentArray.add(argumentObj);
							}
							
							functionObj.put("arguments", argumentArray);
						}
						
						categoryArray.add(functionObj);
					}
					
					// The category name is the key, so a later category with the same name
					// replaces the earlier one's array.
					retObj.put(category.getCategoryName(), categoryArray);
				}
			}
		}
		return retObj;
	}

	/**
	 * Every gated feature is checked through config.allow with the same role names and layout
	 * mode. Granted features are mapped to TRUE, while denied ones are simply absent rather than
	 * FALSE. AutoEnableIV is the exception and always gets an explicit boolean.
	 */
	private JSONObject getAllowedFeatures( int layoutMode )
			throws JSONException
	{
		IVConfiguration config = IVConfiguration.getInstance(context.getRequest());
		//Get allowed features configurations
		JSONObject allowedFeatures = new JSONObject( );
		String[] roleNames = ( (IIVContext) context ).getRoleNames();
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.TEXTEDIT.toString())) {
			allowedFeatures.put("Text", Boolean.TRUE);
			allowedFeatures.put("HeaderText", Boolean.TRUE);
		}

		if (config.allow(roleNames, layoutMode, FeatureNameType.CALCULATEDCOLUMN.toString())) {
			allowedFeatures.put("Calculation", Boolean.TRUE);
			allowedFeatures.put("EditCalculation", Boolean.TRUE);
		}
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.COLUMNEDIT.toString())) {
			allowedFeatures.put("HideColumn", Boolean.TRUE);
			allowedFeatures.put("ShowColumns", Boolean.TRUE);
			allowedFeatures.put("DeleteColumn", Boolean.TRUE);
		}

		if (config.allow(roleNames, layoutMode, FeatureNameType.RESIZE.toString())) {
			allowedFeatures.put("ColumnWidth", Boolean.TRUE);
			allowedFeatures.put("RowHeight", Boolean.TRUE);
		}
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.REORDERCOLUMNS.toString())) {
			allowedFeatures.put("ReorderColumns", Boolean.TRUE);
		}
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.SUPPRESSDUPLICATE.toString())) {
			allowedFeatures.put("SuppressDuplicateValues", Boolean.TRUE);
			allowedFeatures.put("NotSuppressDuplicateValues", Boolean.TRUE);
		}
		
		// The GROUPEDIT permission grants MoveToGroup here and also AddGroup and DeleteGroup
		// further down.
		if (config.allow(roleNames, layoutMode, FeatureNameType.GROUPEDIT.toString())) {
			allowedFeatures.put("MoveToGroup", Boolean.TRUE);
		}
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.MOVECOLUMN.toString())) {
			allowedFeatures.put("MoveToLeft", Boolean.TRUE);
			allowedFeatures.put("MoveToRight", Boolean.TRUE);
		}
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.SORT.toString())) {
			allowedFeatures.put("SortAsc", Boolean.TRUE);
			allowedFeatures.put("SortDsc", Boolean.TRUE);
		}
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.ADVANCEDSORT.toString())) {
			allowedFeatures.put("AdvancedSort", Boolean.TRUE);
		}
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.FILTER.toString())) {
			allowedFeatures.put("Filter", Boolean.TRUE);
			allowedFeatures.put("SimpleFilter", Boolean.TRUE);
		}
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.TOPBOTTOMNFILTER.toString())) {
			allowedFeatures.put("TopBottomN", Boolean.TRUE);
		}
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.AGGREGATION.toString())) {
			allowedFeatures.put("Aggregation", Boolean.TRUE);
		}
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.CHARTSUBTYPE.toString())) {
			allowedFeatures.put("ChartSubType", Boolean.TRUE);
		}
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.FLASHGADGETTYPE.toString())) {
			allowedFeatures.put("FlashGadgetType", Boolean.TRUE);
		}
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.FLASHGADGETFORMAT.toString())) {
			allowedFeatures.put("FlashGadgetFormat", Boolean.TRUE);
		}

		if (config.allow(roleNames, layoutMode, FeatureNameType.CHARTPROPERTY.toString())) {
			allowedFeatures.put("ChartProperty", Boolean.TRUE);
		}
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.SHOWTOOLTIP.toString())) {
			allowedFeatures.put("ShowTooltip", Boolean.TRUE);
		}
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.GRANDTOTAL.toString())) {
			allowedFeatures.put("GrandTotal", Boolean.TRUE);
		}
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.SUBTOTAL.toString())) {
			allowedFeatures.put("SubTotal", Boolean.TRUE);
		}
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.FORMAT.toString())) {
			allowedFeatures.put("Format", Boolean.TRUE);
			allowedFeatures.put("ShareStyle", Boolean.TRUE);
			allowedFeatures.put("ShareFormat", Boolean.TRUE);
			allowedFeatures.put("ConditionalFormat", Boolean.TRUE);
			allowedFeatures.put("ChangeFont", Boolean.TRUE);
			allowedFeatures.put("ChangeHeaderFont", Boolean.TRUE);			
			allowedFeatures.put("AlignLeft", Boolean.TRUE);
			allowedFeatures.put("AlignCenter", Boolean.TRUE);
			allowedFeatures.put("AlignRight", Boolean.TRUE);
			allowedFeatures.put("HeaderAlignLeft", Boolean.TRUE);
			allowedFeatures.put("HeaderAlignCenter", Boolean.TRUE);
			allowedFeatures.put("HeaderAlignRight", Boolean.TRUE);			
		}
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.GROUPEDIT.toString())) {
			allowedFeatures.put("AddGroup", Boolean.TRUE);
			allowedFeatures.put("DeleteGroup", Boolean.TRUE);
		}
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.COLLAPSEEXPAND.toString())) {
			allowedFeatures.put("HideDetail", Boolean.TRUE);
			allowedFeatures.put("ShowDetail", Boolean.TRUE);
		}
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.PAGEBREAK.toString())) {
			allowedFeatures.put("PageBreak", Boolean.TRUE);
		}
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.SWITCHVIEW.toString())) {
			allowedFeatures.put("SwitchView", Boolean.TRUE);
		}
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.EXPORTDATA.toString())) {
			allowedFeatures.put("ExportData", Boolean.TRUE);
		}
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.EXPORTELEMENTDATA.toString())) {
			allowedFeatures.put("ExportElementData", Boolean.TRUE);
		}
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.EXPORTREPORT.toString())) {
			allowedFeatures.put("ExportReport", Boolean.TRUE);
		}
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.FACEBOOKCOMMENTS.toString())) {
			allowedFeatures.put("FacebookComments", Boolean.TRUE);
		}
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.EXPORTELEMENT.toString())) {
			allowedFeatures.put("ExportElement", Boolean.TRUE);
		}
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.ANALYZE.toString())) {
			allowedFeatures.put("DataAnalyzer", Boolean.TRUE);
		}
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.TOC.toString())) {
			allowedFeatures.put("Toc", Boolean.TRUE);
		}
		
		// First check if Report Library parameter __launchiv exists
		boolean ivOnorOff = false;
		// AutoEnableIV works as follows. When the role is allowed it, the value is TRUE unless
		// __launchiv is present and false. When it is not allowed, the value is FALSE unless
		// __launchiv is present and true. For example, a role without the permission and a request
		// with __launchiv=true gives TRUE.
		boolean hasParam = false;
		if (IVParameterAccessor.getParameterValues
				(context.getRequest(), "__launchiv") != null) {
			ivOnorOff = IVParameterAccessor.getParameterAsBoolean(context.getRequest(), "__launchiv");
			hasParam = true;
		}
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.AUTOENABLEIV.toString())) {
			if (hasParam && ivOnorOff == false) {
				allowedFeatures.put("AutoEnableIV", Boolean.FALSE);
			}
			else {
				allowedFeatures.put ("AutoEnableIV", Boolean.TRUE);
			}
		}
		else {
			if (hasParam && ivOnorOff == true) {
				allowedFeatures.put("AutoEnableIV", Boolean.TRUE);
			}
			else {
				allowedFeatures.put ("AutoEnableIV", Boolean.FALSE);
			}
		}
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.ANALYZERCUBEVIEW.toString())) {
			allowedFeatures.put("AnalyzerCubeView", Boolean.TRUE);
		}
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.ANALYZERFILTERVIEW.toString())) {
			allowedFeatures.put("AnalyzerFilterView", Boolean.TRUE);
		}
		
		if (config.allow(roleNames, layoutMode, FeatureNameType.ANALYZERCROSSTABVIEW.toString())) {
			allowedFeatures.put("AnalyzerCrosstabView", Boolean.TRUE);
		}
		
		// Non-dashboard layout only
		if (layoutMode == 0) {
			
			// Layout mode 0 is the non-dashboard mode in getFeatureConfigurations, so modes 1 and
			// 2 never receive any of these toolbar, menu, navigation, save, print or parameter
			// keys.
			if (config.allow(roleNames, layoutMode, FeatureNameType.TOOLBAR.toString())) {
				allowedFeatures.put("Toolbar", Boolean.TRUE);
			}
			
			if (config.allow(roleNames, layoutMode, FeatureNameType.MAINMENU.toString())) {
				allowedFeatures.put("MainMenu", Boolean.TRUE);
			}
			
			if (config.allow(roleNames, layoutMode, FeatureNameType.PAGENAVIGATION.toString())) {
				allowedFeatures.put("PageNavigation", Boolean.TRUE);
			}
			
			if (config.allow(roleNames, layoutMode, FeatureNameType.EDITREPORT.toString())) {
				allowedFeatures.put("EditReport", Boolean.TRUE);
			}
			
			if (config.allow(roleNames, layoutMode, FeatureNameType.SAVEDESIGN.toString())) {
				allowedFeatures.put("SaveDesign", Boolean.TRUE);
			}
			
			if (config.allow(roleNames, layoutMode, FeatureNameType.SAVEDOCUMENT.toString())) {
				allowedFeatures.put("SaveDocument", Boolean.TRUE);
			}
			
			if (config.allow(roleNames, layoutMode, FeatureNameType.HIDESHOWITEMS.toString())) {
				allowedFeatures.put("HideShowItems", Boolean.TRUE);
			}
			
			if (config.allow(roleNames, layoutMode, FeatureNameType.LINKTOTHISPAGE.toString())) {
				allowedFeatures.put("LinkToThisPage", Boolean.TRUE);
			}
			
			if (config.allow(roleNames, layoutMode, FeatureNameType.PRINT.toString())) {
				allowedFeatures.put("Print", Boolean.TRUE);
			}
			
			if (config.allow(roleNames, layoutMode, FeatureNameType.PARAMETER.toString())) {
				allowedFeatures.put("Parameter", Boolean.TRUE);
			}
			
			if (config.allow(roleNames, layoutMode, FeatureNameType.TOOLBARHELP.toString())) {
				allowedFeatures.put("ToolbarHelp", Boolean.TRUE);
			}
		}

		// Drill features are always allowed
		allowedFeatures.put( "DrillUpFromCategories", Boolean.TRUE );
		allowedFeatures.put( "DrillUpFromSeries", Boolean.TRUE );		
		allowedFeatures.put( "DrillDownFromCategories", Boolean.TRUE );
		allowedFeatures.put( "DrillDownFromSeries", Boolean.TRUE );		
		allowedFeatures.put( "DrillUpFromCategories1",
				Boolean.TRUE );
		allowedFeatures.put( "DrillUpFromCategories2",
				Boolean.TRUE );
		allowedFeatures.put( "DrillUpFromCategories3",
				Boolean.TRUE );
		allowedFeatures.put( "DrillUpFromCategories4",
				Boolean.TRUE );
		allowedFeatures.put( "DrillUpFromCategories5",
				Boolean.TRUE );
		allowedFeatures.put( "DrillUpFromCategories6",
				Boolean.TRUE );
		allowedFeatures.put( "DrillUpFromCategories7",
				Boolean.TRUE );
		allowedFeatures.put( "DrillUpFromCategories8",
				Boolean.TRUE );
		allowedFeatures.put( "DrillUpFromCategories9",
				Boolean.TRUE );
		allowedFeatures.put( "DrillUpFromCategories10",
				Boolean.TRUE );
		allowedFeatures.put( "DrillUpFromSeries1",
				Boolean.TRUE );
		allowedFeatures.put( "DrillUpFromSeries2",
				Boolean.TRUE );
		allowedFeatures.put( "DrillUpFromSeries3",
				Boolean.TRUE );
		allowedFeatures.put( "DrillUpFromSeries4",
				Boolean.TRUE );
		allowedFeatures.put( "DrillUpFromSeries5",
				Boolean.TRUE );
		allowedFeatures.put( "DrillUpFromSeries6",
				Boolean.TRUE );
		allowedFeatures.put( "DrillUpFromSeries7",
				Boolean.TRUE );
		allowedFeatures.put( "DrillUpFromSeries8",
				Boolean.TRUE );
		allowedFeatures.put( "DrillUpFromSeries9",
				Boolean.TRUE );
		allowedFeatures.put( "DrillUpFromSeries10",
				Boolean.TRUE );
		return allowedFeatures;
	}
	
	
	/**
	 * getAllowedFeatures runs once per layout mode, so each permission and the __launchiv
	 * parameter are evaluated three times. The result nests three independent permission maps
	 * under fixed keys.
	 */
	private JSONObject getFeatureConfigurations( ) throws JSONException
	{		
		JSONObject featureConfig = new JSONObject( );
		
		//non-dashboard
		JSONObject nonDashboard = getAllowedFeatures( 0 );
		featureConfig.put( "non-dashboard", nonDashboard );
		
		//dashboard-normal
		JSONObject dashboardNormal = getAllowedFeatures( 1 );
		featureConfig.put( "dashboard-normal", dashboardNormal );
		
		//dashboard-max
		JSONObject dashboardMax = getAllowedFeatures( 2 );
		featureConfig.put( "dashboard-max", dashboardMax );
		
		return featureConfig;
	}
	
	private JSONObject getFontOptionsFromConfig() throws JSONException
	{
		JSONObject fontObj = new JSONObject();
		ULocale uloc = ULocale.forLocale( context.getLocale( ) );
		// Rebuilds a java.util.Locale from only the ICU locale's language, country and variant, so
		// any script or extension keywords are dropped before the bundle lookups.
		Locale locale = new Locale(uloc.getLanguage(),uloc.getCountry(),uloc.getVariant());
		String fontNameList = IVResources.getString( "com.obvivio.iv.resource.Dialog",
				"fontDialog.options.fontNameList", locale );
		String fontValueList = IVResources.getString( "com.obvivio.iv.resource.Dialog",
				"fontDialog.options.fontValueList", locale );
		String fontSizeNameList = IVResources.getString( "com.obvivio.iv.resource.Dialog",
				"fontDialog.options.fontSizeNameList", locale );
		String fontSizeValueList = IVResources.getString( "com.obvivio.iv.resource.Dialog",
				"fontDialog.options.fontSizeValueList", locale );
		String fontColorNameList = IVResources.getString( "com.obvivio.iv.resource.Dialog",
				"fontDialog.options.fontColorNameList", locale );
		String fontColorValueList = IVResources.getString( "com.obvivio.iv.resource.Dialog",
				"fontDialog.options.fontColorValueList", locale );
		String delim = ",";  	
		JSONObject fontFamilyObj = new JSONObject(); 
    	// The lists are split on commas and paired by position, so names "Arial,Courier" with
    	// values "arial,courier" give {"Arial":"arial","Courier":"courier"}. Only the whole string
    	// is trimmed, so spaces after commas stay in the keys and values. Each value list needs at
    	// least as many entries as its name list, or values[i] throws
    	// ArrayIndexOutOfBoundsException; extra values are ignored, and a repeated name keeps its
    	// later value.
    	String[] names = fontNameList.trim().split(delim);
    	String[] values = fontValueList.trim().split(delim);
    	for(int i=0; i<names.length; i++)
    	{
    		fontFamilyObj.put(names[i], values[i]);
    	}
    	
    	JSONObject fontSizeObj = new JSONObject(); 
    	names = fontSizeNameList.trim().split(delim);
    	values = fontSizeValueList.trim().split(delim);
    	for(int i=0; i<names.length; i++)
    	{
    		fontSizeObj.put(names[i], values[i]);
    	}
    	
    	JSONObject fontColorObj = new JSONObject(); 
    	names = fontColorNameList.trim().split(delim);
    	values = fontColorValueList.trim().split(delim);
    	for(int i=0; i<names.length; i++)
    	{
    		fontColorObj.put(names[i], values[i]);
    	}
		
		fontObj.put("fontFamilies", fontFamilyObj);
		fontObj.put("fontSizes", fontSizeObj);
		fontObj.put("fontColors", fontColorObj);
		
		JSONObject fontSetObj = new JSONObject ();
		// FontOptions holds the font object as a JSON string rather than a nested object, wrapped
		// under Document, giving {"Document":{"FontOptions":"{...}"}}. doExecute then stringifies
		// this whole structure once more into the metadata.
		fontSetObj.put("FontOptions",fontObj.toString());
		JSONObject fontParent = new JSONObject();
		fontParent.put("Document",fontSetObj);
		return fontParent;
	}

	/**
	 * The expiration time is multiplied by 60 and 1000, so it is treated as minutes and converted
	 * to milliseconds.
	 */
	private long getTimeoutValue( )
	{
		long timeoutValue = 0;
		
		if ( context instanceof IVContext )
		{
			IVConfiguration config = IVConfiguration.getInstance( context
					.getRequest( ) );
			// For an IVContext a timeout is set only in Iportal running mode (case-insensitive);
			// in any other running mode the result stays 0.
			if( "Iportal".equalsIgnoreCase( config.getRunningMode( ).toString( ) ))
			{
				long docTimeout = context.getReportViewerDesignHandle()
						.getExpirationTime()*60L*1000L ;
				long sessionTimeout = context.getRequest().getSession()
						.getMaxInactiveInterval()*1000;
				// Takes the smaller of the two limits. For example, an expiration of 30 minutes
				// gives 1,800,000 ms and a session maximum of 1200 s gives 1,200,000 ms, so the
				// result is 1,200,000.
				timeoutValue = docTimeout < sessionTimeout? docTimeout :sessionTimeout;
			}
		}
		else
		{
			// Outside an IVContext only the document expiration counts, and the session limit is
			// not consulted.
			long docTimeout = context.getReportViewerDesignHandle()
			.getExpirationTime()*60L*1000L ;
			timeoutValue = docTimeout;
		}
		
		return timeoutValue;

	}

	/**
	 * Copies five settings from the configuration's UI section as they are, with no defaults
	 * applied here.
	 */
	private JSONObject getUIConfig( ) throws JSONException
	{
		IVConfiguration config = IVConfiguration.getInstance( context
				.getRequest( ) );
		JSONObject uiConfig = new JSONObject( );

		uiConfig.put( "ShowToc", config.getUIConfig( ).getShowToc( ) );
		uiConfig.put( "DefaultSavingFolder", config.getUIConfig( )
				.getDefaultSavingFolder( ) );
		uiConfig.put( "ShowParameterPanel", config.getUIConfig( )
				.getShowParameterPanel( ) );
		uiConfig.put( "ShowFacebookCommentPanel", config.getUIConfig( )
				.getShowFacebookCommentPanel( ) );
		uiConfig.put( "DefaultPrintFormat", config.getUIConfig( )
				.getDefaultPrintFormat( ) );

		return uiConfig;
	}

	private JSONObject getWebXmlConfig( ) throws JSONException
	{
		JSONObject webXmlConfig = new JSONObject( );
		int pageLimit = 200;

		// Reads ALLOW_IV_PAGE_LIMIT from web.xml, falling back to 200 when it is not given, so the
		// value assigned just above is always replaced.
		pageLimit = IVParameterAccessor.getParameterFromWebXMLAsInt( context
				.getRequest( ), "ALLOW_IV_PAGE_LIMIT", 200 );
		webXmlConfig.put( "PageLimit", pageLimit );
		// The help base is resolved from the context locale and the request.
		webXmlConfig.put( "HelpBase", Utility.getHelpLocaleDocBase( context
				.getLocale( ), context.getRequest( ) ) );
		// A raw web.xml parameter value is passed through unchanged under its own key.
		webXmlConfig.put( "FacebookBaseUrl", IVParameterAccessor.getParameterFromWebXml( context
				.getRequest( ), "FACEBOOK_BASE_URL" ) );
		
		return webXmlConfig;
	}
}
