package com.obvivio.iv.model;

import com.obvivio.iv.exception.IVExecutionException;

import java.util.Map;

/**
 * The theme of a design: the fonts its table theme gives to table headers and details.
 */
public interface IIVTheme
{
	/**
	 * A raw Map, so keys and values need casts wherever they are read.
	 */
	Map getStyles( ) throws IVExecutionException;
}
