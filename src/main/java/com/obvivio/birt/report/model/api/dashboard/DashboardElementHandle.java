package com.obvivio.birt.report.model.api.dashboard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;

import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.Expression;
import org.eclipse.birt.report.model.api.FreeFormHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.api.core.UserPropertyDefn;
import org.eclipse.birt.report.model.api.metadata.IPropertyType;
import org.eclipse.birt.report.model.core.Module;
import org.eclipse.birt.report.model.elements.FreeForm;
import org.eclipse.birt.report.model.metadata.MetaDataDictionary;

/**
 * A node of a dashboard, kept in the design as a free-form item: the dashboard sits in the
 * design's components slot and each node holds its children in its report-items slot. The user
 * property "dashboardKind" names the node's type, "dashboardRole" its place in its parent (such
 * as "sections" or "content"); other settings are the item's own properties (position, size,
 * style, bound columns) or user properties, so the tree survives a save and a reopen.
 */
public class DashboardElementHandle extends FreeFormHandle
{
	/**
	 * Stored as user properties on each item; the reader, the factory and wrap all depend on these
	 * names.
	 */
	static final String KIND = "dashboardKind";
	static final String ROLE = "dashboardRole";

	protected DashboardElementHandle( Module module, FreeForm element )
	{
		super( module, element );
	}

	/**
	 * Returns the handle of the given kind on an item, or the item's own handle when it is no
	 * dashboard node.
	 */
	public static DesignElementHandle wrap( DesignElementHandle handle )
	{
		// Handles that are already typed, and items that are not free forms, pass through
		// unchanged.
		if ( !( handle instanceof FreeFormHandle )
				|| handle instanceof DashboardElementHandle )
		{
			return handle;
		}
		Module module = handle.getModule( );
		FreeForm element = (FreeForm) handle.getElement( );
		String kind = handle.getStringProperty( KIND );
		if ( "dashboard".equals( kind ) )
			return new DashboardHandle( module, element );
		if ( "tab".equals( kind ) )
			return new TabHandle( module, element );
		if ( "systemTab".equals( kind ) )
			return new SystemTabHandle( module, element );
		if ( "section".equals( kind ) )
			return new SectionHandle( module, element );
		if ( "gadget".equals( kind ) )
			return new GadgetItemHandle( module, element );
		if ( "gadgetCaption".equals( kind ) )
			return new GadgetCaptionHandle( module, element );
		if ( "dataView".equals( kind ) )
			return new DataViewHandle( module, element );
		if ( "paramSetting".equals( kind ) )
			return new ParamSettingHandle( module, element );
		if ( "dataSelector".equals( kind ) )
			return new DataSelectorHandle( module, element );
		if ( "checkBoxTreeDataSelectorGroup".equals( kind ) )
			return new CheckBoxTreeDataSelectorGroupHandle( module, element );
		if ( "selectedValues".equals( kind ) )
			return new SelectedValuesHandle( module, element );
		if ( "columnSetting".equals( kind ) )
			return new ColumnSettingHandle( module, element );
		if ( "currentSelections".equals( kind ) )
			return new CurrentSelectionsHandle( module, element );
		if ( "applyButton".equals( kind ) )
			return new ApplyButtonHandle( module, element );
		if ( "externalElementRef".equals( kind ) )
			return new ExternalElementRefHandle( module, element );
		// An item with no kind, or a kind not listed above, comes back as its plain free-form
		// handle.
		return handle;
	}

	public DesignElementHandle getContainer( )
	{
		// Wrapped so that a node's parent comes back as its typed handle.
		DesignElementHandle container = super.getContainer( );
		return container == null ? null : wrap( container );
	}

	/**
	 * A dashboard node as value replaces the children of that role; null drops them. Other
	 * names that the item lacks become user properties typed after their value.
	 */
	public void setProperty( String name, Object value )
			throws SemanticException
	{
		// Replaces all children of that role with this node; nothing is stored as a property under
		// the name.
		if ( value instanceof DashboardElementHandle )
		{
			setChild( name, (DashboardElementHandle) value );
			return;
		}
		// Null drops the children of that role, then still clears a declared property of the same
		// name.
		if ( value == null )
		{
			dropChildren( name );
		}
		// A user property is declared once, on its first set; later values keep that type. For
		// example, a first value of true makes the property boolean.
		if ( getPropertyDefn( name ) == null )
		{
			if ( value == null )
			{
				return;
			}
			UserPropertyDefn defn = new UserPropertyDefn( );
			defn.setName( name );
			// Values other than Expression, Boolean and Integer get a string property.
			String type = IPropertyType.STRING_TYPE_NAME;
			if ( value instanceof Expression )
			{
				type = IPropertyType.EXPRESSION_TYPE_NAME;
			}
			else if ( value instanceof Boolean )
			{
				type = IPropertyType.BOOLEAN_TYPE_NAME;
			}
			else if ( value instanceof Integer )
			{
				type = IPropertyType.INTEGER_TYPE_NAME;
			}
			defn.setType( MetaDataDictionary.getInstance( ).getPropertyType( type ) );
			addUserPropertyDefn( defn );
		}
		super.setProperty( name, value );
	}

	/**
	 * Adds a dashboard node under the given role, as "content" of a gadget.
	 */
	public void add( String role, DesignElementHandle content )
			throws SemanticException
	{
		// The content must be a dashboard node, and it replaces any child of that role.
		setChild( role, (DashboardElementHandle) content );
	}

	protected boolean getBoolean( String name, boolean defaultValue )
	{
		// An unset property, or one holding a non-boolean such as text, gives the default.
		Object value = getProperty( name );
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	/**
	 * Reads a user property holding a JSON array of strings; nulls stay nulls.
	 */
	protected List<String> getStrings( String name )
	{
		// Non-string items become their text: [1, "a", null] gives "1", "a", null. An unset
		// property gives an empty list.
		List<String> result = new ArrayList<String>( );
		String value = getStringProperty( name );
		if ( value != null )
		{
			for ( Object item : JSONArray.fromObject( value ) )
			{
				result.add( item instanceof JSONNull ? null : item.toString( ) );
			}
		}
		return result;
	}

	/**
	 * Scans the whole report-items slot in order, and items without a role never match. The role
	 * must not be null.
	 */
	protected List children( String role )
	{
		List result = new ArrayList( );
		Iterator it = getReportItems( ).iterator( );
		while ( it.hasNext( ) )
		{
			DesignElementHandle child = wrap( (DesignElementHandle) it.next( ) );
			if ( role.equals( child.getStringProperty( ROLE ) ) )
			{
				result.add( child );
			}
		}
		return result;
	}

	/**
	 * Returns the first child of the role in slot order, or null when there is none.
	 */
	protected Object child( String role )
	{
		List list = children( role );
		return list.isEmpty( ) ? null : list.get( 0 );
	}

	/**
	 * Puts the node at the index among the children of its role, or last for a negative or too
	 * large index.
	 */
	protected void addChild( String role, Object child, int index )
			throws SemanticException
	{
		DashboardElementHandle node = (DashboardElementHandle) child;
		// The role is set before the siblings are counted, so the node itself is not among them.
		node.setProperty( ROLE, role );
		List siblings = children( role );
		if ( index < 0 || index >= siblings.size( ) )
		{
			// Appends at the end of the whole slot, after the children of other roles as well.
			getReportItems( ).add( node );
		}
		else
		{
			// For example, with siblings of the role at slot positions 1, 3 and 5, index 1 puts
			// the node at position 3, before the second sibling.
			getReportItems( ).add( node,
					( (DesignElementHandle) siblings.get( index ) ).getIndex( ) );
		}
	}

	protected void dropChildren( String role ) throws SemanticException
	{
		// children() builds a new list first, so dropping does not disturb the loop.
		for ( Object child : children( role ) )
		{
			( (DesignElementHandle) child ).drop( );
		}
	}

	/**
	 * Leaves exactly one child of the role: the given one, placed last in the slot.
	 */
	protected void setChild( String role, Object child )
			throws SemanticException
	{
		dropChildren( role );
		addChild( role, child, -1 );
	}
}
