/*
 * Turns a linked data model, wrapped as a dataset handle, into field definitions on a
 * DataFieldTree, and checks that a data mart source can be reached. getColumnDef walks each
 * category and its columns, matches each column to a hint from getAllColumnHints, fills in
 * display, format, alignment and analysis settings, and adds one field per column.
 * getAllColumnHints fills the inherited hintColumns map per category name, using hints from the
 * origin dataset behind each column's alias dataset. validateDataSource asks the volume manager
 * for the design or data file and turns repository failures into an ExecutionException.
 */
package com.obvivio.erni.controller.adapter;

import com.obvivio.birt.report.model.api.AliasDataSetHandle;
import com.obvivio.birt.report.model.api.CategoryColumnHandle;
import com.obvivio.birt.report.model.api.CategoryHandle;
import com.obvivio.birt.report.model.api.DataMartDataSourceHandle;
import com.obvivio.birt.report.model.api.DataMartLinkedDataModelHandle;
import com.obvivio.birt.report.model.api.LinkedDataModelDataSetHandle;
import com.obvivio.birt.report.model.api.LinkedDataModelHandle;
import com.obvivio.common.util.FileType;
import com.obvivio.erni.context.IERNIContext;
import com.obvivio.erni.controller.datatype.DataFieldTree;
import com.obvivio.erni.exception.ExecutionException;
import com.obvivio.erni.resource.Messages;
import com.obvivio.iv.model.impl.data.IVDataSet;
import com.obvivio.reportapi.enginemanager.IVolumeManager;
import com.obvivio.repository.file.RepositoryFileException;
import com.obvivio.repository.file.RepositoryFileInvalidItemException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.birt.report.model.api.ActionHandle;
import org.eclipse.birt.report.model.api.ColumnHintHandle;
import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ResultSetColumnHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.api.elements.structures.FormatValue;

public class LinkedDataModelDatasetAdapter extends DatasetAdapter
{

	private static Logger logger = Logger.getLogger( LinkedDataModelDatasetAdapter.class.getName( ) );

	/**
	 * Set by the second constructor and refreshed in getColumnDef from the dataset handle;
	 * getAllColumnHints collects nothing while it is null.
	 */
	private LinkedDataModelHandle linkedDataModelHandle = null;

	public LinkedDataModelDatasetAdapter( DataSetHandle dataSetHandle, ReportDesignHandle rptDesignHandle ) throws ExecutionException
	{
		super( dataSetHandle, rptDesignHandle );
	}

	/**
	 * Keeps the original model handle, so getAllColumnHints can read it even before getColumnDef
	 * refreshes it.
	 */
	public LinkedDataModelDatasetAdapter( LinkedDataModelHandle handle, ReportDesignHandle rptDesignHandle ) throws ExecutionException, SemanticException
	{
		this( new LinkedDataModelDataSetHandle( handle ), rptDesignHandle );
		this.linkedDataModelHandle = handle;
	}
	
	/**
	 * Only a DataMartLinkedDataModelHandle with a non-null data source is checked; any other model
	 * returns without doing anything.
	 */
	public void validateDataSource( ReportDesignHandle reportDesign, IERNIContext context ) throws ExecutionException
	{
		boolean isValid = true;
		DataMartDataSourceHandle dataMartDataSourceHandle = null;
		LinkedDataModelHandle linkedDataModelHandle = ( (LinkedDataModelDataSetHandle) this.dataSetHandle ).getLinkedDataModel( );

		// check data mart file
		if ( linkedDataModelHandle != null && linkedDataModelHandle instanceof DataMartLinkedDataModelHandle )
		{
			dataMartDataSourceHandle = (DataMartDataSourceHandle) ( (DataMartLinkedDataModelHandle) linkedDataModelHandle ).getDataSource( );
		}
		if ( dataMartDataSourceHandle != null )
		{
			String dataMartURL = dataMartDataSourceHandle.getDataMartURL( );
			String datamartDescription = dataMartURL;
			String accessType = dataMartDataSourceHandle.getAccessType( );
			int dataMartVersion = dataMartDataSourceHandle.getDataMartVersion( );
			IVolumeManager vmgr = context.getVolumeManager( );

			boolean isSpecificVersion = "specificVersion".equalsIgnoreCase( accessType );
			try
			{
				// A transient source needs only the design file. Any other access type needs the
				// data file. For example, URL "/m" gives a description of "/m." plus the
				// DATADESIGN type string.
				if ( "transient".equalsIgnoreCase( accessType ) ) // check design file exists
				{
					datamartDescription = dataMartURL + "." + FileType.DATADESIGN.toString( );
					vmgr.getDatamartDesignFile( dataMartURL, context.getSessionInfo( ) );
				}
				else
				{
					datamartDescription = dataMartURL + "." + FileType.DATA.toString( );
					// The ";version" suffix is added to the description only in enterprise
					// sessions, but the version flag and number always reach the volume manager.
					// For example, version 3 makes the description end in ";3".
					if ( isSpecificVersion
							&& context.getSessionInfo( ).isEnterprise( ) )
					{
						datamartDescription = datamartDescription + ";"
								+ dataMartVersion;
					}
					vmgr.getDatamartDataFile( dataMartURL,
							context.getSessionInfo( ),
							isSpecificVersion,
							dataMartVersion );
				}

			}
			catch ( RepositoryFileInvalidItemException ex )
			{
				// Either repository failure only clears the flag. The message below reuses the
				// description built before the lookup, so it names the file that was requested.
				isValid = false;
			}
			catch ( RepositoryFileException ex )
			{
				isValid = false;
			}

			if ( !isValid )
			{
				final String msg = Messages.getString( "DataMartDatasetAdapter.Error.InvalidData", new Object[] { datamartDescription } );
				throw new ExecutionException( msg, null );
			}
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected void getColumnDef( DataSetHandle datasetHandle, DataFieldTree parent ) throws ExecutionException
	{
		// If the dataset handle is of another type, the model set by the constructor is kept.
		if ( this.dataSetHandle instanceof LinkedDataModelDataSetHandle )
		{
			this.linkedDataModelHandle = ( (LinkedDataModelDataSetHandle) this.dataSetHandle ).getLinkedDataModel( );
		}
		// The element ID is the fallback. Once a model is known, its own ID is used, so field IDs
		// are built from the model ID with a null middle part.
		String modelId = Long.valueOf( this.element.getID( ) ).toString( );
		if ( this.linkedDataModelHandle != null )
		{
			modelId = Long.valueOf( this.linkedDataModelHandle.getID( ) ).toString( );
		}
		
		for ( Object object : linkedDataModelHandle.getCategories( ) )
		{
			CategoryHandle cate = (CategoryHandle) object;
			
			for ( Object category_object : cate.getCategoryColumns( ) )
			{				
				CategoryColumnHandle column = (CategoryColumnHandle) category_object;
				ResultSetColumnHandle rsc  = column.getResultSetColumn( );
				String colName = column.getName( );
				String dtype = column.getDataType( );
				Integer nativeType = (rsc == null) ? null : rsc.getNativeDataType( );
				String fid = DatasetAdapterUtil.getFieldId( modelId, null, colName );
				String category = cate.getName( );
				// Only the field's category is normalized; the hint lookup below still uses the
				// raw category name.
				category = getNormalizedCategory( category );
				String name = column.getName( );
				// Defaults used when no hint matches: empty display name and description, width
				// 1.0, visible, OID available, no hyperlink.
				String description = "";
				String displayName = "";
				double width = 1.0;
				boolean visible = true;
				String align = null;
				String displayFormatCategory = null;
				String displayFormat = null;
				String analysisType = null;
				String analysisFunction = "";
				String analysisColumn = null;
				boolean oidAvailable = true;
				boolean hyperlink = false;
				String heading = null;
				// Hints are stored per raw category name, so columns in the same category share
				// one list.
				Collection<ColumnHintHandle> columnHints = getAllColumnHints( ).get( cate.getName( ) );
				for ( ColumnHintHandle handle : columnHints )
				{
					// A hint matches on either the column name or its alias. The break below makes
					// the first match win.
					if ( colName.equals( handle.getColumnName( ) ) || colName.equals( handle.getAlias( ) ) )
					{
						displayName = handle.getDisplayName( );
						// The fall back to the column name applies only when a hint matched. An
						// unmatched column keeps "" as its display name, and its heading then also
						// becomes "".
						if ( displayName == null )
						{
							displayName = colName;
						}
						description = handle.getHelpText( );
						analysisColumn = handle.getAnalysisColumn( );
						align = handle.getHorizontalAlign( );
						heading = handle.getHeading( );
						FormatValue displayFormatValue = handle.getValueFormat( );
						if ( displayFormatValue != null )
						{
							displayFormat = displayFormatValue.getPattern( );
							if ( displayFormatValue.getCategory( ) != null )
							{
								displayFormatCategory = displayFormatValue.getCategory( );
							}
						}
						analysisType = handle.getAnalysis( );
						ActionHandle ah = handle.getActionHandle( );
						if (ah != null)
						{
							String linkType = ah.getLinkType( );
							// Both "hyperlink" and "drill-through" links, in any case, mark the
							// field as a hyperlink.
							if ("hyperlink".equalsIgnoreCase( linkType ) || "drill-through".equalsIgnoreCase( linkType ))
							{
								hyperlink = true;
							}
						}
						break;
					}
				}
				// Defaults from the data type fill only what the matched hint left null.
				if ( analysisType == null )
				{
					analysisType = getDefaultAnalysisType( dtype );
				}
				if ( heading == null )
				{
					heading = displayName;
				}
				if ( align == null )
				{
					align = getDefaultAlignment( dtype );
				}
				parent.addField( name, fid, displayName, heading, description, category, dtype, nativeType, width, visible, align, displayFormatCategory, displayFormat,
						analysisType, analysisFunction, analysisColumn, oidAvailable, hyperlink );
			}
		}
	}

	/**
	 * The map is built only while it is empty. A model whose categories all lack columns leaves it
	 * empty, so each call tries again. Every category that has a column list gets an entry, even
	 * an empty one.
	 */
	private Map<String, Collection<ColumnHintHandle>> getAllColumnHints( )
	{
		if ( hintColumns.isEmpty( ) && this.linkedDataModelHandle != null )
		{
			 List categories = this.linkedDataModelHandle.getCategories( );
			 if (categories == null )
			 {
				 return hintColumns;
			 }
			 
			 for ( Object category : linkedDataModelHandle.getCategories( ) )
			 {
				 CategoryHandle cate = (CategoryHandle) category;
				 
				 List categoryColumns = cate.getCategoryColumns( );
				 if ( categoryColumns == null )
				 {
					 continue;
				 }
				 
				 Collection<ColumnHintHandle> cHandles = new ArrayList<ColumnHintHandle>( );
				 for ( Object category_object : cate.getCategoryColumns( ) )
				 {				
					 CategoryColumnHandle column = (CategoryColumnHandle) category_object;
					 AliasDataSetHandle 	aliasHandle = column.getAliasDataSet( );
					 // The hint key comes from the result-set column name, not the category column
					 // name, and is null when there is no result-set column.
					 String colName = ( column.getResultSetColumn( ) == null ? null : column.getResultSetColumn( ).getColumnName( )   );
					 // Columns without an alias dataset add no hint.
					 if ( aliasHandle != null )
					 {
						 DataSetHandle dataSetHandle = aliasHandle.getOriginDataSet( );
						 // A new IVDataSet is built for each aliased column, over the origin
						 // dataset.
						 IVDataSet dataSet = new IVDataSet( rptDesignHandle, dataSetHandle );
						 Map<String, ColumnHintHandle> hintColumnsForDataSet = dataSet.getColumnHintMap( );
						 // The dataset's direct hint map is tried first. Only on a miss is the map
						 // stored under the null key of getAllColumnHints consulted.
						 if ( hintColumnsForDataSet.get( colName ) != null )
						 {
							 cHandles.add( hintColumnsForDataSet.get( colName ) );
						 }
						 else
						 {
							 Map<String, Map<String, ColumnHintHandle>> orginHintColumns = dataSet.getAllColumnHints( );
							 Map<String, ColumnHintHandle> map = orginHintColumns.get( null );
							 if ( map == null )
							 {
								 // Skips only this column; the rest of the category is still
								 // collected.
								 continue;
							 }
							 ColumnHintHandle colHintHandle = map.get( colName );
							 if ( colHintHandle != null )
							 {
								 cHandles.add( colHintHandle );
							 }
						 }
					 }
				 }
				 
				 hintColumns.put( cate.getName( ), cHandles );
			 }
		}
		return hintColumns;
	}
	
	/**
	 * Matches "decimal", "integer" and "float" without regard to case and maps them to "measure";
	 * every other type becomes "dimension". For example, "Integer" gives "measure" and "string"
	 * gives "dimension". dtype must not be null.
	 */
	public static String getDefaultAnalysisType( String dtype )
	{
		String analysisType = null;
		if ( dtype.equalsIgnoreCase( "decimal" ) || dtype.equalsIgnoreCase( "integer" ) || dtype.equalsIgnoreCase( "float" )  )
		{
			analysisType = "measure";
		}
		else
		{
			analysisType = "dimension";
		}
		return analysisType;
	}
}
