/*
 * Reads and writes a gadget caption's settings. Alignment lives in the "textAlign" property and
 * caption visibility in "showCaption". Other style values go through the generic property calls.
 */
package com.obvivio.birt.report.model.api.dashboard;

import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.core.Module;
import org.eclipse.birt.report.model.elements.FreeForm;

/**
 * Font, colour and alignment are the item's style properties.
 */
class GadgetCaptionHandle extends DashboardElementHandle implements
		IGadgetCaptionHandle
{
	GadgetCaptionHandle( Module module, FreeForm element )
	{
		super( module, element );
	}

	public String getHorizontalAlignment( )
	{
		return getStringProperty( "textAlign" );
	}

	public boolean getShowCaption( )
	{
		// An unset "showCaption" counts as shown.
		return getBoolean( "showCaption", true );
	}

	public void setHorizontalAlignment( String alignment )
			throws SemanticException
	{
		setProperty( "textAlign", alignment );
	}

	public void setShowCaption( boolean show ) throws SemanticException
	{
		setProperty( "showCaption", show );
	}
}
