/*
 * Turns a selector's choice on a dashboard into design-time filters on the data view reportlets of
 * observing gadgets, and reports which gadgets need refreshing. processEvent walks the selector
 * gadget's observers, first those with filter semantics and then those with parameter semantics.
 * Filter observers reach updateElementFilter, which routes by selector kind to a plain, tree or
 * group filter builder. Most builders share createFilter, which wraps the values in a Filter
 * schema object, converts it to a BIRT FilterCondition aimed at the data set, and stores it on the
 * bound element under the column name. clearElementFilter reuses the same routes to remove or
 * replace those filters, and the dispatcher keeps no fields: the dirty marks and filters it
 * changes live on observers and elements.
 */
package com.obvivio.iv.model.impl.dashboard;

import com.obvivio.birt.report.model.api.dashboard.IColumnSettingHandle;
import com.obvivio.iv.datatype.FilterConverter;
import com.obvivio.iv.datatype.JSExpressionUtil;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.model.IIVBoundElement;
import com.obvivio.iv.model.IIVElement;
import com.obvivio.iv.model.IIVFilter;
import com.obvivio.iv.model.dashboard.IIVDataView;
import com.obvivio.iv.model.dashboard.IIVGadget;
import com.obvivio.iv.model.dashboard.IIVGadgetEvent;
import com.obvivio.iv.model.dashboard.IIVSelector;
import com.obvivio.iv.model.data.IIVDataSetColumn;
import com.obvivio.iv.model.impl.IVFilter;
import com.obvivio.schemas.BoundDataColumn;
import com.obvivio.schemas.Filter;
import com.obvivio.schemas.FilterClause;
import com.obvivio.schemas.FilterExpression;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.sf.json.JSONArray;

import org.eclipse.birt.report.model.api.Expression;
import org.eclipse.birt.report.model.api.StructureFactory;
import org.eclipse.birt.report.model.api.elements.structures.FilterCondition;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Processing observed select event.
 * New filter values are passed to observer's contents
 */
public class IVDashboardEventDispatcher
{
    // create filters
    private FilterCondition createFilter(String fieldName, String dataType, String filterOp, String [] filterValues, boolean isCubeData)
    {
        // At least one value is needed, since filterValues[0] is read whenever the array has one
        // element or fewer; every caller checks for a non-empty array first or, on the range path,
        // always supplies two.
        BoundDataColumn boundDataColumn = new BoundDataColumn();
        boundDataColumn.setName(fieldName);
        
        FilterClause clause = new FilterClause();
        clause.setColumnName(boundDataColumn);
        
        // All values go into one JSON array whose text becomes the clause's single operand; for
        // example between with {"10","20","30"} keeps only the first two and gives ["10","20"],
        // while in with {"A","B"} gives ["A","B"].
        JSONArray operands = new JSONArray();
        if (filterValues.length > 1)
        {
            if ("between".equals(filterOp))
            {
                clause.setFilterOp("between");
                operands.add(filterValues[0]);
                operands.add(filterValues[1]);                
            }
            else
            {
                for (int i = 0; i < filterValues.length; i++) 
                {
                    operands.add(filterValues[i]);
                } 
            }
        }
        else
            operands.add(filterValues[0]);
        
        // finish filterClause
        clause.setFilterOp(filterOp);
        // The operator set here holds for every branch, so the between assignment above is
        // repeated with the same value rather than changed.
        clause.setOperand(new String[] {operands.toString()});

        FilterExpression expression = new FilterExpression();
        expression.setClause(clause);

        Filter filter = new Filter();
        filter.setExpression(expression);
        // A null expression for the field yields no condition, and the callers then report that
        // nothing was updated.
        String jsExpression = JSExpressionUtil.dataField2Expression(fieldName, isCubeData);
        if(jsExpression != null)
        {
            return getFilterCondition(filter, jsExpression, dataType, isCubeData);
        }
        
        return null;
    }

    /**
     * Converts the schema filter into a BIRT condition, parsing literals with Locale.US so they
     * are read in one fixed format whatever the default locale, and marks the condition as a data
     * set filter.
     */
    protected FilterCondition getFilterCondition(Filter filter, String jsExpression, String dataType, boolean isCubeData) 
    {
        // A failed conversion gives null, which the callers treat as no update.
        FilterCondition filterCondition = FilterConverter.toFilterCondition(filter,
                jsExpression, dataType, Locale.US, isCubeData);
        if (filterCondition == null)
        {			
            return null;
        }
        filterCondition.setFilterTarget( "DataSet" );
        return filterCondition;
    }
    
    /**
     * process events
     * @param selector
     * @param event
     * @param value
     * @return
     * @throws IVExecutionException 
     */
    public List<IIVGadget> processEvent(IIVSelector selector, String event, Object value) throws IVExecutionException
    {        
        // Gadgets collect in a set so a gadget reached by several observers is refreshed once; the
        // returned list has no defined order.
        Set<IIVGadget> gadgets = new HashSet<IIVGadget>();
        boolean needToUpdateFilters = false;
        Filter filter = null;
        String[] filterValues = null;
        // The event value is either a range Filter or an array of selected strings; a null value
        // leaves both null and reaches the string path, where the plain builder then clears the
        // column filter.
        if(value != null && (value instanceof Filter))
        {
            filter = (Filter)value;
        }
        else
        {
            filterValues = (String[]) value;
        }
        
        // Only a select event is held back by an apply button; for any other event name every
        // observer is processed at once.
        boolean isSelectEvent = "SELECT_EVENT".equals(event);
        //SELECT_EVENT, SEMANTIC_filter
        for(IIVGadgetEvent observer : selector.getGadget().getObserverEvents("SELECT_EVENT", "SEMANTIC_filter"))
        {
            String applyButtonName = observer.getApplyButtonName();
            // Observers tied to a real apply button (any name other than "__none__") are only
            // marked dirty and get no filter update here; all others lose the dirty mark and are
            // updated now.
            if(isSelectEvent && applyButtonName != null && !"__none__".equals(applyButtonName))
            {
                observer.setIsDirty(true);
                continue;
            }
            else
            {
                observer.setIsDirty(false);
                IIVGadget gadget = observer.getGadget();
                if(gadget != null)
                {
                    IIVElement content = gadget.getGadgetContent();
                    if(content != null)
                    {
                        if (content instanceof IIVDataView)
                        {
                            //DataView, should also filter
                            IIVElement reportlet = ((IIVDataView) content).getReportlet();
                            
                            // A range Filter goes straight to the two-literal between builder on
                            // the reportlet, bypassing the tree and group routing that string
                            // values go through.
                            if(filter != null && filterValues == null) //if there is filter, then passing filter
                            {
                                needToUpdateFilters |= updateElementFilter((IIVBoundElement)reportlet, selector, filter, observer.getApplyTo());
                            }
                            else
                                needToUpdateFilters |= updateElementFilter(selector, reportlet, filterValues, observer.getApplyTo());

                            if (needToUpdateFilters)
                                gadgets.add(gadget);
                        } 
                        else if(content instanceof IIVSelector)
                        {
                            //check parameter binding
                            if(!((IIVSelector)content).hasParameterBinding())
                            {
                                // A selector gadget reached by a filter observer is refreshed only
                                // when it has no parameter binding.
                                gadgets.add(gadget);                                    
                            }
                        }
                    }
                }
            }
        }
        
        //SELECT_EVENT, SEMANTIC_parameter
        for(IIVGadgetEvent observer : selector.getGadget().getObserverEvents("SELECT_EVENT", "SEMANTIC_parameter"))
        {
            String applyButtonName = observer.getApplyButtonName();
            if(isSelectEvent && applyButtonName != null && !"__none__".equals(applyButtonName))
            {
                observer.setIsDirty(true);
                continue;
            }
            else
            {
                observer.setIsDirty(false);
                IIVGadget gadget = observer.getGadget();
                if(gadget != null)
                {
                    IIVElement content = gadget.getGadgetContent();          
                    // In the parameter loop any observing selector gadget is refreshed, while a
                    // data view is refreshed only when the source selector is parameter bound or
                    // data mart version based, and only if it has a reportlet.
                    if(content instanceof IIVSelector)
                    {
                        gadgets.add(gadget);
                    }
                    //if datamart is selected, we need to refresh all dataview gadgets
                    else if(content instanceof IIVDataView && (selector.hasParameterBinding() || selector.isDataMartVersionBased()))
                    {
                        IIVElement reportlet = ((IIVDataView) content).getReportlet();
                        if(reportlet != null)
                            gadgets.add(gadget);
                    }
                }
            }

        }
                    
        return new ArrayList<IIVGadget>(gadgets);
    }
    
    private boolean updateElementFilter(IIVBoundElement reportletElement, IIVSelector selector, Filter filter, String applyTo) throws IVExecutionException 
    {
    	// An observer's applyTo column, when set, overrides the selector's own column as the
    	// filter target.
    	String filterColumn = applyTo != null ? applyTo: selector.getColumnName();

    	boolean isCubeData = reportletElement.isCubeBased();
    	// For cube-based elements the type comes from the selector; otherwise it is the type of
    	// the column with that name in the element's data set.
    	String dataType = null;
    	if (isCubeData)
    		dataType = selector.getDataType();
    	else 
    	{
			IIVDataSetColumn column = reportletElement.getDataSet().getColumn(filterColumn);
			dataType = column.getDataType();
		}
    	
    	// Only the first and second operands of the first condition line in the first line list
    	// are read, so the incoming Filter must hold at least that much.
    	String[] filterValues = new String[]{
    			filter.getConditionLineList(0).getConditionLine(0).getFilterOperand(0).getLiteral(),
    			filter.getConditionLineList(0).getConditionLine(0).getFilterOperand(1).getLiteral()};
		
    	// Range filters always build a "between" condition on the first two literals, with
    	// isCubeData taken from the element; the data type above
    	// still comes from the selector for cube elements.
    	FilterCondition filterCondition = createFilter(filterColumn, dataType, "between", filterValues, isCubeData);
        
        if (filterCondition != null)
        {
    	    reportletElement.setDesignTimeFilter(filterCondition, filterColumn);
    	    return true;
        }
        
    	return false;
	}

	/**
     * Update/override element with selection of this selector
     * @param reportletElement
     * @param filterValues
     * @return 
     * @throws IVExecutionException 
     */
    private boolean updateElementFilter(IIVBoundElement reportletElement, IIVSelector selector, String[] filterValues, String applyTo) throws IVExecutionException
    {
    	String filterColumn = applyTo != null ? applyTo: selector.getColumnName();
    	
    	boolean isCubeData = reportletElement.isCubeBased();
    	
        if (filterValues != null && filterValues.length > 0)
        {
        	String filterType = selector.getOperator();
        	// An operator set on the selector is used as is, whatever the number of values; only
        	// when it is missing is one chosen from the count: one value gives eq, several give
        	// between for a slider and in otherwise, so a slider with {"5","9"} filters 5 to 9.
        	if (filterType == null)
        	{
        		filterType = "eq";
        		//for in filter, we treat it as in operator
        		if(filterValues.length > 1)
        		{
        			if(selector.getSelectorType().equals("slider"))
        				filterType = "between";
        			else
        				filterType = "in";
        		}
        	}
        	
    	  //create filter based on multiple values
        	FilterCondition filterCondition = null;
        	// For cube data the selector supplies the type; for table data a column missing from
        	// the data set leaves the condition null, and the method returns false without
        	// touching existing filters.
        	if (isCubeData)
        	{
        		filterCondition = createFilter(filterColumn, selector.getDataType(), filterType, filterValues, true);
        	}
        	else 
        	{
				IIVDataSetColumn column = reportletElement.getDataSet().getColumn(filterColumn);
				if (column != null)
					filterCondition = createFilter(filterColumn, column.getDataType(), filterType, filterValues, false);
			}

            if (filterCondition != null)
            {
    		    reportletElement.setDesignTimeFilter(filterCondition, filterColumn);
    		    return true;
    		}
    		else
    			return false;
        }
        else
        {
        	//need to clean all existing filter values
        	reportletElement.clearDesignTimeFilter(filterColumn);   	
        	// Clearing counts as a change, so processEvent adds the gadget for refresh.
        	return true;
        }
    }
    
    private void setSlicerFilter(IIVBoundElement reportletElement, IIVSelector selector) throws IVExecutionException
    {
    	// Slicer filters are prebuilt on the selector; each condition is added as it is under its
    	// own column name, and entries with no condition are skipped.
    	List<IIVFilter> filters = selector.getSlicer();
    	
    	if (filters != null)
    	{
    		for (IIVFilter ivfilter : filters) 
    		{
    			// The cast requires every slicer entry to be an IVFilter.
    			FilterCondition filterCondition = ((IVFilter) ivfilter).getFilterCondition();
				if(filterCondition != null )
				{
					reportletElement.setDesignTimeFilter(filterCondition, ivfilter.getColumnName(true));
				}
			}
    	}
    }
    
    /**
     * Rebuilds the element's filters from scratch: all design-time filters are removed, then one
     * is-true condition from the tree's expression is added and the slicer filters are put back.
     * It returns true even when the tree yields no expression, and then the element is left with
     * no design-time filters at all.
     */
    private boolean updateTreeSelectorElementFilter(IIVBoundElement reportletElement, IIVSelector selector, String[] filterValues, String applyTo) throws IVExecutionException
    {
    	//reset previous filter
    	reportletElement.clearAllDesignTimeFilters();
    	
    	FilterCondition filterCondition = createTreeSelectorFilterCondition(((IVCheckBoxTreeDataSelector)selector));

        if (filterCondition != null)
        {
    	    reportletElement.setDesignTimeIsTrueFilter(filterCondition);
    	    //apply slicer filters
    	    setSlicerFilter(reportletElement, selector);
        }
    	return true;
	}

	/**
	 * Wraps the tree's JavaScript expression as an is-true condition on the data set and attaches
	 * the selector's custom value to it; a null or empty expression gives null.
	 */
	private FilterCondition createTreeSelectorFilterCondition( IVCheckBoxTreeDataSelector treeSelector) throws IVExecutionException
	{
		String filterExpr = treeSelector.createTreeSelectorFilterExpression();
		if(filterExpr == null || filterExpr.length() == 0)
			return null;

		FilterCondition filterCon = StructureFactory.createFilterCond();
		filterCon.setExpressionProperty("expr", new Expression( filterExpr, "javascript" ));
		filterCon.setOperator( "is-true" );
		filterCon.setFilterTarget( "DataSet" );
		com.obvivio.iv.model.impl.IVFilterCustomValue.set(filterCon, treeSelector.getCustomValue());
		return filterCon;
	}
	
	/**
	 * update the filter setting based on a json structure
	 * @param reportletElement
	 * @param selector
	 * @param valuesString json object mapping column setting keys to columns
	 * @return
	 */
	private boolean updateSlectorGroupElementFilter(IIVBoundElement reportletElement, IIVSelector selector, String[] filterValues, String valuesString)  throws IVExecutionException
	{
		// The flag turns true once any column setting gets a filter or a clear, so the result is
		// false only when nothing was applied.
		boolean flag = false;
		if(valuesString != null)
		{	
			try
			{								
				// Here the values string is the observer's applyTo text read as a JSON object
				// mapping column-setting keys to target column names, e.g.
				// {"region":"REGION_CODE"} filters REGION_CODE with the values stored for the
				// "region" setting; text that is not valid JSON makes the method return false.
				JSONObject jsonObject = new JSONObject(valuesString);										
				Iterator<?> keys = jsonObject.keys();			
				while( keys.hasNext()) 
				{			
					String key = (String)keys.next();				
					String valueString = (String) jsonObject.get(key);								
									
					if(selector instanceof IVGroupDataSelector)
					{
						IVGroupDataSelector dataSelector = (IVGroupDataSelector) selector;
						//get the specific column setting based on mapping
						IColumnSettingHandle columnSetting = dataSelector.getColumnSetting(key);
						if(columnSetting == null)
							continue;
						
						// The values come from the selector's column setting, not from the event's
						// filterValues.
						String[] values = dataSelector.getLocaleNeutralValues(columnSetting);
						
						boolean result = applyFiltertoColumnSetting(reportletElement, columnSetting, dataSelector, values, valueString);
						if(result)
							flag = true;
					}
				}			
			}
			catch(JSONException e)
			{
				return false;
			}
		}
		else
		{
			// Without a mapping, every column setting filters its own value column.
			if(selector instanceof IVGroupDataSelector)
			{
				IVGroupDataSelector dataSelector = (IVGroupDataSelector)selector;
				List<IColumnSettingHandle> settings = dataSelector.getAllColumnSettings();
				if(settings != null && settings.size() > 0)
				{
					for(int i = 0; i< settings.size(); i++)
					{
						IColumnSettingHandle columnSetting = settings.get(i);
						String[] values = dataSelector.getLocaleNeutralValues(columnSetting);
						
						boolean result = applyFiltertoColumnSetting(reportletElement, columnSetting, dataSelector, values, columnSetting.getValueColumn());
						if(result)
							flag = true;
					}
				}
			}
		}
		
		return flag;
	}
	
	/**
	 * to clear the data filter
	 * @param reportletElement
	 * @param selector
	 * @param filterValues
	 * @param valuesString
	 * @return
	 */
	private boolean clearSlectorGroupElementFilter(IIVBoundElement reportletElement, IIVSelector selector, String[] filterValues, String valuesString)  throws IVExecutionException
	{
		boolean flag = false;
		if(valuesString != null)
		{	
			try
			{								
				JSONObject jsonObject = new JSONObject(valuesString);										
				Iterator<?> keys = jsonObject.keys();			
				while( keys.hasNext()) 
				{			
					String key = (String)keys.next();				
					String valueString = (String) jsonObject.get(key);								
									
					if(selector instanceof IVGroupDataSelector)
					{
						IVGroupDataSelector dataSelector = (IVGroupDataSelector) selector;
						//get the specific column setting based on mapping
						IColumnSettingHandle columnSetting = dataSelector.getColumnSetting(key);

						// Unlike the update path, the caller's filterValues are applied to each
						// setting, so null or empty values clear each mapped column, and a mapping
						// that parses returns true whatever each setting returns.
						applyFiltertoColumnSetting(reportletElement, columnSetting, dataSelector, filterValues, valueString);
					}
				}			
				return true;
			}
			catch(JSONException e)
			{
				return false;
			}
		}
		else
		{
			if(selector instanceof IVGroupDataSelector)
			{
				IVGroupDataSelector dataSelector = (IVGroupDataSelector)selector;
				List<IColumnSettingHandle> settings = dataSelector.getAllColumnSettings();
				if(settings != null && settings.size() > 0)
				{
					for(int i = 0; i< settings.size(); i++)
					{
						IColumnSettingHandle columnSetting = settings.get(i);
						applyFiltertoColumnSetting(reportletElement, columnSetting, dataSelector, filterValues, columnSetting.getValueColumn());
						// Without a mapping the result is true as soon as one column setting
						// exists.
						flag = true;
					}
				}
			}
		}
		
		return flag;
	}
	
	/**
	 * Replaces any filter already on the category column by clearing it before the new condition
	 * is set. Null or empty values only clear it and return true, while a table column missing
	 * from the data set gives false and leaves existing filters in place.
	 */
	private boolean applyFiltertoColumnSetting( 
						IIVBoundElement reportletElement, 
						IColumnSettingHandle columnSetting, 
						IVGroupDataSelector dataSelector, 
						String[] filterValues,
						String category)
		throws IVExecutionException
	{
		//get the data type based on the specific column setting; group filters always use the in operator
		
		String filterType = "in";    
		String filterColumn = category;
		boolean isCubeData = reportletElement.isCubeBased();
		if (filterValues != null && filterValues.length > 0) 
		{
			FilterCondition filterCondition = null;
			if (isCubeData) 
			{
				filterCondition = createFilter(filterColumn, dataSelector.getDataType(columnSetting), filterType, filterValues, true);
			} 
			else 
			{
				IIVDataSetColumn column = reportletElement.getDataSet().getColumn(filterColumn);
				if (column != null)
					filterCondition = createFilter(filterColumn, column.getDataType(), filterType, filterValues, false);
			}

			if (filterCondition != null) 
			{
				//clear the existing filter for this specific category first and then populate the filter condition
				reportletElement.clearDesignTimeFilter(filterColumn);
				reportletElement.setDesignTimeFilter(filterCondition, filterColumn);
				return true;
			} 
			else
				return false;
		} 
		else 
		{
			// need to clean all existing filter values
			reportletElement.clearDesignTimeFilter(filterColumn);
			return true;
		}
	}
    
    /**
     * update data source element with filters
     * @param selector
     * @param element
     * @param filterValues
     * @return
     * @throws IVExecutionException 
     */
    public boolean updateElementFilter(IIVSelector selector, IIVElement element, String[] filterValues, String applyTo) throws IVExecutionException
    {
        // Only bound elements carry design-time filters; any other element returns false. Tree
        // selectors are checked before group selectors, so a selector that is both takes the tree
        // route, and for group selectors applyTo is passed on as the JSON column mapping rather
        // than as a column name.
        if (element instanceof IIVBoundElement)
        {
        	if(selector.isTreeSelector())
        		return updateTreeSelectorElementFilter((IIVBoundElement)element, selector, filterValues, applyTo) ;
        	else if(selector.isGroupSelector())
        		return updateSlectorGroupElementFilter((IIVBoundElement)element, selector, filterValues, applyTo);
        	else
        		return updateElementFilter((IIVBoundElement)element, selector, filterValues, applyTo);
        }
        else 
        {
        	return false;
        }
    }
    
    public boolean clearElementFilter(IIVSelector selector, IIVElement element, String[] filterValues, String applyTo) throws IVExecutionException
    {
        // Group selectors take the clear path; all others, tree selectors included, go to the
        // plain builder, which with null or empty values removes the filter on the target column.
        if (element instanceof IIVBoundElement)
        {
        	if(selector.isGroupSelector())
        	{
        		return clearSlectorGroupElementFilter((IIVBoundElement)element, selector, filterValues, applyTo);
        	}
        	else
        		return updateElementFilter((IIVBoundElement)element, selector, filterValues, applyTo);
    	}	
        else 
        {
        	return false;
        }
    }
}
