/*
 * Reads a BIRT design whose root may carry a "dashboardView" property, lets BIRT open the rest,
 * then rebuilds the dashboard through the model API. openDesign parses the stream into a DOM,
 * detaches that property and writes the document back to bytes for session.openDesign. Only then
 * does it hand the property's first child element to fill, because DashboardElementFactory needs
 * the opened design. fill walks the tags recursively and uses KINDS to turn tag names into the
 * node kinds that newNode takes.
 */
package com.obvivio.birt.report.model.api.dashboard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.birt.report.model.api.DesignFileException;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.SessionHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Opens a design whose dashboard is written as the report property "dashboardView" holding
 * dashboard tags (as the portal's dashboard templates are): the property is taken out before
 * BIRT parses the file, and its tags become the dashboard nodes of this package. Other designs
 * open as they are.
 */
public class DashboardDesignReader
{
	/**
	 * Maps template tag names to the kind strings passed to DashboardElementFactory.newNode. The
	 * lookup in fill is exact, so a tag missing here is skipped together with its whole subtree.
	 */
	private static final Map<String, String> KINDS = new HashMap<String, String>( );
	static
	{
		KINDS.put( "tab-element", "tab" );
		KINDS.put( "system-tab-element", "systemTab" );
		KINDS.put( "section", "section" );
		KINDS.put( "gadget", "gadget" );
		KINDS.put( "gadget-caption", "gadgetCaption" );
		KINDS.put( "current-selections", "currentSelections" );
		KINDS.put( "data-view", "dataView" );
		KINDS.put( "param-setting", "paramSetting" );
		KINDS.put( "data-selector", "dataSelector" );
		KINDS.put( "check-box-tree-data-selector-group", "checkBoxTreeDataSelectorGroup" );
		KINDS.put( "selected-values", "selectedValues" );
		KINDS.put( "column-setting", "columnSetting" );
		KINDS.put( "apply-button", "applyButton" );
		KINDS.put( "external-element-ref", "externalElementRef" );
	}

	public static ReportDesignHandle openDesign( SessionHandle session,
			String fileName, InputStream in ) throws DesignFileException
	{
		Element view = null;
		byte[] content;
		try
		{
			// The parser loads no external entities or external DTDs and handles no XInclude. It
			// is not namespace aware, so getAttribute and getTagName see the unprefixed names the
			// design uses.
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance( );
			builderFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			builderFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			builderFactory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
			builderFactory.setXIncludeAware( false );
			builderFactory.setExpandEntityReferences( false );
			Document document = builderFactory
					.newDocumentBuilder( )
					.parse( in );
			// Only direct children of the root are searched. The loop does not stop at a match, so
			// if there are several dashboardView properties the last one is taken and the others
			// stay in the design.
			for ( Node node = document.getDocumentElement( ).getFirstChild( ); node != null; node = node.getNextSibling( ) )
			{
				if ( node instanceof Element
						&& "dashboardView".equals( ( (Element) node ).getAttribute( "name" ) ) )
				{
					view = (Element) node;
				}
			}
			if ( view != null )
			{
				document.getDocumentElement( ).removeChild( view );
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream( );
			TransformerFactory.newInstance( )
					.newTransformer( )
					.transform( new DOMSource( document ), new StreamResult( out ) );
			content = out.toByteArray( );
		}
		catch ( Exception e )
		{
			// Any parse, parser-feature or transform failure becomes an unchecked exception naming
			// the file; failures inside session.openDesign still surface as DesignFileException.
			throw new IllegalArgumentException( "Not a design: " + fileName, e );
		}
		ReportDesignHandle design = session.openDesign( fileName,
				new ByteArrayInputStream( content ) );
		// The dashboard is the first element inside the property, e.g. <dashboard id="2">; an
		// empty property opens the design with no dashboard built.
		Element dashboard = view == null ? null : first( view );
		if ( dashboard != null )
		{
			DashboardElementFactory factory = new DashboardElementFactory( design );
			try
			{
				fill( (DashboardElementHandle) factory.getDashboard( ), dashboard, factory );
			}
			catch ( SemanticException e )
			{
				throw new IllegalArgumentException( "Bad dashboard in " + fileName, e );
			}
		}
		return design;
	}

	/**
	 * Returns the first element child, skipping text and comment nodes, or null if there is none;
	 * fill uses it to tell a property holding tags from one holding text.
	 */
	private static Element first( Node parent )
	{
		for ( Node node = parent.getFirstChild( ); node != null; node = node.getNextSibling( ) )
		{
			if ( node instanceof Element )
			{
				return (Element) node;
			}
		}
		return null;
	}

	/**
	 * A property holding tags becomes children of that role; "customProperties" become custom
	 * properties; other properties are set as text, "true" and "false" as booleans.
	 */
	private static void fill( DashboardElementHandle node, Element tag,
			DashboardElementFactory factory ) throws SemanticException
	{
		for ( Node child = tag.getFirstChild( ); child != null; child = child.getNextSibling( ) )
		{
			if ( !( child instanceof Element ) )
			{
				continue;
			}
			Element property = (Element) child;
			String name = property.getAttribute( "name" );
			if ( "customProperties".equals( name ) )
			{
				for ( Node item = property.getFirstChild( ); item != null; item = item.getNextSibling( ) )
				{
					if ( item instanceof Element )
					{
						Element ex = (Element) item;
						// Each entry needs name and value tags, e.g.
						// <name>workingfolder</name><value>/home</value> sets
						// "custom.workingfolder" to "/home".
						node.setProperty( "custom."
								+ ex.getElementsByTagName( "name" ).item( 0 ).getTextContent( ),
								ex.getElementsByTagName( "value" ).item( 0 ).getTextContent( ) );
					}
				}
			}
			else if ( first( property ) != null )
			{
				for ( Node item = property.getFirstChild( ); item != null; item = item.getNextSibling( ) )
				{
					String kind = item instanceof Element ? KINDS.get( ( (Element) item ).getTagName( ) ) : null;
					if ( kind != null )
					{
						String itemName = ( (Element) item ).getAttribute( "name" );
						DashboardElementHandle element = factory.newNode( kind,
								itemName.length( ) == 0 ? null : itemName );
						// The new node joins the role named by the property, such as "tabs" or
						// "gadgets", and is then filled from its own tags.
						node.addChild( name, element, -1 );
						fill( element, (Element) item, factory );
					}
				}
			}
			else
			{
				String value = property.getTextContent( );
				// Only the exact texts "true" and "false" become Booleans, so "True" stays a
				// string; "horizontalAlignment" is stored as "textAlign".
				node.setProperty( "horizontalAlignment".equals( name ) ? "textAlign" : name,
						"true".equals( value ) || "false".equals( value )
								? (Object) Boolean.valueOf( value )
								: value );
			}
		}
	}
}
