/*
 * Maps a parameter setting onto element properties. The name, value, hidden flag and default each
 * live under their own property and are read and written one at a time.
 */
package com.obvivio.birt.report.model.api.dashboard;

import org.eclipse.birt.report.model.api.Expression;
import org.eclipse.birt.report.model.api.ExpressionHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.core.Module;
import org.eclipse.birt.report.model.elements.FreeForm;

class ParamSettingHandle extends DashboardElementHandle implements
		IParamSettingHandle
{
	ParamSettingHandle( Module module, FreeForm element )
	{
		super( module, element );
	}

	public ExpressionHandle getDefaultValue( )
	{
		// The property definition is checked first, so an element without a "defaultValue"
		// definition gives null instead of an expression handle.
		return getPropertyDefn( "defaultValue" ) == null
				? null
				: getExpressionProperty( "defaultValue" );
	}

	public String getParamName( )
	{
		return getStringProperty( "paramName" );
	}

	public String getValue( )
	{
		return getStringProperty( "value" );
	}

	public boolean isHidden( )
	{
		// An unset flag counts as not hidden.
		return getBoolean( "isHidden", false );
	}

	public void setDefaultValue( Expression value ) throws SemanticException
	{
		setProperty( "defaultValue", value );
	}

	public void setIsHidden( boolean hidden ) throws SemanticException
	{
		setProperty( "isHidden", hidden );
	}

	public void setParamName( String name ) throws SemanticException
	{
		setProperty( "paramName", name );
	}

	public void setValue( String value ) throws SemanticException
	{
		setProperty( "value", value );
	}
}
