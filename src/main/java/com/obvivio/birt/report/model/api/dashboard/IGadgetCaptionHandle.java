package com.obvivio.birt.report.model.api.dashboard;

import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * The caption style of a gadget; font and colour are style properties.
 */
public interface IGadgetCaptionHandle
{
	String getHorizontalAlignment( );

	Object getProperty( String name );

	boolean getShowCaption( );

	void setHorizontalAlignment( String alignment ) throws SemanticException;

	void setProperty( String name, Object value ) throws SemanticException;

	void setShowCaption( boolean show ) throws SemanticException;
}
