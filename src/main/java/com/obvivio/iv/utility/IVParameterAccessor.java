package com.obvivio.iv.utility;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.schemas.Oprand;

import javax.servlet.http.HttpServletRequest;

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
		return value == null || value.length( ) == 0 ? null : value;
	}

	public static String[] getParameterValues( HttpServletRequest request, String name )
	{
		return request.getParameterValues( name );
	}

	public static boolean getParameterAsBoolean( HttpServletRequest request, String name )
	{
		return "true".equalsIgnoreCase( getParameter( request, name ) ); //$NON-NLS-1$
	}

	/** The request parameter as a number, -1 when it is missing or no number. */
	public static int getParameterAsInt( HttpServletRequest request, String name )
	{
		try
		{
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
		return request.getSession( ).getServletContext( ).getInitParameter( name );
	}

	public static int getParameterFromWebXMLAsInt( HttpServletRequest request, String name, int defaultValue )
	{
		try
		{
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
}
