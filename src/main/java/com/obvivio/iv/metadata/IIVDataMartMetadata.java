package com.obvivio.iv.metadata;

import com.obvivio.iv.exception.IVExecutionException;

import net.sf.json.JSON;
import net.sf.json.JSONException;

/**
 * The metadata of a data mart: the mart, its cubes, data sets and parameters.
 */
public interface IIVDataMartMetadata extends IIVElementMetadata
{
	/**
	 * Each part comes back as JSON for the viewer's client.
	 */
	JSON getDataMart( boolean setupMetaData ) throws IVExecutionException, JSONException;

	JSON getCubes( ) throws IVExecutionException, JSONException;

	JSON getDataSets( ) throws IVExecutionException, JSONException;

	/**
	 * Unlike the other getters, reading the parameters throws no checked exception.
	 */
	JSON getParameters( );
}
