package com.obvivio.birt.report.model.api.dashboard;

import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * A tab that the portal fills itself, such as the documents tab; it keeps named settings.
 */
public interface ISystemTabHandle extends IAbstractTabHandle
{
	String getCustomProperty( String name );

	void setCustomProperty( String name, String value ) throws SemanticException;

	void setTitle( String title ) throws SemanticException;
}
