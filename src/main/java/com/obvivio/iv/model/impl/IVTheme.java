package com.obvivio.iv.model.impl;

import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.model.IIVDesign;
import com.obvivio.iv.model.IIVTheme;
import com.obvivio.iv.model.table.IIVColumn;
import com.obvivio.iv.model.table.IIVTable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.report.model.api.DesignFileException;
import org.eclipse.birt.report.model.api.LibraryHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ReportItemThemeHandle;
import org.eclipse.birt.report.model.api.SlotHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;

public class IVTheme implements IIVTheme
{	
	private final static String PREDEFINED_THEME_LIBRARY_FILE_NAME = "ThemesReportItems3.rptlibrary"; //$NON-NLS-1$
	private final static String PREDEFINED_THEME_LIBRARY_NAME_SPACE = "ThemesReportItems"; //$NON-NLS-1$
	
	protected ReportDesignHandle designHandle;
	
	public IVTheme( ReportDesignHandle designHandle )
	{
		this.designHandle = designHandle;
	}	
	
	/**
	 * Gets a report item theme(such as a Table theme) for the specified type and name.
	 * 
	 * @param type		The type of the Report Item Theme, could be the Table/List/Chart theme.
	 * @param themeName	Theme name[optional].
	 * 
	 * @return special report item theme for its theme type and theme name.
	 * If themeName is null, then it returns the first item theme found by its type name.
	 */
	public ReportItemThemeHandle getReportItemTheme( String type, String themeName )
	{
		// An empty or null type yields null without looking at any library.
		if ( type == null || "".equalsIgnoreCase( type ) ) //$NON-NLS-1$
		{
			return null;
		}
		
		ReportItemThemeHandle dimensionTheme = null;
		
		List libraryList = designHandle.getLibraries( );
		Iterator it;
		// A break leaves only the inner loop over one library's themes; the outer loop keeps going
		// through the remaining libraries.
		for ( Iterator lit = libraryList.iterator( ); lit != null && lit.hasNext( );  )
		{
			LibraryHandle libraryHandle = (LibraryHandle)lit.next( );
			for ( it = libraryHandle.getThemes( ).iterator( ); it != null && it.hasNext( ); )
			{
				Object obj = it.next( );
				ReportItemThemeHandle theme = null;
				if ( obj instanceof ReportItemThemeHandle )
				{
					theme = (ReportItemThemeHandle) obj;
				}
				
				String thType = null;
				String thName = null;
				
				if ( theme != null )
				{
					thType = theme.getType( );
					thName = theme.getName( );
					if ( type.equalsIgnoreCase( thType ) )
					{
						// The first theme of the matching type is kept as a fallback if no theme
						// name matches.
						if ( dimensionTheme == null )
						{
							dimensionTheme = theme;
							// With no theme name, the first theme of the matching type in each
							// library is taken; since it is never replaced, the first one overall
							// is returned.
							if ( themeName == null )
							{
								// Return the first theme found by a special type.
								break;
							}
						}
					}
					else
					{
						continue;
					}     
					// A name match replaces the fallback; the name is compared case-insensitively.
					if ( ( themeName != null ) && themeName.equalsIgnoreCase( thName ) )
					{
						dimensionTheme = theme;
						break;
					}
					
				}
			}
		}
		return dimensionTheme;
	}
	
	/**
	 * Returns the table theme styles.
	 * 
	 * @return A style map which contains table-header and table-detail font style name.
	 */
	public Map getStyles( ) throws IVExecutionException
	{
		List librarys = designHandle.getLibraries( );
		IIVTable table = null;
		// When the design has no libraries, the predefined theme library is added to the design,
		// so this call changes the design.
		if ( librarys.size( ) > 0 )
		{
			for ( int i = 0; i < librarys.size( ); i++ )
			{
				// The first library that has a Table theme decides the styles.
				table = createDummyTable((LibraryHandle)librarys.get( i ) );
				if ( table != null )
				{
					break;
				}
			}
		}
		else
		{
			try
			{
				designHandle.includeLibrary( PREDEFINED_THEME_LIBRARY_FILE_NAME, 
						PREDEFINED_THEME_LIBRARY_NAME_SPACE );
				LibraryHandle lib = designHandle.findLibrary( PREDEFINED_THEME_LIBRARY_FILE_NAME );
				table = createDummyTable( lib );
			}
			catch ( SemanticException e )
			{
				throw new IVExecutionException( e );
			}
			catch ( DesignFileException e )
			{
				throw new IVExecutionException( e );
			}			
		}
		IIVColumn col = null;
		if ( table != null )
		{
			// The dummy table has a single column, so column 0 is the only one.
			col = table.getColumn( 0 );
		}
		// The returned map is empty when no library has a Table theme.
		Map tableStyles = new HashMap( );
		if ( col != null )
		{
			tableStyles.put( "table-header", col.getHeader( ).getFont( ) ); //$NON-NLS-1$
			// -1 is passed as the argument to getFont.
			tableStyles.put( "table-detail", col.getFont( -1 ) ); //$NON-NLS-1$
		}
		return tableStyles;
	}
	
	/* Create a dummy table if the library has a Table theme */
	private IIVTable createDummyTable( LibraryHandle lib ) throws IVExecutionException
	{
		IIVTable table = null;
		
		SlotHandle libThemes = lib != null ? lib.getThemes( ) : null;
		Iterator themeIter = libThemes != null ? libThemes.iterator( ) : null;
		
		// The design wrapper is created even when the library has no themes.
		IIVDesign design = new IVDesign( designHandle );
		while( themeIter != null && themeIter.hasNext( ) )
		{
			Object obj = themeIter.next( );
			ReportItemThemeHandle theme = null;
			if ( obj instanceof ReportItemThemeHandle )
			{
				theme = (ReportItemThemeHandle) obj;
			}
			String thType = ( theme != null) ? theme.getType( ) : null;
			if( "Table".equalsIgnoreCase( thType ) ) //$NON-NLS-1$
			{
				// Creates a one-column table named "dummyTable" in the design, only so that its
				// themed fonts can be read.
				table = design.createTable( "dummyTable", 1, null ); //$NON-NLS-1$
				break;
			}
		}
		return table;
	}
}
