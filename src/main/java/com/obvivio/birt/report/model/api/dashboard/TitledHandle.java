/*
 * Holds what tabs and gadgets share: title, header and footer HTML with their visibility flags,
 * background settings and automatic refresh, all read from element properties. The refresh value
 * is parsed on every call into a time-interval handle. Its measure and unit come from the stored
 * string, not from the empty structure the handle is built on.
 */
package com.obvivio.birt.report.model.api.dashboard;

import org.eclipse.birt.report.model.api.TimeIntervalHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.api.elements.structures.TimeInterval;
import org.eclipse.birt.report.model.core.Module;
import org.eclipse.birt.report.model.core.StructureContext;
import org.eclipse.birt.report.model.elements.FreeForm;
import org.eclipse.birt.report.model.metadata.ElementPropertyDefn;

/**
 * What tabs and gadgets share: a title and an automatic refresh, kept as "5minute" in the user
 * property "autoRefresh".
 */
abstract class TitledHandle extends DashboardElementHandle
{
	TitledHandle( Module module, FreeForm element )
	{
		super( module, element );
	}

	public TimeIntervalHandle getAutoRefresh( )
	{
		final String value = getStringProperty( "autoRefresh" );
		// Only digits followed by lowercase letters qualify, so "5 minute", "Minute5" or an unset
		// property gives null.
		if ( value == null || !value.matches( "\\d+[a-z]+" ) )
		{
			return null;
		}
		// split is the length of the digit part: for "15minute", removing the trailing letters
		// leaves "15", so split is 2, the measure 15 and the unit "minute".
		final int split = value.replaceAll( "[a-z]+$", "" ).length( );
		return new TimeIntervalHandle( this, new StructureContext( getElement( ),
				(ElementPropertyDefn) getPropertyDefn( "autoRefresh" ),
				new TimeInterval( ) ) ) {

			public int getMeasure( )
			{
				// A digit part beyond int range passes the pattern check, but then makes
				// getMeasure throw NumberFormatException.
				return Integer.parseInt( value.substring( 0, split ) );
			}

			public String getUnit( )
			{
				return value.substring( split );
			}
		};
	}

	public String getBackgroundColor( )
	{
		return getStringProperty( "backgroundColor" );
	}

	public String getBackgroundImage( )
	{
		return getStringProperty( "backgroundImage" );
	}

	public String getFooterHTML( )
	{
		return getStringProperty( "footerHTML" );
	}

	public String getHeaderHTML( )
	{
		return getStringProperty( "headerHTML" );
	}

	public String getTitle( )
	{
		return getStringProperty( "title" );
	}

	public void setTitle( String title ) throws SemanticException
	{
		setProperty( "title", title );
	}

	/**
	 * Unset header and footer flags count as shown.
	 */
	public boolean showFooter( )
	{
		return getBoolean( "showFooter", true );
	}

	public boolean showHeader( )
	{
		return getBoolean( "showHeader", true );
	}
}
