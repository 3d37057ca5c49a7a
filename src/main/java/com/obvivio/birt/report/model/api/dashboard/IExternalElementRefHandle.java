package com.obvivio.birt.report.model.api.dashboard;

import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * A reference to an element of another file: the file and a bookmark in it.
 */
public interface IExternalElementRefHandle
{
	Object getProperty( String name );

	String getSourceFile( );

	String getTargetBookmark( );

	void setProperty( String name, Object value ) throws SemanticException;
}
