package com.obvivio.birt.report.engine.api;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IBaseExpression;
import org.eclipse.birt.data.engine.api.IScriptExpression;
import org.eclipse.birt.data.engine.olap.api.query.ICubeQueryDefinition;
import org.eclipse.birt.data.engine.olap.api.query.ILevelDefinition;

import com.ibm.icu.util.ULocale;

/**
 * Builds a data engine query over a cube of a design. Columns are "dimension.level" or measure
 * names; a null level name filters or sorts on measures.
 */
public interface ICubeQueryBuilder
{
	/**
	 * A null level name filters on measures; the filter takes effect only when build is called.
	 */
	void addFilter( String levelName, ILevelDefinition[] axisQualifierLevels,
			Object[] axisQualifierValues, IBaseExpression expression );

	void addSort( String levelName, ILevelDefinition[] axisQualifierLevels,
			Object[] axisQualifierValues, IScriptExpression expression,
			int direction, int strength, ULocale locale );

	/**
	 * Adds the filters and sorts gathered so far, in the order they were added.
	 */
	ICubeQueryDefinition build( ) throws BirtException;

	/**
	 * Each column becomes a binding named after it.
	 */
	void setSelectColumns( String[] columns ) throws BirtException;
}
