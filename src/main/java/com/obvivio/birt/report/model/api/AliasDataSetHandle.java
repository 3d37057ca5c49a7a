package com.obvivio.birt.report.model.api;

import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.ModuleHandle;

/**
 * A data set of a linked data model under an alias: the origin data set of the design it stands
 * for.
 */
public class AliasDataSetHandle
{
	private final ModuleHandle module;
	private final String name;
	private final String origin;

	AliasDataSetHandle( ModuleHandle module, String name, String origin )
	{
		this.module = module;
		this.name = name;
		this.origin = origin;
	}

	public String getName( )
	{
		return name;
	}

	public DataSetHandle getOriginDataSet( )
	{
		// Looked up by the origin's name on each call; a name the module lacks gives null.
		return module.findDataSet( origin );
	}
}
