/*
 * Gathers the include entries of a design and of every library it reaches into one list: the
 * design's own includes first, then each library's, in the order getAllLibraries gives them.
 * Duplicates are kept, so a library included by both the design and a library appears twice.
 */
package com.obvivio.birt.report.model.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.birt.report.model.api.IncludedLibraryHandle;
import org.eclipse.birt.report.model.api.ModuleHandle;
import org.eclipse.birt.report.model.api.elements.structures.IncludedLibrary;

/**
 * The includes of a design followed by those of every library it reaches.
 */
public class FlattenLibraryInfo implements IFlattenLibraryInfo
{
	private final ModuleHandle module;

	public FlattenLibraryInfo( ModuleHandle module )
	{
		this.module = module;
	}

	public List<IncludedLibrary> getFlattenLibraries( )
	{
		List<IncludedLibrary> libraries = new ArrayList<IncludedLibrary>( );
		add( libraries, module );
		for ( Object library : module.getAllLibraries( ) )
		{
			add( libraries, (ModuleHandle) library );
		}
		return libraries;
	}

	private static void add( List<IncludedLibrary> libraries, ModuleHandle module )
	{
		// Entries keep each module's own include order.
		Iterator it = module.includeLibrariesIterator( );
		while ( it.hasNext( ) )
		{
			libraries.add( (IncludedLibrary) ( (IncludedLibraryHandle) it.next( ) ).getStructure( ) );
		}
	}
}
