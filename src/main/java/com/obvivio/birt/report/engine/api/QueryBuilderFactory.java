/*
 * Hands out builders that turn a design's data set or cube into a data engine query definition.
 * The data set builder keeps only a filter array and binds the result set columns at build time,
 * falling back to cached metadata when the design lists none. The cube builder holds one cube
 * query for its whole life. setSelectColumns adds levels and measures with their bindings at once,
 * while addFilter and addSort only queue conditions, which build moves onto the query in call
 * order. Because that query is shared, repeated setSelectColumns or build calls add to the same
 * definition rather than starting a new one.
 */
package com.obvivio.birt.report.engine.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.birt.core.data.ExpressionUtil;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IBaseExpression;
import org.eclipse.birt.data.engine.api.IFilterDefinition;
import org.eclipse.birt.data.engine.api.IScriptExpression;
import org.eclipse.birt.data.engine.api.querydefn.Binding;
import org.eclipse.birt.data.engine.api.querydefn.QueryDefinition;
import org.eclipse.birt.data.engine.api.querydefn.ScriptExpression;
import org.eclipse.birt.data.engine.olap.api.query.DimensionDefinition;
import org.eclipse.birt.data.engine.olap.api.query.ICubeElementFactory;
import org.eclipse.birt.data.engine.olap.api.query.ICubeQueryDefinition;
import org.eclipse.birt.data.engine.olap.api.query.ICubeSortDefinition;
import org.eclipse.birt.data.engine.olap.api.query.IDimensionDefinition;
import org.eclipse.birt.data.engine.olap.api.query.IEdgeDefinition;
import org.eclipse.birt.data.engine.olap.api.query.IHierarchyDefinition;
import org.eclipse.birt.data.engine.olap.api.query.ILevelDefinition;
import org.eclipse.birt.data.engine.olap.api.query.IMeasureDefinition;
import org.eclipse.birt.data.engine.olap.impl.query.CubeElementFactory;
import org.eclipse.birt.report.data.adapter.api.DataAdapterUtil;
import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.ResultSetColumnHandle;
import org.eclipse.birt.report.model.api.olap.CubeHandle;
import org.eclipse.birt.report.model.api.olap.DimensionHandle;
import org.eclipse.birt.report.model.api.olap.MeasureHandle;

import com.ibm.icu.util.ULocale;

/**
 * Makes query builders for data sets and cubes of a design.
 */
public class QueryBuilderFactory
{
	/**
	 * One shared factory with no state of its own, so the builders it returns share nothing with
	 * each other.
	 */
	private static final QueryBuilderFactory instance = new QueryBuilderFactory( );

	public static QueryBuilderFactory getInstance( )
	{
		return instance;
	}

	/**
	 * The query binds every result set column of the data set under its own name.
	 */
	public IQueryBuilder createQueryBuilder( final DataSetHandle dataSet )
	{
		return new IQueryBuilder( ) {

			// Starts empty so build works without setFilters; setFilters must not be given null,
			// since build loops over whatever array it holds.
			private IFilterDefinition[] filters = new IFilterDefinition[0];

			public void setFilters( IFilterDefinition[] filters )
			{
				this.filters = filters;
			}

			public QueryDefinition build( ) throws BirtException
			{
				QueryDefinition query = new QueryDefinition( );
				query.setDataSetName( dataSet.getQualifiedName( ) );
				Iterator columns = dataSet.resultSetIterator( );
				// The design's own column list wins; cached columns are used only when that list
				// is empty and a cache exists, so a data set with neither gets a query with no
				// bindings.
				if ( !columns.hasNext( ) && dataSet.getCachedMetaDataHandle( ) != null )
				{
					columns = dataSet.getCachedMetaDataHandle( ).getResultSet( ).iterator( );
				}
				while ( columns.hasNext( ) )
				{
					String name = ( (ResultSetColumnHandle) columns.next( ) ).getColumnName( );
					// Each column binds under its own name to its data set row expression, so
					// column "price" becomes binding "price" over the row's "price" value.
					query.addBinding( new Binding( name,
							new ScriptExpression( ExpressionUtil.createJSDataSetRowExpression( name ) ) ) );
				}
				// Filters go on after the bindings, in array order; each build makes a fresh
				// QueryDefinition, so repeated builds do not pile up.
				for ( IFilterDefinition filter : filters )
				{
					query.addFilter( filter );
				}
				return query;
			}
		};
	}

	/**
	 * Selected levels go on the row edge in the order given, each bound under its column name.
	 */
	public ICubeQueryBuilder createCubeQueryBuilder( final CubeHandle cube )
	{
		return new ICubeQueryBuilder( ) {

			private final ICubeElementFactory factory = new CubeElementFactory( );
			// Created once per builder from the cube's qualified name; every select, sort and
			// filter below accumulates on this one query.
			private final ICubeQueryDefinition query = factory.createCubeQuery( cube.getQualifiedName( ) );
			// Sorts and filters wait here in call order until build adds them to the query.
			private final List<Object> conditions = new ArrayList<Object>( );

			// Splits at the first dot into a level on the dimension's default hierarchy, so
			// "Time.Year" gives dimension "Time" and level "Year", and "a.b.c" gives level "b.c".
			// It returns null with no dot, an unknown dimension or no default hierarchy, and
			// callers take null as a measure. The definition is detached and is not the one on the
			// query's edge.
			private ILevelDefinition level( String column )
			{
				int dot = column.indexOf( '.' );
				DimensionHandle dimension = dot < 0 ? null : cube.getDimension( column.substring( 0, dot ) );
				if ( dimension == null || dimension.getDefaultHierarchy( ) == null )
				{
					return null;
				}
				return new DimensionDefinition( dimension.getName( ) ).createHierarchy(
						dimension.getDefaultHierarchy( ).getName( ) ).createLevel( column.substring( dot + 1 ) );
			}

			// Every column gets a binding named after it. Measure bindings that have a roll-up
			// function are collected and, after the loop, aggregated on every level selected in
			// the same call, so column order inside one call does not matter. For
			// ["Region.Country", "Sales"], "Sales" is aggregated on the Country level expression.
			public void setSelectColumns( String[] columns ) throws BirtException
			{
				List<Binding> measures = new ArrayList<Binding>( );
				List<String> levels = new ArrayList<String>( );
				for ( String column : columns )
				{
					ILevelDefinition target = level( column );
					String expression;
					String aggregation = null;
					if ( target == null )
					{
						// the measure aggregates its facts as the cube says; the cells roll up with
						// the function that fits it (counts are summed)
						IMeasureDefinition measure = query.createMeasure( column );
						MeasureHandle model = cube.getMeasure( column );
						// A name with no measure in the cube still gets a measure definition, but
						// its binding has no function and is not aggregated over the levels.
						if ( model != null )
						{
							measure.setAggrFunction( DataAdapterUtil.adaptModelAggregationType( model.getFunction( ) ) );
							aggregation = DataAdapterUtil.getRollUpAggregationName( measure.getAggrFunction( ) );
						}
						expression = ExpressionUtil.createJSMeasureExpression( column );
					}
					else
					{
						// The row edge is created on first use and then reused, also across later
						// calls.
						IEdgeDefinition edge = query.getEdge( ICubeQueryDefinition.ROW_EDGE );
						if ( edge == null )
						{
							edge = query.createEdge( ICubeQueryDefinition.ROW_EDGE );
						}
						String dimension = target.getHierarchy( ).getDimension( ).getName( );
						IHierarchyDefinition hierarchy = null;
						// Levels of one dimension share a single hierarchy on the edge: the first
						// hierarchy of a matching dimension is taken, not one looked up by name.
						for ( IDimensionDefinition existing : edge.getDimensions( ) )
						{
							if ( existing.getName( ).equals( dimension ) )
							{
								hierarchy = existing.getHierarchy( ).get( 0 );
							}
						}
						if ( hierarchy == null )
						{
							hierarchy = edge.createDimension( dimension )
									.createHierarchy( target.getHierarchy( ).getName( ) );
						}
						// Levels are appended in column order, so a later level of the same
						// dimension sits below earlier ones.
						hierarchy.createLevel( target.getName( ) );
						expression = ExpressionUtil.createJSDimensionExpression( dimension,
								target.getName( ) );
						levels.add( expression );
					}
					Binding binding = new Binding( column, new ScriptExpression( expression ) );
					if ( aggregation != null )
					{
						binding.setAggrFunction( aggregation );
						measures.add( binding );
					}
					query.addBinding( binding );
				}
				// a measure's value is that of the row's members of the selected levels
				for ( Binding measure : measures )
				{
					// Only levels from this same call count; levels added by an earlier call are
					// not applied to measures bound now.
					for ( String level : levels )
					{
						measure.addAggregateOn( level );
					}
				}
			}

			public void addFilter( String levelName,
					ILevelDefinition[] axisQualifierLevels,
					Object[] axisQualifierValues, IBaseExpression expression )
			{
				// A null level name gives a null target, so the filter applies to measures; a name
				// level() cannot resolve gives null too. The filter is only queued here.
				conditions.add( factory.creatCubeFilterDefinition( expression,
						levelName == null ? null : level( levelName ),
						axisQualifierLevels,
						axisQualifierValues ) );
			}

			public void addSort( String levelName,
					ILevelDefinition[] axisQualifierLevels,
					Object[] axisQualifierValues, IScriptExpression expression,
					int direction, int strength, ULocale locale )
			{
				// Levels resolve as for filters; strength and locale are set before the sort is
				// queued.
				ICubeSortDefinition sort = factory.createCubeSortDefinition( expression,
						levelName == null ? null : level( levelName ),
						axisQualifierLevels,
						axisQualifierValues,
						direction );
				sort.setSortStrength( strength );
				sort.setSortLocale( locale );
				conditions.add( sort );
			}

			public ICubeQueryDefinition build( )
			{
				// Sorts and filters go onto the query interleaved in the order queued, and
				// anything that is not a sort is a filter. Clearing the queue means a later build
				// adds only newer conditions but returns the same query object, which keeps all
				// earlier ones.
				for ( Object condition : conditions )
				{
					if ( condition instanceof ICubeSortDefinition )
					{
						query.addSort( (ICubeSortDefinition) condition );
					}
					else
					{
						query.addFilter( (IFilterDefinition) condition );
					}
				}
				conditions.clear( );
				return query;
			}
		};
	}
}
