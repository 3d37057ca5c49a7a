package com.obvivio.birt.report.engine.api;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IFilterDefinition;
import org.eclipse.birt.data.engine.api.querydefn.QueryDefinition;

/**
 * Builds a data engine query over a data set of a design.
 */
public interface IQueryBuilder
{
	QueryDefinition build( ) throws BirtException;

	/**
	 * Replaces any earlier filters; they are added on every build.
	 */
	void setFilters( IFilterDefinition[] filters );
}
