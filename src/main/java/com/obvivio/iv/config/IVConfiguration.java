package com.obvivio.iv.config;

import com.obvivio.iv.config.schema.CalculationDialog;
import com.obvivio.iv.config.schema.SchemaElements;
import com.obvivio.iv.config.schema.UIConfig;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * The viewer's configuration file (/WEB-INF/iv_config.xml): the running mode, the user interface
 * settings, the features each role may use in each layout (0 report, 1 dashboard, 2 maximized
 * gadget), and the functions of the calculation dialog. Read once per web application.
 */
public class IVConfiguration
{
	private static final Logger logger = Logger.getLogger( IVConfiguration.class.getName( ) );

	public static final String CONFIG_FILE = "/WEB-INF/iv_config.xml"; //$NON-NLS-1$

	private final Element root;

	private IVConfiguration( Element root )
	{
		this.root = root;
	}

	/** The configuration of the request's web application, null when its file is unreadable. */
	public static IVConfiguration getInstance( HttpServletRequest request )
	{
		ServletContext application = request.getSession( ).getServletContext( );
		// Locking on the servlet context makes concurrent first requests parse the file only once
		// per web application.
		synchronized ( application )
		{
			IVConfiguration config = (IVConfiguration) application.getAttribute( CONFIG_FILE );
			if ( config == null )
			{
				// When the file is missing, the stream is null and parsing it throws; the catch
				// below handles that.
				InputStream in = application.getResourceAsStream( CONFIG_FILE );
				try
				{
					config = new IVConfiguration( DocumentBuilderFactory.newInstance( )
							.newDocumentBuilder( ).parse( in ).getDocumentElement( ) );
					application.setAttribute( CONFIG_FILE, config );
				}
				catch ( Exception e )
				{
					// Nothing is cached on failure, so every later request reads the file again,
					// logs again and gets null.
					logger.log( Level.SEVERE, "Cannot read " + CONFIG_FILE, e ); //$NON-NLS-1$
				}
			}
			return config;
		}
	}

	private Element child( String name )
	{
		List<Element> found = SchemaElements.list( root, name, Element.class );
		// Only the first child with the name counts. The result is null when there is none.
		return found.isEmpty( ) ? null : found.get( 0 );
	}

	public String getRunningMode( )
	{
		// A missing attribute gives an empty string, never null.
		return root.getAttribute( "runningMode" ); //$NON-NLS-1$
	}

	public UIConfig getUIConfig( )
	{
		List<UIConfig> found = SchemaElements.list( root, "UIConfig", UIConfig.class ); //$NON-NLS-1$
		return found.isEmpty( ) ? null : found.get( 0 );
	}

	public CalculationDialog getCalculationDialogConfiguration( )
	{
		List<CalculationDialog> found = SchemaElements.list( root, "CalculationDialog", CalculationDialog.class ); //$NON-NLS-1$
		return found.isEmpty( ) ? null : found.get( 0 );
	}

	/**
	 * Whether one of the roles may use the feature in the layout: a Feature element names it, the
	 * layout is among its layouts, and its roles hold "All" or one of the roles.
	 */
	public boolean allow( String[] roleNames, int layoutMode, String featureName )
	{
		Element features = child( "Features" ); //$NON-NLS-1$
		if ( features == null )
		{
			return false;
		}
		// Several Feature elements may name the same feature; any one that matches is enough to
		// grant it.
		for ( Element feature : SchemaElements.list( features, "Feature", Element.class ) ) //$NON-NLS-1$
		{
			// Feature names are compared ignoring case. Layouts are split on commas with any
			// surrounding spaces, so "0, 2" matches layouts 0 and 2 but not 1.
			if ( !featureName.equalsIgnoreCase( feature.getAttribute( "name" ) ) //$NON-NLS-1$
					|| !Arrays.asList( feature.getAttribute( "layouts" ).split( "\\s*,\\s*" ) ) //$NON-NLS-1$ //$NON-NLS-2$
							.contains( String.valueOf( layoutMode ) ) )
			{
				continue;
			}
			List<String> roles = Arrays.asList( feature.getAttribute( "roles" ).split( "\\s*,\\s*" ) ); //$NON-NLS-1$ //$NON-NLS-2$
			// "All" and the role names are compared with their case as written.
			if ( roles.contains( "All" ) ) //$NON-NLS-1$
			{
				return true;
			}
			// Null roles count as no roles, so only a feature open to "All" can then be granted.
			for ( String role : roleNames == null ? new String[0] : roleNames )
			{
				if ( roles.contains( role ) )
				{
					return true;
				}
			}
		}
		return false;
	}
}
