package com.obvivio.birt.report.model.api;

import java.util.List;

import org.eclipse.birt.report.model.api.elements.structures.IncludedLibrary;

/**
 * The libraries a design draws on, its own includes and those of its libraries, in one list.
 * An own interface: BIRT has none of this name, and its signed package takes no others.
 */
public interface IFlattenLibraryInfo
{
	/**
	 * Returns the own included libraries and those of every included library together, as
	 * included-library structures.
	 */
	List<IncludedLibrary> getFlattenLibraries( );
}
