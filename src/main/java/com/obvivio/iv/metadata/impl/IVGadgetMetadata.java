package com.obvivio.iv.metadata.impl;

import com.obvivio.birt.report.model.api.dashboard.IGadgetItemHandle;
import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.metadata.IIVGadgetMetadata;
import com.obvivio.iv.model.IIVElement;
import com.obvivio.iv.model.dashboard.IIVDataView;
import com.obvivio.iv.model.impl.dashboard.IVGadget;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

/**
 * Metadata of a dashboard gadget: its name, title, visibility and what it shows ("Base").
 */
public class IVGadgetMetadata extends IVElementMetadata implements IIVGadgetMetadata
{
	private final IVGadget gadget;

	public IVGadgetMetadata( IVGadget gadget, IIVContext context )
	{
		super( context );
		this.gadget = gadget;
	}

	/** The gadget's content: a data view, a selector, or null. */
	public IIVElement getElement( )
	{
		return gadget.getGadgetContent( );
	}

	/** Gadgets are addressed by name (a gadget may have no content to take an iid from). */
	@Override
	public String getIid( )
	{
		return gadget.getName( );
	}

	@Override
	public Object getMetadata( String type, boolean previewTable )
			throws JSONException, IVExecutionException
	{
		// Only "Base" is answered here from the gadget handle; every other type goes to the
		// element metadata unchanged.
		if ( !"Base".equals( type ) ) //$NON-NLS-1$
		{
			return super.getMetadata( type, previewTable );
		}
		IGadgetItemHandle handle = gadget.getGadgetHandle( );
		IIVElement content = getElement( );
		JSONObject base = new JSONObject( );
		base.put( "name", handle.getName( ) ); //$NON-NLS-1$
		base.put( "title", handle.getTitle( ) ); //$NON-NLS-1$
		base.put( "isVisible", Boolean.valueOf( handle.isVisible( ) ) ); //$NON-NLS-1$
		// A gadget with no content still yields its name, title and visibility; contentType and
		// reportlet are then left out.
		if ( content != null )
		{
			base.put( "contentType", content.getElementTypeString( ) ); //$NON-NLS-1$
			// Only a data view can name a reportlet. A selector, other content, or a data view
			// without a reportlet adds no "reportlet" key.
			IIVElement reportlet = content instanceof IIVDataView ? ( (IIVDataView) content ).getReportlet( ) : null;
			if ( reportlet != null )
			{
				base.put( "reportlet", reportlet.getName( ) ); //$NON-NLS-1$
			}
		}
		return base;
	}
}
