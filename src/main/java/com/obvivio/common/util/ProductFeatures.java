package com.obvivio.common.util;

/**
 * The product parts a design can be opened for.
 */
public class ProductFeatures {

	/**
	 * These constants carry no values or behavior of their own.
	 */
	public enum Options {
		/** Dashboards. */
		BIRT360,
		/** The interactive viewer. */
		IV
	}
}
