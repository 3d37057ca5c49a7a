package com.obvivio.iv.model.impl.binding;

import com.obvivio.iv.model.binding.IIVColumnBinding;

import org.eclipse.birt.report.model.api.ComputedColumnHandle;

/**
 * A column binding of a report item. A binding not allowed for export is internal: the item uses
 * it but the user does not see it as a column.
 */
public class IVColumnBinding implements IIVColumnBinding
{
	protected final ComputedColumnHandle handle;
	/**
	 * Fixed at creation; it does not follow later changes to data binding references.
	 */
	private final boolean sharedBinding;

	/**
	 * @param sharedBinding whether other items use the bindings of the item through a data binding
	 *            reference
	 */
	public IVColumnBinding( ComputedColumnHandle handle, boolean sharedBinding )
	{
		this.handle = handle;
		this.sharedBinding = sharedBinding;
	}

	/**
	 * Changes made through this handle act on the design itself.
	 */
	public ComputedColumnHandle getComputedColumnHandle( )
	{
		return handle;
	}

	public String getName( )
	{
		return handle.getName( );
	}

	/** The display name, or the binding name when it has none. */
	public String getDisplayName( )
	{
		String displayName = handle.getDisplayText( );
		// Only null falls back to the name; an empty display text is returned as it is.
		return displayName == null ? handle.getName( ) : displayName;
	}

	public String getExpression( )
	{
		return handle.getExpression( );
	}

	public String getDataType( )
	{
		return handle.getDataType( );
	}

	public String getAggregateOn( )
	{
		return handle.getAggregateOn( );
	}

	public boolean isInternal( )
	{
		return !handle.allowExport( );
	}

	public boolean isSharedBinding( )
	{
		return sharedBinding;
	}
}
