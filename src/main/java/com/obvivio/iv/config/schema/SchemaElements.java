package com.obvivio.iv.config.schema;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the child elements of the viewer's configuration file into its schema types.
 */
public class SchemaElements
{
	/** The child elements with the name, each made into the type by its Element constructor (or as they are, for Element). */
	public static <T> List<T> list( Element parent, String name, Class<T> type )
	{
		List<T> result = new ArrayList<T>( );
		// Only direct children are visited, in document order; deeper descendants are never read.
		for ( Node node = parent.getFirstChild( ); node != null; node = node.getNextSibling( ) )
		{
			if ( node instanceof Element && name.equals( node.getNodeName( ) ) )
			{
				try
				{
					// For Element itself the node is returned as it is. Any other type needs a
					// public constructor that takes an Element.
					result.add( type.isInstance( node ) ? type.cast( node )
							: type.getConstructor( Element.class ).newInstance( node ) );
				}
				catch ( ReflectiveOperationException e )
				{
					// A missing constructor, or one that throws, surfaces here as an unchecked
					// failure naming the type.
					throw new IllegalStateException( type.getName( ), e );
				}
			}
		}
		return result;
	}

	/** The texts of the child elements with the name. */
	public static List<String> texts( Element parent, String name )
	{
		List<String> result = new ArrayList<String>( );
		for ( Node node = parent.getFirstChild( ); node != null; node = node.getNextSibling( ) )
		{
			if ( node instanceof Element && name.equals( node.getNodeName( ) ) )
			{
				// The text includes that of nested elements. Surrounding whitespace is trimmed.
				result.add( node.getTextContent( ).trim( ) );
			}
		}
		return result;
	}
}
