/*
 * Runs a popup editor for table-valued parameters using two session beans under fixed keys. A
 * TableParameterListBean holds the definitions and saved rows of each table for one executable id,
 * and a CurrentTableBean holds a working copy of one table being edited. On a repeat request with
 * a working copy, execute handles the save, discard, deleteAll and deleteRow commands. Otherwise
 * it reloads the definitions when needed, selects the named table into the working copy with
 * selectTable, and fills the form from it with populateForm. Errors go into the "__ERROR__MESSAGE"
 * request attribute and the request forwards to "close".
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.CurrentTableBean;
import com.obvivio.activeportal.beans.TableParameterListBean;
import com.obvivio.activeportal.forms.TableParamListActionForm;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.ArrayOfFieldDefinition;
import com.obvivio.schemas.ArrayOfRecord;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.DataType;
import com.obvivio.schemas.FieldDefinition;
import com.obvivio.schemas.FieldDefinitionFieldControlType;
import com.obvivio.schemas.FieldValue;
import com.obvivio.schemas.ParameterDefinition;
import com.obvivio.schemas.ParameterDefinitionControlType;
import com.obvivio.schemas.Record;
import com.obvivio.schemas.ScalarDataType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action to perform Table parameter edit 
 *
 */

public class TableParamEditorAction extends AcBaseAction
{
	/**
	 * Request attribute holding a script snippet for the page to emit.
	 */
	public static final String JAVASCRIPT_KEY		= "javaScriptCommands";
	
    public ActionForward execute (ActionMapping mapping,
                                  ActionForm form,
                                  HttpServletRequest request,
                                  HttpServletResponse response)
    {
    	StringBuffer buffer;
        TableParamListActionForm tableParamListActionForm;
        String forwardstr;

        tableParamListActionForm = (TableParamListActionForm)form;
        AcRequestHandlerBean arh = new AcRequestHandlerBean();
        arh.setRequest( request );
        // Invoke the common actions
        if ((forwardstr = commonActionOperations(arh,response)) != null)
        {
        	// When the common operations return a forward, that forward is not used. Instead the
        	// script reloads the opener window if it is still open, and the popup goes to "close".
        	buffer = new StringBuffer();
        	
        	buffer.append("<Script language=\"JavaScript\">");
        	buffer.append("if(!window.opener.closed){");
        	buffer.append("window.opener.location.reload();");
        	buffer.append("}</Script>");
        	
    		request.setAttribute(JAVASCRIPT_KEY,
    							 buffer.toString());        	
    		arh.release();
            return mapping.findForward("close");
        }
        
        // flag marks that the table definitions must be loaded. It is set when the list bean is
        // created in this request and, further down, when the request names a different executable
        // id.
        boolean flag = false;
        TableParameterListBean mainParamBean = (TableParameterListBean) request.getSession().
        															getAttribute("com.obvivio.beans.parameters.table.list");
        
        if (mainParamBean == null )
        {
        	mainParamBean = new TableParameterListBean();
        	request.getSession().setAttribute("com.obvivio.beans.parameters.table.list", mainParamBean);
        	flag = true;
        }
        
        if (tableParamListActionForm.isPostback() == false )
        {
        	tableParamListActionForm.setPostback(true);
        }
       
        CurrentTableBean currentTableBean = (CurrentTableBean)request.getSession().
        								getAttribute("com.obvivio.beans.parameters.table.currentTable");

        // Editing commands apply only when the list bean existed before this request and a working
        // copy is in the session; a fresh session skips straight to the initial load.
        if (flag == false && currentTableBean != null)
        {
			// The script sends the popup to tableList.do for the same table and executable id, so
			// after a row deletion the list page redraws. Using location.replace keeps the
			// redirect out of the browser history.
			StringBuffer tableListURL = new StringBuffer();
			
			tableListURL.append(request.getContextPath());
	    	tableListURL.append("/tableList.do");
	    	tableListURL.append("?parameterName=").append(encodeParameter(currentTableBean.getName()));
	    	tableListURL.append("&Id=").append(encodeParameter(currentTableBean.getExecutableId()));
	    	
        	String forwardCommand = "<Script>window.location.replace(\"" +
        							response.encodeURL(tableListURL.toString()) + 
        							"\");</Script>" ;
        	
            // The commands are tested in this order: save, discard, deleteAll, deleteRow. Only the
            // first one present is handled.
            if ( arh.getParameter("save") != null )
            {
            	// Save copies the working rows into the list bean's row list for this table, then
            	// empties the working copy.
            	saveCurrentTable(currentTableBean, mainParamBean);
            	currentTableBean.clear();
            	
            	arh.release();
            	return mapping.findForward("close");
            	
            }
            
            else if ( arh.getBooleanParameter("discard"))
            {
            	// Discard leaves the list bean's saved rows as they were and clears the working
            	// copy and the form.
            	currentTableBean.clear();
            	tableParamListActionForm.reset(mapping, request);
            	arh.release();
            	return mapping.findForward("close");
            }
            
            else if ( arh.getBooleanParameter("deleteAll"))
            {
            	currentTableBean.deleteAllRows();
            	
            	// The result of selectTable is not checked here; populateForm then refills the
            	// form from the working copy.
            	selectTable(
            				currentTableBean.getName(), 
            				request, 
            				mainParamBean);
            	
            	MessageItem errorObj;
            	
            	if ( (errorObj = populateForm(tableParamListActionForm, request)) != null)
            	{
            		request.setAttribute(
            				"__ERROR__MESSAGE", 
            				errorObj);
            		arh.release();
            		return mapping.findForward("close");
            	}
            	
            	request.setAttribute("javaScriptCommands", forwardCommand );
            	
            	arh.release();
            	return mapping.findForward("tableParamList");
            }
            
            else if ( arh.getParameter("deleteRow") != null )
            {
            	try
            	{
	            	// The row index arrives as text. A non-numeric value or a failed delete is
	            	// caught below, its stack trace is printed, and execution falls through to the
	            	// load path after this block.
	            	int i = Integer.parseInt(arh.getParameter("deleteRow"));
	            	currentTableBean.deleteRow(i);
	            	MessageItem errorObj;
	            	
	            	if ( (errorObj = populateForm(tableParamListActionForm, request)) != null)
	            	{
	            		arh.release();
	            		request.setAttribute(
            					"__ERROR__MESSAGE", 
            					errorObj);
            			return mapping.findForward("close");
	            	}
	            	
	            	request.setAttribute("javaScriptCommands", forwardCommand );
	            	
	            	arh.release();	
	            	return mapping.findForward("tableParamList");
            	}
            	catch ( Exception e )
            	{
            		arh.release();
            		e.printStackTrace();
            	}
            }

        }
        
        MessageItem errorObj = null;
        String tableName;
        String id;
        
        // "parameterName" is required; without it the request ends at "close" with a
        // required-parameter error.
        id = arh.getParameter("parameterName");
        
        if(id == null){
	        errorObj = new MessageItem();
			errorObj.setKey("parameters.tables.error.required.parameter");
        }       
        if ( errorObj != null )
        {
        	request.setAttribute("__ERROR__MESSAGE", errorObj);
        	arh.release();
        	return mapping.findForward("close");
        }
        // The executable id is read from "id", with "name" as the fallback.
        id = arh.getParameter("id");
		if(id == null)	
			id = arh.getParameter("name");	
        tableName = arh.getParameter("parameterName");

        // A different executable id forces the definitions to be loaded again; a null id never
        // does.
        if ( id != null && !id.equals(mainParamBean.getExecutableId()))
        {
        	flag = true;
        }
        
    	if ( flag == true )
    	{
    		loadTableDefinitions(id, mainParamBean);
    	}
           
    	// selectTable puts the named table into the working copy and populateForm fills the form
    	// from it. A failure in either ends the request at "close" with that error.
    	if ( (errorObj = selectTable(tableName, request, mainParamBean)) != null)
    	{
    		request.setAttribute("__ERROR__MESSAGE", errorObj);
    		arh.release();
    		return mapping.findForward("close");
    	}
    	
    	if ( (errorObj = populateForm(tableParamListActionForm, request)) != null)
    	{
    		request.setAttribute("__ERROR__MESSAGE", errorObj);
    		arh.release();
            return mapping.findForward("close");
    	}
    	
    	arh.release();
    	return mapping.findForward("tableParamList");
        
    }
    
    /**
     * String.valueOf turns a null value into the text "null" instead of failing. UTF-8 is a
     * charset every Java platform must support, so the catch branch is not expected to run.
     */
    private static String encodeParameter(String value)
    {
    	try
    	{
    		return URLEncoder.encode(String.valueOf(value), "UTF-8");
    	}
    	catch (UnsupportedEncodingException e)
    	{
    		throw new IllegalStateException(e);
    	}
    }
    
    /**
     * Replaces the contents of the list bean's row list for the current table with the working
     * rows. The same Record objects are added, not copies. Nothing changes if either bean is null
     * or the list bean has no row list for that name. Returns null in every case.
     */
    private static MessageItem saveCurrentTable(CurrentTableBean currentTableBean, 
    											TableParameterListBean tableParamListBean )
    {
  	
    	if ( currentTableBean == null || tableParamListBean == null )
    	{
    		return null;
    	}
    	
    	ArrayList tmpParamListBeanTableRows;
    	
    	tmpParamListBeanTableRows = tableParamListBean.getRows(currentTableBean.getName());
    	
    	if ( tmpParamListBeanTableRows == null )
    	{
    		return null;
    	}
    	
    	// Clearing in place keeps the same list object inside the list bean while dropping its old
    	// rows.
    	tmpParamListBeanTableRows.clear();
    	ArrayList tmpCurrentTableRows = currentTableBean.getRows();
    	
    	for ( Object o: tmpCurrentTableRows )
    	{
    		tmpParamListBeanTableRows.add(o);
    	}
    	
    	return null;
    }
    
    /**
     * Returns parameterNotFound when the list bean has no definition for the name, and
     * fieldDefinitionsAbsent when the table has no fields. If the working copy already holds this
     * table name for the same executable id, the method returns without touching it, so unsaved
     * edits survive a repeat request.
     */
    private static MessageItem selectTable( String table,
    										HttpServletRequest request, 
											TableParameterListBean tableParamListBean )
	{
	
		ParameterDefinition pd = null;
		HttpSession session;
		
		if ( ( pd = tableParamListBean.getTableDefinition(table) ) != null)
		{
			session = request.getSession();
			CurrentTableBean currentTableBean = (CurrentTableBean) session.getAttribute(
								"com.obvivio.beans.parameters.table.currentTable");
			
			// The working copy is created on first use and stored in the session so later requests
			// find it.
			if ( currentTableBean == null )
			{
				currentTableBean = new CurrentTableBean();
				session.setAttribute("com.obvivio.beans.parameters.table.currentTable", currentTableBean);		
			}
			
			if ( table.equals(currentTableBean.getName()) && 
					tableParamListBean.getExecutableId().equals(currentTableBean.getExecutableId()))
    		{
    			return null;
    		}
			
			// The old working copy is cleared before being refilled for the new table.
			currentTableBean.clear();
			
			currentTableBean.setExecutableId(tableParamListBean.getExecutableId());
			
			FieldDefinition fd[] = tableParamListBean.getFieldDefinitions(table);
			
			if (	fd == null || fd.length == 0)
			{
				MessageItem errorObj = new MessageItem("parameters.table.error.fieldDefinitionsAbsent");
				errorObj.addArgument(table);
				return errorObj;
			}
			
			currentTableBean.setFieldDefinitions(fd);

			ArrayList rows = tableParamListBean.getRows(table);
			ArrayList newRows = new ArrayList(10);
			
			if ( rows != null )
			{
	
				// Each saved row is copied field by field into new Record and FieldValue objects,
				// so edits to the working copy do not reach the list bean until save. Example: a
				// saved row with four values becomes a new Record holding four new FieldValue
				// objects with the same names and values.
				for ( int i = 0; i < rows.size(); i++ )
				{
					Record r = (Record)rows.get(i);
					Record newR = new Record();
					FieldValue fv[] = r.getFieldValue();
					FieldValue newFv[] = new FieldValue[fv.length];		
					
					for (int j = 0; j < fv.length; j++)
					{
						FieldValue f = new FieldValue();
						f.setName(fv[j].getName());
						f.setValue(fv[j].getValue());
						newFv[j] = f;
					}
					
					newR.setFieldValue(newFv);
					newRows.add(newR);
				}
			}
			
			currentTableBean.setRows(newRows);
			currentTableBean.setName(table);
			currentTableBean.setExecutableId(tableParamListBean.getExecutableId());
		}
		else
		{
			MessageItem errorObj = new MessageItem("parameters.table.error.parameterNotFound");
			errorObj.addArgument(table);
			return errorObj;
		}
		return null;
	}
    
    /**
     * Copies the working table into the form: executable id, rows, name, display name, column
     * headings, hidden flags and field definitions. It fails with NoTablePresent when there is no
     * working copy in the session, and with fieldDefinitionsAbsent when the table has no fields.
     */
    private static MessageItem populateForm(TableParamListActionForm actionForm, HttpServletRequest request)
    {
    	
    	HttpSession session;
    	session = request.getSession();
		CurrentTableBean currentTableBean = (CurrentTableBean) session.
		getAttribute("com.obvivio.beans.parameters.table.currentTable");
    	
    	if ( currentTableBean == null )
    	{
    		MessageItem errorObj = new MessageItem("parameters.tables.error.NoTablePresent");
    		return errorObj;
    	}
    	
    	FieldDefinition[] fd = currentTableBean.getFieldDefinitions();
    	
    	if ( fd == null || fd.length == 0)
    	{
    		MessageItem errorObj = new MessageItem("parameters.table.error.fieldDefinitionsAbsent");
    		errorObj.addArgument(currentTableBean.getName());
    		return errorObj;
    	}
    	
    	
    	actionForm.setExecutableId(currentTableBean.getExecutableId());
    	actionForm.setRows(currentTableBean.getRows());
    	actionForm.setTableName( currentTableBean.getName() );
    	
    	// A null or blank display name falls back to the table's internal name.
    	if ( currentTableBean.getDisplayName() == null || currentTableBean.getDisplayName().trim().length() == 0 )
    	{
    		actionForm.setTableDisplayName(currentTableBean.getName());
    	}
    	else
    	{
    		actionForm.setTableDisplayName(currentTableBean.getDisplayName());
    	}
    	
    	// Builds one heading and one hidden flag per field definition, in the same order. The
    	// display name is preferred over the name, and a null isHidden counts as visible. Example:
    	// "A" with display name "Amount" and hidden TRUE, then "B" with no display name, gives
    	// headings ["Amount","B"] and flags [true,false].
    	ArrayList columnNames = new ArrayList(10);
    	boolean[] flags = new boolean[fd.length];
    	
    	for (int i = 0; i < fd.length; i++)
    	{
    		if ( fd[i].getDisplayName() != null && fd[i].getDisplayName().length() > 0 )
    		{
    			columnNames.add(fd[i].getDisplayName());
    		}
    		else
    		{
    			columnNames.add(fd[i].getName());
    		}
    		
    		flags[i] = false; 
    		
    		if ( fd[i].getIsHidden() != null )
    		{
    			flags[i] = fd[i].getIsHidden().booleanValue();
    		}
    	}
    	
    	actionForm.setColumnNames(columnNames);
    	actionForm.setIsHidden(flags);
    	actionForm.setFieldDefinitions(fd);

    	return null;
    }
    
    // Sets the executable id and adds two generated sample tables to the list bean
    private static MessageItem loadTableDefinitions( String id, TableParameterListBean tableParamListBean )
	{
    	
    	// Stores the id before adding the tables, so the id comparison in execute sees this
    	// executable on later requests.
    	tableParamListBean.setExecutableID(id);
    	
		// Each generated table gets the name "Table0" or "Table1" and four fields named "Field 0"
		// to "Field 3". Field 2 is a date, field 1 is a list control with three choices, and there
		// are two default rows whose values join the field name and row number, such as "Field 3
		// value : 1".
		for (int i = 0; i < 2; i++)
		{
			ParameterDefinition pd = new ParameterDefinition();
			pd.setDataType(DataType.Table);
			pd.setName("Table" + i);
			pd.setDisplayName("This is table " + i);
			
			ArrayOfFieldDefinition fdl = new ArrayOfFieldDefinition();
			FieldDefinition[] fd = new FieldDefinition[4]; // change the 4 for more column
			
			for (int j = 0; j < 4; j++)
			{
				FieldDefinition fdd = new FieldDefinition();
				fdd.setName("Field " + j);
				fdd.setDefaultValue("");
				
				if ( j == 2 )
				{
					fdd.setDataType(ScalarDataType.Date);
				}
				else
				{
					fdd.setDataType(ScalarDataType.String);
				}
				
				if ( j == 1 )
				{
					ArrayOfString aostr = new ArrayOfString();
					String [] selectValue = {"One","Two","Three"};
					aostr.setString(selectValue);
					fdd.setSelectValueList(aostr);
					// The control type is converted through its string value because field and
					// parameter control types are separate types.
					fdd.setFieldControlType(FieldDefinitionFieldControlType.fromValue(ParameterDefinitionControlType.ControlList.getValue()));
				}
				fdd.setDisplayName("Display " + fdd.getName());
				fd[j] = fdd;
			}
			
			fdl.setFieldDefinition(fd);
			pd.setRecordDefinition(fdl);
			
			ArrayOfRecord aor = new ArrayOfRecord();
			Record[] r = new Record[2]; // change 2 for more rows
			
			for (int j = 0; j < 2; j++)
			{
				// add record
				Record rr = new Record();
				FieldValue[] fv = new FieldValue[4];
				
				for( int k = 0; k < 4; k++)
				{
					FieldValue f = new FieldValue();
					f.setName(fd[k].getName());
					f.setValue(fd[k].getName() + " value : " + j);
					fv[k] = f;
				}
				rr.setFieldValue(fv);
				r[j] = rr;
			}
			aor.setRecord(r);
			pd.setDefaultTableValues(aor);
			
			// Each table definition is added to the list bean; the method returns null in every
			// case.
			tableParamListBean.addTable(pd);
		}
		return null;
	}
}
