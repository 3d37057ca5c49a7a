package com.obvivio.iv.metadata;

import net.sf.json.JSONException;

/**
 * The metadata of a label: its font.
 */
public interface IIVLabelMetadata extends IIVElementMetadata
{
	/**
	 * Typed Object, so the caller must check what kind of value it gets.
	 */
	Object getFont( ) throws JSONException;
}
