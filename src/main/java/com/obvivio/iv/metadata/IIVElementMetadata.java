package com.obvivio.iv.metadata;

import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.model.IIVElement;

import net.sf.json.JSONObject;

/**
 * The metadata of a design element, as JSON for the viewer's client.
 */
public interface IIVElementMetadata
{
	IIVElement getElement( );

	/**
	 * The key under which getBasicMetadata files the element; a gadget's metadata uses the
	 * gadget's name here instead of an id.
	 */
	String getIid( );

	/** Writes the element's basic metadata into the given object under its iid and returns it. */
	JSONObject getBasicMetadata( JSONObject metadata, boolean setupMetaData ) throws IVExecutionException;
}
