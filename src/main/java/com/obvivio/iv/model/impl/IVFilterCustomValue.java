package com.obvivio.iv.model.impl;

import org.eclipse.birt.report.model.api.FilterConditionHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.api.elements.structures.FilterCondition;

/**
 * The custom value of a filter condition structure: a caller's tag (e.g. the dashboard event that
 * set the filter) by which the filter is found again. BIRT's filter condition has no member for
 * it, so it is kept in the extension expression id member, which BIRT reads only for filters
 * with an extension name (viewer filters have none); it is saved with the design.
 */
public final class IVFilterCustomValue
{
	private IVFilterCustomValue( )
	{
	}

	public static String get( FilterConditionHandle handle )
	{
		// Null whenever the filter has an extension name, because then this member holds a real
		// extension expression id rather than a custom value.
		return handle.getExtensionName( ) == null ? handle.getExtensionExprId( ) : null;
	}

	public static void set( FilterConditionHandle handle, String customValue ) throws SemanticException
	{
		// The extension name is left untouched, so a value set on a filter that has one is not
		// read back by get.
		handle.setExtensionExprId( customValue );
	}

	public static String get( FilterCondition condition )
	{
		return condition.getExtensionName( ) == null ? condition.getExtensionExprId( ) : null;
	}

	public static void set( FilterCondition condition, String customValue )
	{
		condition.setExtensionExprId( customValue );
	}
}
