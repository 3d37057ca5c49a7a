package com.obvivio.mashboard.service;

import com.obvivio.activeportal.idapiadapter.SaveFileAdapter;
import com.obvivio.birt.report.model.api.dashboard.DashboardElementFactory;
import com.obvivio.mashboard.DashboardUtil;
import com.obvivio.mashboard.context.DashboardThreadLocal;
import com.obvivio.mashboard.context.IDashboardContext;
import com.obvivio.mashboard.exception.DashboardExecutionException;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The dashboard's SOAP service (Axis message service): GetDashboardUpdatedObjects runs its
 * Operation on the dashboard of the request (__design) and answers the dashboard as JSON.
 * Operators: GetDashboard; AddTab (Oprand "design": a design, shown as a gadget tab); ImportTabs
 * (Oprand "dashboard": the dashboard whose tabs are shared, "index": where they go);
 * AddMyDocumentTab. A changed dashboard is saved back to the repository.
 */
public class DashboardService
{
	private static final String NS = "http://schemas.eclipse.org/birt"; //$NON-NLS-1$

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
		String operator = text( bodies[0], "Operator" ); //$NON-NLS-1$
		boolean changed = true;
		if ( "AddTab".equals( operator ) ) //$NON-NLS-1$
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
		else
		{
			changed = false;
		}
		DashboardUtil.BooleanValue designChanged = new DashboardUtil.BooleanValue( changed );
		String json = DashboardUtil.getDashboard( new DashboardElementFactory( design ).getDashboard( ),
				context, null, designChanged, false ).toString( );
		if ( designChanged.getValue( ) )
		{
			save( context, design );
		}
		return new Element[]{response( json )};
	}

	private static void save( IDashboardContext context, ReportDesignHandle design )
			throws IOException, DashboardExecutionException
	{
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
		Document doc = DocumentBuilderFactory.newInstance( ).newDocumentBuilder( ).newDocument( );
		Element root = doc.createElementNS( NS, "GetDashboardUpdatedObjectsResponse" ); //$NON-NLS-1$
		Element update = child( child( root, "Update" ), "UpdateData" ); //$NON-NLS-1$ //$NON-NLS-2$
		child( update, "Target" ).setTextContent( "Dashboard" ); //$NON-NLS-1$ //$NON-NLS-2$
		child( child( update, "Data" ), "Dashboard" ).setTextContent( json ); //$NON-NLS-1$ //$NON-NLS-2$
		return root;
	}

	private static Element child( org.w3c.dom.Node parent, String name )
	{
		return (Element) parent.appendChild( parent.getOwnerDocument( ).createElementNS( NS, name ) );
	}

	private static String text( Element parent, String name )
	{
		NodeList nodes = parent.getElementsByTagNameNS( "*", name ); //$NON-NLS-1$
		return nodes.getLength( ) == 0 ? null : nodes.item( 0 ).getTextContent( ).trim( );
	}

	/** The value of the operation's Oprand with the name, or null. */
	private static String oprand( Element body, String name )
	{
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
