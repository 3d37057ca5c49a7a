package com.obvivio.mashboard.service;

import com.obvivio.activeportal.idapiadapter.SaveFileAdapter;
import com.obvivio.birt.report.model.api.dashboard.DashboardElementFactory;
import com.obvivio.birt.report.model.api.dashboard.IDashboardHandle;
import com.obvivio.birt.report.model.api.dashboard.IDataViewHandle;
import com.obvivio.birt.report.model.api.dashboard.IGadgetItemHandle;
import com.obvivio.birt.report.model.api.dashboard.ISectionHandle;
import com.obvivio.birt.report.model.api.dashboard.ITabHandle;
import com.obvivio.mashboard.DashboardError;
import com.obvivio.mashboard.DashboardUtil;
import com.obvivio.mashboard.context.DashboardThreadLocal;
import com.obvivio.mashboard.context.IDashboardContext;
import com.obvivio.mashboard.exception.DashboardExecutionException;
import com.obvivio.mashboard.service.tab.DashboardTab;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.schemas.Data;
import com.obvivio.schemas.ParameterDefinition;
import com.obvivio.schemas.ParameterValue;
import com.obvivio.schemas.ParameterValues;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.sf.json.JSONArray;

import org.apache.axis.AxisFault;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The dashboard's SOAP service (Axis message service): GetDashboardUpdatedObjects runs its
 * Operation on the dashboard of the request (__design) and answers the dashboard as JSON, its
 * imported tabs shown from the shared dashboards they name.
 * Operators: GetDashboard; AddTab (Oprand "design": a design, shown as a gadget tab); ImportTabs
 * (Oprand "dashboard": the dashboard whose tabs are shared, "index": where they go);
 * AddMyDocumentTab; AddCurrentSelectionsGadget and AddReportletGadget (Oprand "tab": the tab's
 * ID, else the first tab; the reportlet's "Url", "Bookmark", "Title" and "parameters": JSON of its
 * ReportParameterValues, kept as parameter settings); AddEmbeddedGadget and EditEmbeddedGadget
 * (an embedded page: "Title", "TextContent", "GadgetContentType", "GadgetType", "GeneralAttr";
 * editing names the gadget's ID in "gadget") and RemoveGadget ("tab", "gadget").
 * GetClientSettings answers the client settings instead, GetSharedTabs the tabs of the dashboard
 * of Oprand "dashboard" that the user can import. A changed dashboard is saved back to the
 * repository; an unknown operator is a fault.
 */
public class DashboardService
{
	/**
	 * Every element of an answer is created in this namespace.
	 */
	private static final String NS = "http://schemas.eclipse.org/birt"; //$NON-NLS-1$

	/**
	 * Only the first body is read. The design must be open even for operators that don't touch it;
	 * a missing one is error 24014 with the design's name.
	 */
	public Element[] GetDashboardUpdatedObjects( Element[] bodies ) throws Exception
	{
		IDashboardContext context = DashboardThreadLocal.getContext( );
		ReportDesignHandle design = context.getReportDesignHandle( );
		if ( design == null )
		{
			throw new DashboardExecutionException( 24014, context.getLocale( ), new Object[]{
				context.getReportDesignName( )
			} );
		}
		// A missing Operator gives null, which matches no operator and ends in the AxisFault.
		String operator = text( bodies[0], "Operator" ); //$NON-NLS-1$
		// These two answer without building the dashboard JSON and never save.
		if ( "GetClientSettings".equals( operator ) ) //$NON-NLS-1$
		{
			return new Element[]{clientSettings( context )};
		}
		if ( "GetSharedTabs".equals( operator ) ) //$NON-NLS-1$
		{
			return new Element[]{sharedTabs( context, design, oprand( bodies[0], "dashboard" ) )}; //$NON-NLS-1$
		}
		IDashboardHandle dashboard = new DashboardElementFactory( design ).getDashboard( );
		// Every operator except GetDashboard counts as a change. AddCurrentSelectionsGadget passes
		// on whether it added a gadget.
		boolean changed = true;
		if ( "GetDashboard".equals( operator ) ) //$NON-NLS-1$
		{
			changed = false;
		}
		else if ( "AddCurrentSelectionsGadget".equals( operator ) ) //$NON-NLS-1$
		{
			changed = DashboardUtil.checkAndAddCurrentSelectionsGadget( context, tab( dashboard, bodies[0] ),
					null, context.getLocale( ) );
		}
		else if ( "AddReportletGadget".equals( operator ) ) //$NON-NLS-1$
		{
			addReportletGadget( context, design, tab( dashboard, bodies[0] ), bodies[0] );
		}
		else if ( "AddTab".equals( operator ) ) //$NON-NLS-1$
		{
			DashboardUtil.addTabToDashboard( design, oprand( bodies[0], "design" ), true ); //$NON-NLS-1$
		}
		else if ( "ImportTabs".equals( operator ) ) //$NON-NLS-1$
		{
			DashboardUtil.addTabsToDashboard( context, design, oprand( bodies[0], "dashboard" ), //$NON-NLS-1$
					oprand( bodies[0], "index" ) ); //$NON-NLS-1$
		}
		else if ( "AddMyDocumentTab".equals( operator ) ) //$NON-NLS-1$
		{
			DashboardUtil.addMyDocumentTabToDashboard( context, design, context.getReportDesignName( ) );
		}
		else if ( "AddEmbeddedGadget".equals( operator ) ) //$NON-NLS-1$
		{
			IGadgetItemHandle gadget = DashboardUtil.createNewGadget( context );
			DashboardUtil.populateGadgetHandleOfGoogleEmbedGadget( gadget, design, parameterValues( bodies[0] ),
					oprand( bodies[0], "TextContent" ), oprand( bodies[0], "GadgetContentType" ) ); //$NON-NLS-1$ //$NON-NLS-2$
			addGadget( tab( dashboard, bodies[0] ), gadget );
		}
		else if ( "EditEmbeddedGadget".equals( operator ) ) //$NON-NLS-1$
		{
			DashboardUtil.editGadgetHandleOfGoogleEmbedGadget( DashboardUtil.findGadget( tab( dashboard, bodies[0] ),
					oprand( bodies[0], "gadget" ) ), parameterValues( bodies[0] ), //$NON-NLS-1$
					oprand( bodies[0], "TextContent" ), oprand( bodies[0], "GadgetContentType" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else if ( "RemoveGadget".equals( operator ) ) //$NON-NLS-1$
		{
			DashboardUtil.removeGadget( tab( dashboard, bodies[0] ), oprand( bodies[0], "gadget" ) ); //$NON-NLS-1$
		}
		else
		{
			throw new AxisFault( "Unknown operator: " + operator ); //$NON-NLS-1$
		}
		// The holder goes to getDashboard and is read only after it. Whatever value it holds then
		// decides the save, for GetDashboard too.
		DashboardUtil.BooleanValue designChanged = new DashboardUtil.BooleanValue( changed );
		String json = DashboardUtil.getDashboard( dashboard,
				context, getReferencedDesigns( dashboard, context ), designChanged, false ).toString( );
		if ( designChanged.getValue( ) )
		{
			// The save runs after the JSON is built. If it fails, error 24041 is thrown in place
			// of the answer.
			save( context, design );
		}
		return new Element[]{response( json )};
	}

	/** The tab of the Oprand "tab" (its ID), else the first tab. */
	private static ITabHandle tab( IDashboardHandle dashboard, Element body )
	{
		String id = oprand( body, "tab" ); //$NON-NLS-1$
		// With no "tab" Oprand the first tab is used.
		return id == null ? (ITabHandle) dashboard.getTabByIndex( 0 )
				: DashboardUtil.findITabHandleTab( dashboard.getTabs( ), id );
	}

	/**
	 * The shared dashboards that the tabs import, opened, by their reference (as
	 * DashboardUtil.getReferencedTab reads them); one that can't be opened as its error.
	 */
	public static Map<String, Object> getReferencedDesigns( IDashboardHandle dashboard, IDashboardContext context )
	{
		Map<String, Object> designs = new HashMap<String, Object>( );
		for ( Object tab : dashboard.getTabs( ) )
		{
			// Tabs that aren't ITabHandle, and tabs without a reference, are skipped.
			String reference = tab instanceof ITabHandle ? ( (ITabHandle) tab ).getExternalTabReference( ) : null;
			// Each reference is opened once, however many tabs share it. A failure is kept as a
			// DashboardError that carries the reference, so one unreadable shared dashboard
			// doesn't stop the others.
			if ( reference != null && !designs.containsKey( reference ) )
			{
				try
				{
					designs.put( reference, context.getSharedGadgetReportDesignHandle( reference ) );
				}
				catch ( DashboardExecutionException e )
				{
					DashboardError error = new DashboardError( e );
					error.setExternalTabReference( reference );
					designs.put( reference, error );
				}
			}
		}
		return designs;
	}

	/** A viewer gadget showing the bookmark of a report, first in the tab's first section. */
	private static void addReportletGadget( IDashboardContext context, ReportDesignHandle design,
			ITabHandle tab, Element body ) throws Exception
	{
		// The view and its reference come from the factory of the same design the gadget goes
		// into.
		DashboardElementFactory factory = new DashboardElementFactory( design );
		IGadgetItemHandle gadget = DashboardUtil.createNewGadget( context );
		IDataViewHandle view = factory.newDataView( );
		ParameterValues parameterValues = parameterValues( body );
		DashboardUtil.populateDataViewObject( parameterValues, oprand( body, "parameters" ), design, view, //$NON-NLS-1$
				factory.newExternalElementRef( ), context.getLocale( ) );
		// The title is the Oprand "Title", read from the same values that filled the view.
		gadget.setTitle( DashboardUtil.findParameterValue( parameterValues, "Title" ) ); //$NON-NLS-1$
		gadget.add( "content", (DesignElementHandle) view ); //$NON-NLS-1$
		addGadget( tab, gadget );
	}

	/** Puts the gadget first in the tab's first section, or free in a tab without sections. */
	private static void addGadget( ITabHandle tab, IGadgetItemHandle gadget ) throws Exception
	{
		// Index 0 places the gadget ahead of the first section's existing gadgets.
		if ( tab.getSections( ).isEmpty( ) )
		{
			tab.addFreeFormGadget( gadget );
		}
		else
		{
			( (ISectionHandle) tab.getSections( ).get( 0 ) ).addGadget( gadget, 0 );
		}
	}

	/** The operation's Oprands as parameter values. */
	private static ParameterValues parameterValues( Element body )
	{
		// The "*" matches Oprands in any namespace. Every Oprand becomes a value in document
		// order, "tab" and "gadget" included. A missing Name or Value gives null.
		NodeList oprands = body.getElementsByTagNameNS( "*", "Oprand" ); //$NON-NLS-1$ //$NON-NLS-2$
		ParameterValue[] values = new ParameterValue[oprands.getLength( )];
		for ( int i = 0; i < values.length; i++ )
		{
			values[i] = new ParameterValue( );
			values[i].setName( text( (Element) oprands.item( i ), "Name" ) ); //$NON-NLS-1$
			values[i].setValue( text( (Element) oprands.item( i ), "Value" ) ); //$NON-NLS-1$
		}
		ParameterValues parameterValues = new ParameterValues( );
		parameterValues.setParameterValue( values );
		return parameterValues;
	}

	/** The tabs of the shared dashboard that the user can import, as JSON (target SharedTabs). */
	private static Element sharedTabs( IDashboardContext context, ReportDesignHandle design, String dashboard )
			throws Exception
	{
		JSONArray tabs = DashboardUtil.getTabListJSON( DashboardUtil.getSharedTabJson( context, dashboard,
				new DashboardTab( context.getLocale( ), context.getReportService( ), design ) ), context, dashboard );
		// Shape: GetDashboardUpdatedObjectsResponse/Update/UpdateData, with Target "SharedTabs"
		// and Data/SharedTabs holding the JSON text.
		Element root = root( );
		child( update( root, "SharedTabs" ), "SharedTabs" ).setTextContent( tabs.toString( ) ); //$NON-NLS-1$ //$NON-NLS-2$
		return root;
	}

	/** The client settings (DashboardUtil.addInfo) as Setting elements with Name and Value. */
	private static Element clientSettings( IDashboardContext context ) throws ParserConfigurationException
	{
		Data data = DashboardUtil.addInfo( context, new Data( ), context.getUserInfoBean( ), false, null,
				context.getReportDesignName( ) );
		Element root = root( );
		Element update = update( root, "ClientSettings" ); //$NON-NLS-1$
		for ( ParameterDefinition definition : data.getParameterDefinitions( ).getParameterDefinition( ) )
		{
			// Null definitions are skipped. Each other definition becomes a Setting with its name
			// and its default value.
			if ( definition != null )
			{
				Element setting = child( update, "Setting" ); //$NON-NLS-1$
				child( setting, "Name" ).setTextContent( definition.getName( ) ); //$NON-NLS-1$
				child( setting, "Value" ).setTextContent( definition.getDefaultValue( ) ); //$NON-NLS-1$
			}
		}
		return root;
	}

	private static void save( IDashboardContext context, ReportDesignHandle design )
			throws IOException, DashboardExecutionException
	{
		// The whole design is serialized and written over the file it came from
		// (getReportDesignName). Any adapter error becomes error 24041 with the adapter's message.
		ByteArrayOutputStream out = new ByteArrayOutputStream( );
		design.serialize( out );
		AcRequestHandlerBean handler = new AcRequestHandlerBean( );
		handler.setRequest( context.getRequest( ) );
		SaveFileAdapter adapter = new SaveFileAdapter( );
		adapter.setParameterHandler( handler );
		adapter.setContentData( out.toByteArray( ) );
		adapter.setFilePath( context.getReportDesignName( ) );
		adapter.setReplaceExistingFile( true );
		adapter.execute( );
		if ( adapter.getErrorObj( ) != null )
		{
			throw new DashboardExecutionException( 24041, context.getLocale( ), new Object[]{
				adapter.getErrorObj( ).getMessage( )
			} );
		}
	}

	private static Element response( String json ) throws ParserConfigurationException
	{
		Element root = root( );
		child( update( root, "Dashboard" ), "Dashboard" ).setTextContent( json ); //$NON-NLS-1$ //$NON-NLS-2$
		return root;
	}

	private static Element root( ) throws ParserConfigurationException
	{
		// Each answer gets a new document. child creates elements through the owner document, so
		// they all belong to it.
		Document doc = DocumentBuilderFactory.newInstance( ).newDocumentBuilder( ).newDocument( );
		return doc.createElementNS( NS, "GetDashboardUpdatedObjectsResponse" ); //$NON-NLS-1$
	}

	/** Appends Update/UpdateData with the target; answers its Data element. */
	private static Element update( Element root, String target )
	{
		// update(root, "Dashboard") gives root/Update/UpdateData with Target "Dashboard" and an
		// empty Data, and returns that Data.
		Element update = child( child( root, "Update" ), "UpdateData" ); //$NON-NLS-1$ //$NON-NLS-2$
		child( update, "Target" ).setTextContent( target ); //$NON-NLS-1$
		return child( update, "Data" ); //$NON-NLS-1$
	}

	private static Element child( org.w3c.dom.Node parent, String name )
	{
		// The parent must belong to a document. Elements made by root and child always do.
		return (Element) parent.appendChild( parent.getOwnerDocument( ).createElementNS( NS, name ) );
	}

	private static String text( Element parent, String name )
	{
		// Returns the first matching descendant at any depth and in any namespace, with its text
		// trimmed, or null when there is none.
		NodeList nodes = parent.getElementsByTagNameNS( "*", name ); //$NON-NLS-1$
		return nodes.getLength( ) == 0 ? null : nodes.item( 0 ).getTextContent( ).trim( );
	}

	/** The value of the operation's Oprand with the name, or null. */
	private static String oprand( Element body, String name )
	{
		// The first Oprand with the name wins and later duplicates are ignored. Names compare
		// case-sensitively, and name must not be null.
		NodeList oprands = body.getElementsByTagNameNS( "*", "Oprand" ); //$NON-NLS-1$ //$NON-NLS-2$
		for ( int i = 0; i < oprands.getLength( ); i++ )
		{
			if ( name.equals( text( (Element) oprands.item( i ), "Name" ) ) ) //$NON-NLS-1$
			{
				return text( (Element) oprands.item( i ), "Value" ); //$NON-NLS-1$
			}
		}
		return null;
	}
}
