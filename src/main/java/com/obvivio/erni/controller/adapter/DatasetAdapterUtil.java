package com.obvivio.erni.controller.adapter;

/**
 * Ids of the fields the designer lists.
 */
public class DatasetAdapterUtil
{
	/** "source.column", or "source.group.column" for a column of a group. */
	public static String getFieldId( String sourceId, String group, String column )
	{
		// E.g. ("ds", "sales", "amount") gives "ds.sales.amount", and a null group gives
		// "ds.amount".
		return sourceId + "." + ( group == null ? "" : group + "." ) + column; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
