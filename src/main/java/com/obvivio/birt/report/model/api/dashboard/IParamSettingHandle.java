/*
 * Declares one parameter setting of a data view: the parameter's name, a plain string value, a
 * default held as an expression, and a hidden flag, each with a setter.
 */
package com.obvivio.birt.report.model.api.dashboard;

import org.eclipse.birt.report.model.api.Expression;
import org.eclipse.birt.report.model.api.ExpressionHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * The value a data view gives one parameter of its report.
 */
public interface IParamSettingHandle
{
	/**
	 * ParamSettingHandle returns null when the element has no "defaultValue" property definition.
	 */
	ExpressionHandle getDefaultValue( );

	String getParamName( );

	Object getProperty( String name );

	String getValue( );

	boolean isHidden( );

	void setDefaultValue( Expression value ) throws SemanticException;

	void setIsHidden( boolean hidden ) throws SemanticException;

	void setParamName( String name ) throws SemanticException;

	void setProperty( String name, Object value ) throws SemanticException;

	void setValue( String value ) throws SemanticException;
}
