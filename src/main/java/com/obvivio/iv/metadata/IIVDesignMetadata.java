package com.obvivio.iv.metadata;

import com.obvivio.iv.exception.IVExecutionException;

import java.util.Set;

import net.sf.json.JSON;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

/**
 * The metadata of a whole design.
 */
public interface IIVDesignMetadata extends IIVElementMetadata
{
	/** The basic metadata of the elements with the ids, under their iids. */
	JSONObject getBasicMetadatas( Set<Long> ids ) throws IVExecutionException, JSONException;

	JSON getDataMarts( ) throws IVExecutionException, JSONException;

	/**
	 * Font options and report items can fail only with JSONException, never with
	 * IVExecutionException.
	 */
	JSONObject getFontOptions( ) throws JSONException;

	JSONObject getReportItems( ) throws JSONException;

	/**
	 * Typed Object rather than JSON, so callers must check what kind of value comes back.
	 */
	Object getResultSets( ) throws IVExecutionException, JSONException;

	JSON getThemeStyles( ) throws IVExecutionException, JSONException;
}
