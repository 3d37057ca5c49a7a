/*
 * Produces the JSON metadata for a whole design, selected by a type string in getMetadata: report
 * items, result sets, data sets, cubes, data marts, theme styles, parameters, font options and
 * themes. Each kind is built on request from the design held at construction. Data marts are
 * described by asking each mart for its own metadata object, and getBasicMetadatas does the same
 * for elements chosen by id. In a dashboard context, result sets are scoped to the gadget named by
 * the context.
 */
package com.obvivio.iv.metadata.impl;

import com.obvivio.birt.chart.reportitem.util.ActuateChartGeneralHelper;
import com.obvivio.birt.report.model.api.dashboard.DashboardElementFactory;
import com.obvivio.birt.report.model.api.dashboard.IDashboardHandle;
import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.metadata.IIVDataMartMetadata;
import com.obvivio.iv.metadata.IIVDesignMetadata;
import com.obvivio.iv.metadata.IIVElementMetadata;
import com.obvivio.iv.model.IIVElement;
import com.obvivio.iv.model.dashboard.IIVDataView;
import com.obvivio.iv.model.dashboard.IIVGadget;
import com.obvivio.iv.model.data.IIVDataMart;
import com.obvivio.iv.model.impl.IVDesign;
import com.obvivio.iv.model.impl.dashboard.IVDashboard;
import com.obvivio.iv.resource.IVResources;
import com.obvivio.schemas.Font;
import com.ibm.icu.util.ULocale;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.eclipse.birt.report.model.api.ReportDesignHandle;

public class IVDesignMetadata extends IVElementMetadata implements
    IIVDesignMetadata {

  private IVDesign ivDesign;

  public IVDesignMetadata( IVDesign ivDesign, IIVContext ivContext ) {
    super( ivContext );
    this.ivDesign = ivDesign;
  }

  /**
   * For each id, the element's current view supplies the metadata; ids with no element and views
   * with no metadata are skipped. Each rendered entry, found under its iid, is tagged with
   * Features true and the view's type string, and an empty id set gives an empty object.
   */
  @Override
  public JSONObject getBasicMetadatas( Set<Long> refIds )
      throws IVExecutionException, JSONException {
    JSONObject data = new JSONObject( );
    for ( long objId : refIds ) {
      IIVElement refObject = ivDesign.getElementById( objId );
      if ( refObject == null )
        continue;
      IIVElement refElement = refObject.getCurrentView( );
      IIVElementMetadata refMetadata = refElement.getElementMetadata( context );
      if ( refMetadata == null )
        continue;
      String iid = refMetadata.getIid( );
      JSONObject md = refMetadata.getBasicMetadata( data, false );
      JSONObject refMetadatas = md.getJSONObject( iid );
      refMetadatas.put( "Features", Boolean.valueOf( true ) );
      refMetadatas.put( "Type", refElement.getElementTypeString( ) );
    }
    return data;
  }

  public JSON getCubes( ) throws JSONException, IVExecutionException {
    return makeJsonCubes( );
  }

  @Override
  public JSON getDataMarts( ) throws JSONException, IVExecutionException {
    return makeJsonDataMarts( );
  }

  public JSON getDataSets( ) throws JSONException, IVExecutionException {
    return makeJsonDataSets( );
  }

  @Override
  public IIVElement getElement( ) {
    return ivDesign;
  }

  @Override
  public JSONObject getFontOptions( ) throws JSONException {
    JSONObject fontComboOptions = new JSONObject( );

    // The context locale is converted through ULocale and rebuilt from its language, country and
    // variant before the resource strings are looked up.
    ULocale ulocale = ULocale.forLocale( context.getLocale( ) );
    Locale locale = new Locale( ulocale.getLanguage( ), ulocale
        .getCountry( ), ulocale.getVariant( ) );

    String base = "com.obvivio.iv.resource.Dialog";
    String fontNameList = IVResources.getString( base,
        "fontDialog.options.fontNameList", locale );
    String fontValueList = IVResources.getString( base,
        "fontDialog.options.fontValueList", locale );
    String fontSizeNameList = IVResources.getString( base,
        "fontDialog.options.fontSizeNameList", locale );
    String fontSizeValueList = IVResources.getString( base,
        "fontDialog.options.fontSizeValueList", locale );
    String fontColorNameList = IVResources.getString( base,
        "fontDialog.options.fontColorNameList", locale );
    String fontColorValueList = IVResources.getString( base,
        "fontDialog.options.fontColorValueList", locale );

    String splitter = ",";

    // Names and values are paired by position after splitting on commas: names "Arial,Serif" with
    // values "arial,serif" give {"Arial":"arial","Serif":"serif"}. Only the whole string is
    // trimmed, so spaces after a comma stay in the key; a value list shorter than the name list
    // throws ArrayIndexOutOfBoundsException, and extra values are ignored.
    JSONObject fontNames = new JSONObject( );
    String[] tempNames = fontNameList.trim( ).split( splitter );
    String[] tempValues = fontValueList.trim( ).split( splitter );
    for ( int i = 0; i < tempNames.length; i++ ) {
      fontNames.put( tempNames[i], tempValues[i] );
    }
    fontComboOptions.put( "fontFamilies", fontNames );

    JSONObject fontSizes = new JSONObject( );
    // Sizes and colors use the same positional pairing as the font families.
    tempNames = fontSizeNameList.trim( ).split( splitter );
    tempValues = fontSizeValueList.trim( ).split( splitter );
    for ( int i = 0; i < tempNames.length; i++ ) {
      fontSizes.put( tempNames[i], tempValues[i] );
    }
    fontComboOptions.put( "fontSizes", fontSizes );


    JSONObject fontColors = new JSONObject( );
    tempNames = fontColorNameList.trim( ).split( splitter );
    tempValues = fontColorValueList.trim( ).split( splitter );
    for ( int i = 0; i < tempNames.length; i++ ) {
      fontColors.put( tempNames[i], tempValues[i] );
    }
    fontComboOptions.put( "fontColors", fontColors );
    
    return fontComboOptions;
  }

  @Override
  public String getIid( ) {
    // Fixed identifier under which this design's metadata is keyed.
    return "Document";
  }

  @Override
  public Object getMetadata( String mdType, boolean setupMetaData )
      throws JSONException, IVExecutionException {
    // mdType must be non-null; any type not matched here is delegated to the superclass.
    if ( mdType.equals( "ReportItems" ) )
      return getReportItems( );
    else if ( mdType.equals( "ResultSet" ) )
      return getResultSets( );
    else if ( mdType.equals( "DataSets" ) )
      return getDataSets( );
    else if ( mdType.equals( "Cubes" ) )
      return getCubes( );
    else if ( mdType.equals( "DataMarts" ) )
      return getDataMarts( );
    else if ( mdType.equals( "ThemeStyles" ) )
      return getThemeStyles( );
    else if ( mdType.equals( "Parameters" ) )
      return getParameters( );
    else if ( mdType.equals( "FontOptions" ) )
      return getFontOptions( );
    else if ( mdType.equals( "Themes" ) )
      return getThemes( );
    else
      return super.getMetadata( mdType, setupMetaData );
  }

  private JSON getThemes( ) {
    // The design handle's available themes, converted to a JSON array.
    return JSONArray.fromObject( ActuateChartGeneralHelper
        .getAvailableThemes( ivDesign.getDesignHandle( ), true, "None" ) );
  }

  public JSON getParameters( ) {
    return makeJsonParameters( );
  }

  @Override
  public JSONObject getReportItems( ) throws JSONException {
    return makeJsonReportElements( ivDesign );
  }

  @Override
  public Object getResultSets( ) throws JSONException, IVExecutionException {
    // Outside a dashboard, or when the design, dashboard model or gadget cannot be found, element
    // stays null and is passed as is to makeJsonResultSets.
    IIVElement element = null;
    if ( context.isDashboard( ) ) {
      ReportDesignHandle reportDesign = context.getReportDesignHandle( );
      if ( reportDesign != null ) {
        // The dashboard model is rebuilt from the context's report design on every call, and the
        // gadget is then looked up by the context's gadget id.
        IDashboardHandle model = new DashboardElementFactory( reportDesign ).getDashboard( );
        if ( model != null ) {
          IVDashboard dashboard = new IVDashboard( reportDesign, model );
          IIVGadget gadget = dashboard.getGadget( context.getGadgetId( ) );
          if ( gadget != null ) {
            element = gadget.getGadgetContent( );
            // A data view is unwrapped to its reportlet, so result sets are built for the
            // reportlet rather than for the view.
            if ( element instanceof IIVDataView ) {
              element = ( (IIVDataView) element ).getReportlet( );
            }
          }
        }
      }
    }
    return makeJsonResultSets( element, context );
  }

  @Override
  public JSON getThemeStyles( ) throws JSONException, IVExecutionException {
    return makeJsonThemeStyles( );
  }

  protected JSON makeJsonCubes( ) throws JSONException, IVExecutionException {
    JSONObject data = new JSONObject( );
    data.put( "cubes", makeJsonCubes( ivDesign.getCubes( ) ) );
    return data;
  }

  protected JSONArray makeJsonDataMarts( ) throws JSONException,
      IVExecutionException {
    JSONArray data = new JSONArray( );
    for ( IIVDataMart dataMart : ivDesign.getDataMarts( ) ) {
      // Each mart must supply an IIVDataMartMetadata, or the cast fails; passing false asks for
      // the full description rather than setup-only metadata.
      IIVDataMartMetadata dataMartMetadata = (IIVDataMartMetadata) dataMart
          .getElementMetadata( context );
      JSON dataMartData = dataMartMetadata.getDataMart( false );
      data.add( dataMartData );
    }
    return data;
  }

  protected JSONObject makeJsonDataSets( ) throws JSONException,
      IVExecutionException {
    JSONObject data = new JSONObject( );
    data.put( "dataSets", makeJsonDataSets( ivDesign.getDataSets( ) ) );
    return data;
  }

  protected JSONObject makeJsonParameters( ) {
    JSONObject data = new JSONObject( );
    data.put( "parameters", makeJsonParameters( ivDesign.getParameters( ) ) );
    return data;
  }

  protected JSONObject makeJsonThemeStyles( ) throws JSONException,
      IVExecutionException {
    // The design must have a theme; only its "table-header" and "table-detail" styles are used,
    // each expected to be a Font, and they become headerStyle and style only when present.
    Map<?, ?> styles = ivDesign.getTheme( ).getStyles( );
    JSONObject data = new JSONObject( );
    if ( styles.get( "table-header" ) != null )
      data.put( "headerStyle", (JSONObject) makeJsonFont( (Font) styles.get( "table-header" ) ) );
    if ( styles.get( "table-detail" ) != null )
      data.put( "style", (JSONObject) makeJsonFont( (Font) styles.get( "table-detail" ) ) );
    return data;
  }

}
