package com.obvivio.iv.utility;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.iv.context.IIVContext;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.schemas.Oprand;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;

/**
 * Reads the viewer's request parameters, the operands of its SOAP operations and the settings of
 * web.xml.
 */
public class IVParameterAccessor
{
	/** The request parameter, or null when it is missing or empty. */
	public static String getParameter( HttpServletRequest request, String name )
	{
		String value = request.getParameter( name );
		// An empty value is treated as missing, so callers check only for null.
		return value == null || value.length( ) == 0 ? null : value;
	}

	public static String[] getParameterValues( HttpServletRequest request, String name )
	{
		// Unlike getParameter, empty values are kept; the result is null when the name is missing.
		return request.getParameterValues( name );
	}

	public static boolean getParameterAsBoolean( HttpServletRequest request, String name )
	{
		// Only "true" in any case gives true; a missing value gives false.
		return "true".equalsIgnoreCase( getParameter( request, name ) ); //$NON-NLS-1$
	}

	/** The request parameter as a number, -1 when it is missing or no number. */
	public static int getParameterAsInt( HttpServletRequest request, String name )
	{
		try
		{
			// A missing value reaches parseInt as null and throws NumberFormatException, so it
			// also gives -1. A real -1 cannot be told apart from a missing one.
			return Integer.parseInt( getParameter( request, name ) );
		}
		catch ( NumberFormatException e )
		{
			return -1;
		}
	}

	/** The context parameter of web.xml, or null. */
	public static String getParameterFromWebXml( HttpServletRequest request, String name )
	{
		// getSession() creates a session when the request has none.
		return request.getSession( ).getServletContext( ).getInitParameter( name );
	}

	public static int getParameterFromWebXMLAsInt( HttpServletRequest request, String name, int defaultValue )
	{
		try
		{
			// A missing or non-numeric setting gives the default.
			return Integer.parseInt( getParameterFromWebXml( request, name ) );
		}
		catch ( NumberFormatException e )
		{
			return defaultValue;
		}
	}

	/** The value of the operation's operand with the name, or null. */
	public static String getSoapOperand( Oprand[] operands, String name )
	{
		// Names match exactly. With duplicate operands the first one wins. The name must not be
		// null.
		for ( Oprand operand : operands == null ? new Oprand[0] : operands )
		{
			if ( name.equals( operand.getName( ) ) )
			{
				return operand.getValue( );
			}
		}
		return null;
	}

	public static boolean getSoapOperandAsBoolean( Oprand[] operands, String name )
	{
		return "true".equalsIgnoreCase( getSoapOperand( operands, name ) ); //$NON-NLS-1$
	}

	/** The portal's bean of the request's user, or null when the user has no portal session. */
	public static UserInfoBean getUserInfoBean( HttpServletRequest request )
	{
		AcRequestHandlerBean handler = new AcRequestHandlerBean( );
		handler.setRequest( request );
		return handler.findBestMatchUserInfoBean( );
	}

	public static String htmlEncode( String text )
	{
		return StaticFuncs.htmlEncode( text );
	}

	/** The result set to export (__resultsetname). */
	public static String getResultSetName( HttpServletRequest request )
	{
		return getParameter( request, "__resultsetname" ); //$NON-NLS-1$
	}

	/** Whether the result set to export comes from a cube (__iscube). */
	public static boolean getResultSetSource( HttpServletRequest request )
	{
		return getParameterAsBoolean( request, "__iscube" ); //$NON-NLS-1$
	}

	/**
	 * The columns to export: __selectedcolumns, a JSON array of {"name": ..., "dataType": ...}
	 * maps; empty (all columns) when missing.
	 */
	public static Collection getSelectedColumns( HttpServletRequest request )
	{
		String columns = getParameter( request, "__selectedcolumns" ); //$NON-NLS-1$
		// The JSON text is not checked here; an empty collection means every column.
		return columns == null ? new ArrayList( ) : JSONArray.fromObject( columns );
	}

	/** The separator of the export format (__format): psv '|', ssv ';', tsv tab, else ','. */
	public static char getSep( HttpServletRequest request )
	{
		String format = getParameter( request, "__format" ); //$NON-NLS-1$
		// The format is matched ignoring case; a missing or unknown format gives a comma.
		return "psv".equalsIgnoreCase( format ) ? '|' : "ssv".equalsIgnoreCase( format ) ? ';' //$NON-NLS-1$ //$NON-NLS-2$
				: "tsv".equalsIgnoreCase( format ) ? '\t' : ','; //$NON-NLS-1$
	}

	/** How the export is offered: "inline" when __asattachment is false, else "attachment". */
	public static String getOpenType( HttpServletRequest request )
	{
		// Only "false" gives inline; a missing or any other value gives attachment.
		return "false".equalsIgnoreCase( getParameter( request, "__asattachment" ) ) ? "inline" : "attachment"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/** The name for an export: __exportfilename, else the design's or the document's path. */
	public static String getExportFileName( IIVContext context )
	{
		String name = getParameter( context.getRequest( ), "__exportfilename" ); //$NON-NLS-1$
		// The design name comes before the document name, so a run design is exported under the
		// design's path.
		return name != null ? name : context.getReportDesignName( ) != null ? context.getReportDesignName( )
				: context.getReportDocumentName( );
	}
}
