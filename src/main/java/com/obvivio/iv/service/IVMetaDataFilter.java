package com.obvivio.iv.service;

import java.util.HashMap;

import org.eclipse.birt.report.engine.api.IMetadataFilter;
import org.eclipse.birt.report.model.api.ReportElementHandle;
import org.eclipse.birt.report.model.api.ReportItemHandle;

/**
 * Which metadata the viewer's HTML carries: the instance id, bookmark and type of every report
 * item, so the viewer can address each one.
 */
public class IVMetaDataFilter implements IMetadataFilter
{
	public HashMap needMetaData( ReportElementHandle handle )
	{
		HashMap<String, Boolean> need = new HashMap<String, Boolean>( );
		// Only report items ask for metadata. Any other element gets an empty map.
		if ( handle instanceof ReportItemHandle )
		{
			need.put( KEY_OUTPUT_IID, Boolean.TRUE );
			need.put( KEY_OUTPUT_BOOKMARK, Boolean.TRUE );
			need.put( KEY_ATTR_ELEMENT_TYPE, Boolean.TRUE );
			need.put( KEY_ADD_INTO_IID_LIST, Boolean.TRUE );
		}
		return need;
	}
}
