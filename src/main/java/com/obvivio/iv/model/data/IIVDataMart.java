package com.obvivio.iv.model.data;

import com.obvivio.birt.report.engine.api.IResultSetItem;
import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.model.IIVElement;
import com.obvivio.iv.model.dashboard.IIVSelector;
import com.obvivio.iv.model.impl.data.IVLinkedDataSet;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.birt.report.model.api.ModuleHandle;

/**
 * A data mart whose data sets and cubes a design uses through a data mart data source.
 */
public interface IIVDataMart extends IIVElement
{
	/**
	 * The name of the data mart data source the design reads the mart through.
	 */
	String getDataSourceName( );

	String getTitle( );

	String getDescription( );

	/** The mart's file as the data source names it. */
	String getFileName( );

	/** "latest", "specificVersion" or "transient". */
	String getAccessType( );

	/**
	 * The version number; getAccessType tells whether a specific version is asked for.
	 */
	int getVersion( );

	/** Whether the mart's file can be found. */
	boolean exists( );

	/** Whether the mart is kept as its design (a .datadesign) rather than as a built mart. */
	boolean isExternal( );

	/** The mart's design, or null when the mart is not kept as a design or cannot be read. */
	ModuleHandle getDataMartHandle( );

	/** Whether data sets of the design read the mart. */
	boolean isReferenced( );

	/** Whether the mart restricts its data objects to the users allowed to see them. */
	boolean isEnableACL( );

	/**
	 * Cubes and data sets are listed separately, each as its own viewer type.
	 */
	List<IIVCube> getAllCubes( );

	/**
	 * All the mart's data sets; linked data models come separately from getAllLinkedDataModels.
	 */
	List<IIVDataSet> getAllDataSet( );

	/**
	 * Returns the implementation type IVLinkedDataSet rather than an interface.
	 */
	List<IVLinkedDataSet> getAllLinkedDataModels( );

	/**
	 * A Collection, not a List, so callers should not rely on any order of the parameters.
	 */
	Collection<IIVDataMartParameter> getAllParameters( );

	/** The values the design's dashboard selectors give the mart's parameters, by parameter. */
	Map<String, String[]> getParameterBindingValues( Locale locale );

	/** The design's dashboard selectors that choose the mart's version. */
	List<IIVSelector> getVersionSelectors( );

	/** The mart's data sets and cubes the context's user may see, with their columns. */
	Collection<IResultSetItem> getVisibleDataObjects( IIVContext context );
}
