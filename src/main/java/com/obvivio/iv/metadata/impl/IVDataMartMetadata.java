/*
 * Builds the JSON metadata a client reads for one data mart: its base description, cubes, data
 * sets and parameters, chosen by a type string in getMetadata. Results of makeJsonDataMart,
 * makeJsonDataMartParameters and makeJsonParameter are kept in per-instance maps, so repeated
 * requests on the same instance return the same JSON objects instead of rebuilding them. Column
 * visibility is enforced when the context is a server context and the mart is not transient. In
 * that case the first getVisibleColumns call loads the visible cubes and data sets from the mart
 * once, and every later call reads those stored maps.
 */
package com.obvivio.iv.metadata.impl;

import com.obvivio.birt.report.engine.api.IResultSetItem;
import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.context.IVServerContext;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.metadata.IIVDataMartMetadata;
import com.obvivio.iv.model.IIVElement;
import com.obvivio.iv.model.dashboard.IIVSelector;
import com.obvivio.iv.model.data.IIVCube;
import com.obvivio.iv.model.data.IIVDataMart;
import com.obvivio.iv.model.data.IIVDataMartParameter;
import com.obvivio.iv.model.data.IIVDataSet;
import com.obvivio.iv.model.data.IIVParameter;
import com.obvivio.iv.model.impl.data.IVExternalDataMart;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.report.engine.api.IResultMetaData;

public class IVDataMartMetadata extends IVElementMetadata implements
    IIVDataMartMetadata {

  /**
   * Metadata types this class answers with its base description; filled once in the static block
   * below as an unmodifiable, insertion-ordered set holding only "Base".
   */
  protected static Set<String> BASIC_METADATA_TYPES = null;

  static {
    Set<String> mdTypes = new LinkedHashSet<String>( );
    mdTypes.add( "Base" );
    BASIC_METADATA_TYPES = Collections.unmodifiableSet( mdTypes );
  }

  private IIVDataMart ivDataMart;

  /**
   * Fixed at construction: true only for a server context whose mart access type is not exactly
   * "transient"; when false, both getVisibleColumns overloads return null for every cube and data
   * set.
   */
  private boolean needsSecurityCheck;

  /**
   * Maps a result set name to its visible column names, kept separately for cubes and data sets;
   * both stay null until updateVisibleDataObjects fills them on first need, and they are not
   * refreshed afterwards.
   */
  private Map<String, Set<String>> visibleCubes;
  private Map<String, Set<String>> visibleDataSets;

  public IVDataMartMetadata( IIVDataMart ivDataMart, IIVContext context ) {
    super( context );
    this.ivDataMart = ivDataMart;
    this.needsSecurityCheck = context instanceof IVServerContext 
        && !"transient".equals( ivDataMart.getAccessType( ) );
  }

  @Override
  public Set<String> getBasicMetadataTypes( ) {
    return BASIC_METADATA_TYPES;
  }

  @Override
  public JSON getCubes( ) throws JSONException, IVExecutionException {
    return makeJsonCubes( );
  }

  @Override
  public JSON getDataMart( boolean setupMetaData ) throws JSONException,
      IVExecutionException {
    return makeJsonDataMart( ivDataMart, setupMetaData );
  }

  @Override
  public JSON getDataSets( ) throws JSONException, IVExecutionException {
    return makeJsonDataSets( );
  }

  @Override
  public IIVElement getElement( ) {
    return ivDataMart;
  }

  @Override
  public Object getMetadata( String mdType, boolean setupMetaData )
      throws JSONException, IVExecutionException {
    // mdType must be non-null since equals is called on it; unrecognised types fall through to the
    // superclass.
    if ( mdType.equals( "Base" ) )
      return getDataMart( setupMetaData );
    else if ( mdType.equals( "DataSets" ) )
      return getDataSets( );
    else if ( mdType.equals( "Cubes" ) )
      return getCubes( );
    else if ( mdType.equals( "Parameters" ) )
      return getParameters( );
    return super.getMetadata( mdType, setupMetaData );
  }

  @Override
  public JSON getParameters( ) {
    return makeJsonParameters( );
  }

  @Override
  protected Set<String> getVisibleColumns( IIVCube cube )
      throws IVExecutionException {
    // Null is returned when no check applies, which is distinct from the empty set returned below
    // for a cube that is not visible at all.
    if ( !needsSecurityCheck )
      return null;
    // Both maps are filled by the same call, so checking one of them is enough to know loading has
    // happened.
    if ( visibleCubes == null )
      updateVisibleDataObjects( );
    Set<String> columnNames = visibleCubes.get( cube.getName( ) );
    // A cube absent from the visible list gets no columns; for example, if only cube "Sales" is
    // listed, cube "Costs" yields an empty set.
    if ( columnNames == null )
      return Collections.emptySet( );
    else
      return columnNames;
  }

  @Override
  protected Set<String> getVisibleColumns( IIVDataSet dataSet )
      throws IVExecutionException {
    if ( !needsSecurityCheck )
      return null;
    if ( visibleDataSets == null )
      updateVisibleDataObjects( );
    Set<String> columnNames = visibleDataSets.get( dataSet.getName( ) );
    if ( columnNames == null )
      return Collections.emptySet( );
    else
      return columnNames;
  }

  protected JSON makeJsonCubes( ) throws JSONException, IVExecutionException {
    JSONObject data = new JSONObject( );
    data.put( "cubes", makeJsonCubes( ivDataMart.getAllCubes( ) ) );
    return data;
  }

  /**
   * Cache from data mart to its calculated json object.
   */
  private HashMap<IIVDataMart, JSONObject> cacheFormakeJsonDataMart = new HashMap<IIVDataMart, JSONObject>();
  
  /**
   * Builds the base description of the given mart: source name, file name, access type, extension,
   * resources path, version, reference and ACL flags and, unless setupMetaData is set, its cubes,
   * data sets, linked models and parameters; a mart whose file does not exist gets noFile instead
   * of the contents.
   */
  public JSONObject makeJsonDataMart( IIVDataMart dataMart,
      boolean setupMetaData ) throws JSONException, IVExecutionException {
    
    // Only results built without setupMetaData are cached per data mart; calls with setupMetaData
    // are built fresh each time. A null dataMart skips the cache lookup but fails on the next
    // property access.
    if(dataMart != null && !setupMetaData && cacheFormakeJsonDataMart.containsKey(dataMart)){
      return cacheFormakeJsonDataMart.get(dataMart);
    }
    
    JSONObject json = new JSONObject( );
    String fileExtension = null;
    String dmHandleName = null;
    json.put( "dataSourceName", dataMart.getDataSourceName( ) );
    String fileName = dataMart.getFileName( );
    if ( dataMart.getDataMartHandle( ) != null )
      dmHandleName = dataMart.getDataMartHandle( ).getFileName( );
    // Only external marts have a ".datadesign" suffix stripped, matched ignoring case and cut at
    // the last dot: "Sales.DataDesign" becomes "Sales".
    if(dataMart.isExternal( ) && fileName != null && fileName.toLowerCase().endsWith( ".datadesign" )){
      fileName = fileName.substring( 0, fileName.lastIndexOf( "." ) );
    }
    json.put( "fileName", fileName );
    json.put( "description", dataMart.getDescription( ) );
    String accessType = dataMart.getAccessType( );
    json.put( "accessType", accessType );
    // With a handle, the extension comes from the handle's file name, checked case-sensitively:
    // "a.datadesign" gives "datadesign", "a.data" or any other dotted name gives "data", and a
    // name without a dot adds no extension.
    if ( dmHandleName != null ) {
      if ( dmHandleName.lastIndexOf( "." ) >= 0 ) {
        fileExtension = dmHandleName.endsWith( ".datadesign" ) ? "datadesign" : "data";
        json.put( "extension", fileExtension );
      }
    }
    else {
      // Without a handle, the extension follows the access type, compared ignoring case: latest
      // and specificVersion map to "data", transient to "datadesign", and any other type leaves it
      // null.
      if ("latest".equalsIgnoreCase( accessType )
          ||
          "specificVersion".equalsIgnoreCase( accessType )
          ) {
        fileExtension = "data";
      }
      else if ("transient".equalsIgnoreCase( accessType )){
        fileExtension = "datadesign";
      }
      json.put( "extension", fileExtension );
    }

    if ( context instanceof IVServerContext ) {
      json.put( "resourcesPath", context.getResourceFolder( ) );
    }

    int version = dataMart.getVersion( );
    // Unlike the checks above, this access type comparison is case-sensitive, so the version
    // appears only for exactly "specificVersion" together with a positive version.
    if ( version > 0
        && "specificVersion".equals( accessType ) ) {
      json.put( "version", version );
    }
    if ( dataMart.exists( ) ) {
      // A visible parameter bound to selectors marks the mart as referenced regardless of the
      // mart's own flag.
      if(isPrameterReferenced(dataMart.getAllParameters())){
        json.put( "isReferenced", true );
      } else{
        json.put( "isReferenced", dataMart.isReferenced( ) );
      }
      // The full contents are left out when only setup metadata is wanted.
      if ( !setupMetaData ) {
        json.put( "cubes", makeJsonCubes( dataMart.getAllCubes( ) ) );
        json.put( "dataSets",
            makeJsonDataSets( ivDataMart.getAllDataSet( ) ) );
        json.put( "linkedDataModels",
            makeJsonLinkedDataModels( ivDataMart.getAllLinkedDataModels( ) ) );
        json.put( "parameters",
            makeJsonDataMartParameters( dataMart.getAllParameters( ) ) );
      }
      json.put( "enableACL", dataMart.isEnableACL( ) );
    }
    else {
      json.put( "noFile", Boolean.TRUE );
    }
    
    if( json != null ){
      // Version selection is offered only for a "data" extension when the mart has no version
      // selectors; a null or "datadesign" extension gives false.
      json.put( "allowVersionSelector", 
          "data".equalsIgnoreCase( fileExtension ) && dataMart.getVersionSelectors( ).isEmpty( ) );
    }
    /**
     * cache the calculated DataMart JSONObject.
     */
    if ( !setupMetaData )
      cacheFormakeJsonDataMart.put(dataMart, json);
    return json;
  }

  /** 
   * Cache from parameter collection to its json array. */
  private HashMap<Collection<IIVDataMartParameter>, JSONArray> cacheFormakeJsonDataMartParameters = new HashMap<Collection<IIVDataMartParameter>, JSONArray>( );
  
  /**
   * Keyed by the collection object itself; only visible parameters are rendered, each through the
   * cached makeJsonParameter. A null or empty collection yields an empty array, and a null
   * collection is never looked up, so it is rebuilt on every call.
   */
  private JSONArray makeJsonDataMartParameters(
      Collection<IIVDataMartParameter> params ) {

    if(params!=null && cacheFormakeJsonDataMartParameters.containsKey(params)){
      return cacheFormakeJsonDataMartParameters.get(params);
    }
    
    JSONArray data = new JSONArray( );
    if ( params != null && !params.isEmpty( ) ) {
      for ( Iterator<IIVDataMartParameter> iterator = params.iterator( ); iterator.hasNext( ); ) {
        IIVParameter param = iterator.next( );
        if ( param.getParamVisibility( ) ) {
          data.add( makeJsonParameter( param ) );
        }
      }
    }
    cacheFormakeJsonDataMartParameters.put( params, data );
    return data;
  }
  
  /**
   * Returns true when some visible parameter has at least one selector; for an external mart every
   * parameter is skipped, so the result is then always false.
   */
  private boolean isPrameterReferenced( Collection<IIVDataMartParameter> params ) {
    if ( params != null && !params.isEmpty( ) ) {
      for ( Iterator<IIVDataMartParameter> iterator = params.iterator( ); iterator.hasNext( ); ) {
        IIVParameter param = iterator.next( );
        if ( param.getParamVisibility( ) && param instanceof IIVDataMartParameter ) {
          if(this.ivDataMart instanceof  IVExternalDataMart){
            continue;
          }
          IIVDataMartParameter dmParam = (IIVDataMartParameter)param;
          if(dmParam.getSelectors( ) !=null && dmParam.getSelectors( ).length > 0){
            return true;
          }
        }
      }
    }
    return false;
  }

  protected JSONObject makeJsonDataSets( ) throws JSONException,
      IVExecutionException {
    JSONObject data = new JSONObject( );
    data.put( "dataSets", makeJsonDataSets( ivDataMart.getAllDataSet( ) ) );
    return data;
  }

  /**
   * Cache from parameter to its calculated json object.
   */
  private HashMap<IIVParameter, JSONObject> cacheFormakeJsonParameter = new HashMap<IIVParameter,JSONObject>();
  
  @Override
  protected JSONObject makeJsonParameter( IIVParameter param ) {
    
    // The cache is keyed by parameter alone, so the default values resolved below for the context
    // locale are reused by later calls on this instance.
    if(param != null && cacheFormakeJsonParameter.containsKey(param)){
      return cacheFormakeJsonParameter.get(param);
    }
    
    JSONObject json = super.makeJsonParameter( param );

    // If the parameter belongs to external data mart, just return
    if ( !( ivDataMart instanceof IVExternalDataMart ) && param instanceof IIVDataMartParameter ) {
      Map<String, String[]> defaultParams = ivDataMart.getParameterBindingValues( context.getLocale( ) );
      IIVDataMartParameter dataMartParameter = (IIVDataMartParameter)param;
      if ( defaultParams == null )
        defaultParams = Collections.emptyMap( );
      

      // Bound values replace the default only when the binding map names this parameter: two or
      // more values become an array, one value becomes a plain string, and a null or empty value
      // removes any default the superclass set. For example, {"Region": ["East", "West"]} sets
      // defaultValue to ["East","West"].
      if ( defaultParams.containsKey( param.getName( ) ) ) {
        String[] values = defaultParams.get( param.getName( ) );
        if ( values != null && values.length > 1 ) {
          JSONArray array = new JSONArray( );
          array.addAll( Arrays.asList( values ) );
          json.put( "defaultValue", array );
        }
        else if ( values != null && values.length == 1 ) {
          json.put( "defaultValue", values[0] );
        }
        else if ( json.containsKey( "defaultValue" ) ) {
          json.remove( "defaultValue" );
        }
      }
      // Only data mart parameters of a non-external mart get a selectors array; it is empty when
      // the parameter has no selectors.
      json.put( "selectors", makeJsonSelectors( dataMartParameter.getSelectors( ) ) );
    }

    cacheFormakeJsonParameter.put(param, json);
    return json;
  }

  protected JSONObject makeJsonParameters( ) {
    JSONArray dataMartParamsList = makeJsonDataMartParameters( ivDataMart.getAllParameters( ) );
    JSONObject data = new JSONObject( );
    data.put( "parameters", dataMartParamsList );
    return data;
  }

  /**
   * The selector's title is exposed as displayName, alongside its name and id.
   */
  private JSONObject makeJsonSelector( IIVSelector selector ) {
    JSONObject selectorData = new JSONObject( );
    selectorData.put( "name", selector.getName( ) );
    selectorData.put( "id", selector.getId( ) );
    selectorData.put( "displayName", selector.getTitle( ) );
    return selectorData;
  }

  private JSONArray makeJsonSelectors( IIVSelector[] selectors ) {
    JSONArray selectoresData = new JSONArray( );
    if ( selectors != null ) {
      for ( IIVSelector selector : selectors ) {
        selectoresData.add( makeJsonSelector( selector ) );
      }
    }
    return selectoresData;
  }

  /**
   * Updates {@link #visibleCubes} and {@link #visibleDataSets}.
   * 
   * @return true if ACL was enabled.
   * @throws IVExecutionException
   */
  private boolean updateVisibleDataObjects( ) throws IVExecutionException {

    // Fetches the result sets visible in this context; a null collection leaves both maps empty,
    // so every cube and data set then reports no visible columns.
    Collection<IResultSetItem> resultSetItems = ivDataMart
        .getVisibleDataObjects( context );
    visibleCubes = new HashMap<String, Set<String>>( );
    visibleDataSets = new HashMap<String, Set<String>>( );

    if ( resultSetItems != null ) {
      try {
        for ( IResultSetItem resultSetItem : resultSetItems ) {
          IResultMetaData metaData = resultSetItem.getResultMetaData( );
          // Column names are read by zero-based index from each result set's metadata, with the
          // column count used as the set's initial capacity.
          Set<String> columns = new HashSet<String>( metaData.getColumnCount( ) );
          for ( int i = 0; i < metaData.getColumnCount( ); i++ )
            columns.add( metaData.getColumnName( i ) );
          // Cube result sets and data set result sets go to separate maps keyed by result set
          // name; a repeated name overwrites the earlier entry.
          if ( resultSetItem.isCube( ) )
            visibleCubes.put( resultSetItem.getResultSetName( ),
                Collections.unmodifiableSet( columns ) );
          else
            visibleDataSets.put( resultSetItem.getResultSetName( ),
                Collections.unmodifiableSet( columns ) );
        }
        // The maps are made read-only only after every result set has been read.
        visibleCubes = Collections.unmodifiableMap( visibleCubes );
        visibleDataSets = Collections.unmodifiableMap( visibleDataSets );
        // True whenever the mart returned a collection, false when it returned null.
        return true;
      }
      catch ( BirtException ex ) {
        // BIRT metadata failures are rethrown wrapped in IVExecutionException.
        throw new IVExecutionException( ex );
      }
    }
    return false;
  }

}
