/*
 * Wraps a design's parameter handle; scalar-only data such as the required flag, data type and
 * default values is read only when the handle is an AbstractScalarParameterHandle, giving false,
 * null or an empty list otherwise.
 */
package com.obvivio.iv.model.impl.data;

import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.model.data.IIVParameter;

import java.util.ArrayList;

import org.eclipse.birt.report.model.api.AbstractScalarParameterHandle;
import org.eclipse.birt.report.model.api.Expression;
import org.eclipse.birt.report.model.api.ParameterHandle;

/**
 * A report parameter of a design.
 */
public class IVParameter implements IIVParameter
{
	private final ParameterHandle handle;

	public IVParameter( ParameterHandle handle )
	{
		this.handle = handle;
	}

	public long getId( )
	{
		return handle.getID( );
	}

	public String getName( )
	{
		return handle.getName( );
	}

	/** The prompt text, or the display name, or the name. */
	public String getDisplayText( )
	{
		// Falls back from prompt text to display label to name, so the text is null only if the
		// name is.
		String text = handle.getDisplayPromptText( );
		if ( text == null )
			text = handle.getDisplayLabel( );
		return text == null ? handle.getName( ) : text;
	}

	public boolean isRequired( )
	{
		return handle instanceof AbstractScalarParameterHandle
				&& ( (AbstractScalarParameterHandle) handle ).isRequired( );
	}

	public boolean getParamVisibility( )
	{
		// Visibility is the inverse of the hidden flag.
		return !handle.isHidden( );
	}

	public String getDataType( )
	{
		return handle instanceof AbstractScalarParameterHandle
				? ( (AbstractScalarParameterHandle) handle ).getDataType( ) : null;
	}

	/** The default values as written in the design (constants and expressions alike). */
	public ArrayList<String> getDefaultValue( IIVContext context )
	{
		ArrayList<String> values = new ArrayList<String>( );
		if ( handle instanceof AbstractScalarParameterHandle )
		{
			java.util.List list = ( (AbstractScalarParameterHandle) handle ).getDefaultValueList( );
			// A null default-value list is read as empty.
			for ( Object value : list == null ? new ArrayList<Object>( ) : list )
			{
				// An Expression gives its expression text; any other value gives its string form,
				// so a null entry becomes "null".
				values.add( value instanceof Expression ? ( (Expression) value ).getStringExpression( )
						: String.valueOf( value ) );
			}
		}
		return values;
	}
}
