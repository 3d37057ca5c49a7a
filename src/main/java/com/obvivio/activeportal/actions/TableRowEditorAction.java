package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.CurrentTableBean;
import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.forms.TableRowEditorActionForm;
import com.obvivio.activeportal.utils.Parameter;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.FieldDefinition;
import com.obvivio.schemas.FieldValue;
import com.obvivio.schemas.Record;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * Displays the table row editor and saves the results to the session's table data.
 */
public class TableRowEditorAction extends AcBaseAction
{
	public static final String JAVASCRIPT_KEY = "javaScriptCommands";

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		TableRowEditorActionForm thisForm = (TableRowEditorActionForm) form;

		AcRequestHandlerBean requestHandler = new AcRequestHandlerBean();
		requestHandler.setRequest(request);

		// first do common action operations; a non-null result reloads the opener and closes
		String tempValue;
		if ((tempValue = commonActionOperations(requestHandler, response)) != null)
		{
			StringBuffer jscript = new StringBuffer();
			jscript.append("<Script language=\"JavaScript\">");
			// The reload is guarded so that a popup whose opener window was already closed does
			// not raise a script error.
			jscript.append("if(!window.opener.closed){");
			jscript.append("window.opener.location.reload();");
			jscript.append("}</Script>");
			request.setAttribute(JAVASCRIPT_KEY, jscript.toString());
			requestHandler.release();
			return mapping.findForward("close");
		}

		UserInfoBean user = requestHandler.getUserInfoBeanFromSession();

		// get the current table
		CurrentTableBean currentTable = (CurrentTableBean) request.getSession()
				.getAttribute("com.obvivio.beans.parameters.table.currentTable");
		if (currentTable == null)
		{
			request.setAttribute("__ERROR__MESSAGE", new MessageItem(
					"parameters.tables.error.NoTablePresent"));
			requestHandler.release();
			return mapping.findForward("close");
		}

		if (!thisForm.isPostback())
		{
			if (requestHandler.getParameter("rowIndex") != null) // load an
																	// existing row for editing
			{
				int rowIndex = -1;
				try
				{
					// A value that is not an integer goes to the invalid-row error below; a
					// negative number parses and is passed on, so loadRowIntoForm then treats it
					// as an insert.
					rowIndex = Integer.parseInt(requestHandler.getParameter("rowIndex"));
					MessageItem tempError = loadRowIntoForm(thisForm, currentTable, rowIndex, user);
					if (tempError != null)
					{
						request.setAttribute("__ERROR__MESSAGE", tempError);
						requestHandler.release();
						return mapping.findForward("close");
					}
				}
				catch (NumberFormatException ex)
				{
					request.setAttribute("__ERROR__MESSAGE", new MessageItem(
							"parameters.tables.error.InvalidRowNumber"));
					requestHandler.release();
					return mapping.findForward("close");
				}

				thisForm.setMode("edit");
				MessageResources resources = getResources(request);
				// The title shows a one-based row number, so rowIndex 0 is shown as row 1.
				thisForm.setTitle(resources.getMessage(user.getLocale(),
						"parameters.tables.rows.edit", Integer.valueOf(rowIndex + 1)));
			}
			else
			// insert a new row
			{
				// An insert never targets an existing row, so any editing row left from an earlier
				// visit is cleared.
				currentTable.setEditingRow(-1);
				MessageItem tempError = loadRowIntoForm(thisForm, currentTable, -1, user);
				if (tempError != null)
				{
					request.setAttribute("__ERROR__MESSAGE", tempError);
					requestHandler.release();
					return mapping.findForward("close");
				}

				thisForm.setMode("insert");
				MessageResources resources = getResources(request);
				thisForm.setTitle(resources.getMessage(user.getLocale(),
						"parameters.tables.rows.insert"));
			}

			// Marking the form as a postback makes the next submission take the save path below
			// instead of reloading the row.
			thisForm.setPostback(true);
			requestHandler.release();
			return mapping.findForward("tableRowEditor");
		}

		// handle the common issue of turning a UTF-8 encoded string into one of the wrong type
		thisForm.fixUTF8();

		// check if required parameters are filled
		MessageItem tempError = validateRequiredFields(thisForm);
		// On a validation error the editor page is shown again, not the close page, so the row is
		// not saved.
		if (tempError != null) // errors
		{
			request.setAttribute("__ERROR__MESSAGE", tempError);
			requestHandler.release();
			return mapping.findForward("tableRowEditor");
		}

		// convert the form contents to a record
		Record newRecord = new Record();
		newRecord.setFieldValue(thisForm.getFieldValues());

		// add or update the current row
		if (thisForm.getMode().equals("insert"))
		{
			currentTable.insertRow(newRecord);
		}
		else
		{
			// In edit mode this relies on the editing row set while loading; a failed load leaves
			// it at -1.
			currentTable.updateCurrentRow(newRecord);
		}
		// The editing row is reset after every save so a later insert or edit starts from a clean
		// state.
		currentTable.setEditingRow(-1);

		request.setAttribute(JAVASCRIPT_KEY,
				"<SCRIPT>window.opener.location.reload();window.opener.focus();</SCRIPT>");

		// Clearing the postback flag lets the form start from a fresh load the next time the
		// editor opens.
		thisForm.setPostback(false);
		requestHandler.release();
		return mapping.findForward("close");
	}

	/**
	 * Load current table into the row editor.
	 * 
	 * @param tableRowEditorForm
	 *            the tableRowEditorForm to load the field values into
	 * @param currentTable
	 *            the table model to read row values from.
	 * @param rowIndex
	 *            the index of the row to load into the form, or -1 to just load field definitions and
	 *            default values.
	 * @param user
	 *            the current user, used for the locale of the column descriptions
	 * @return a Message Item if there is an error, or null if there is no error.
	 */
	private MessageItem loadRowIntoForm(TableRowEditorActionForm tableRowEditorForm,
			CurrentTableBean currentTable, int rowIndex, UserInfoBean user)
	{
		// The editing row is cleared first, so any early error return leaves no row marked for
		// editing; it is set again only after the row's values load.
		currentTable.setEditingRow(-1);

		FieldDefinition[] fieldDefs = currentTable.getFieldDefinitions();
		if (fieldDefs == null || fieldDefs.length == 0)
			return new MessageItem("parameters.tables.error.NoFieldsPresent");

		// load column names and display names in preparation to display
		String[] columnNames = new String[fieldDefs.length];
		String[] columnDescriptions = new String[fieldDefs.length];
		for (int i = 0; i < fieldDefs.length; i++)
		{
			// An empty display name falls back to the field's internal name, so every column gets
			// a label.
			if (fieldDefs[i].getDisplayName() != null && fieldDefs[i].getDisplayName().length() > 0)
				columnNames[i] = fieldDefs[i].getDisplayName();
			else
				columnNames[i] = fieldDefs[i].getName();

			String type = null;
			if (fieldDefs[i].getFieldControlType() != null)
				type = fieldDefs[i].getFieldControlType().getValue();
			String dataType = null;
			if (fieldDefs[i].getDataType() != null)
				dataType = fieldDefs[i].getDataType().getValue();
			boolean isNull = false;
			boolean isRequired = false;
			if (fieldDefs[i].getIsRequired() != null)
				isRequired = fieldDefs[i].getIsRequired();

			columnDescriptions[i] = Parameter.getDisplayTypeAndRequiredString(null, servlet
					.getInternal(), user.getAcLocale(), type, dataType, null, isNull, isRequired,
					fieldDefs[i].getDefaultValue());
		}
		tableRowEditorForm.setColumnNames(columnNames);
		tableRowEditorForm.setColumnTypeDescription(columnDescriptions);
		tableRowEditorForm.setFieldDefinitions(fieldDefs);

		if (rowIndex >= 0)
		{
			// load editing values and set editing mode
			Record oldRecord = currentTable.getRow(rowIndex);

			// copy the field values into the form, not just the reference
			Record tempRecord = oldRecord;
			if (tempRecord != null)
			{
				// Each FieldValue is copied so that edits in the form reach the table only through
				// updateCurrentRow on a valid postback, and an abandoned edit leaves the stored
				// row unchanged.
				tempRecord = new Record();
				if (oldRecord.getFieldValue() != null)
				{
					FieldValue[] tempValues = new FieldValue[oldRecord.getFieldValue().length];
					for (int i = 0; i < oldRecord.getFieldValue().length; i++)
					{
						tempValues[i] = new FieldValue();
						tempValues[i].setName(oldRecord.getFieldValue()[i].getName());
						tempValues[i].setValue(oldRecord.getFieldValue()[i].getValue());
					}
					tempRecord.setFieldValue(tempValues);
				}
			}
			
			if (tempRecord == null)
				return new MessageItem("parameters.tables.error.InvalidRowNumber");

			// load to form
			FieldValue[] fieldValues = tempRecord.getFieldValue();
			// The form pairs values with definitions by index, so a row whose value count differs
			// from the field definitions is rejected instead of being shown misaligned.
			if (fieldValues == null || fieldValues.length != fieldDefs.length)
				return new MessageItem("parameters.tables.error.incorrectNumberOfColums");

			tableRowEditorForm.setFieldValues(fieldValues);
			currentTable.setEditingRow(rowIndex);
		}
		else
		{
			// load field names and default values
			FieldValue[] fieldValues = new FieldValue[fieldDefs.length];
			for (int i = 0; i < fieldDefs.length; i++)
			{
				fieldValues[i] = new FieldValue();
				fieldValues[i].setName(fieldDefs[i].getName());
				// New rows start from each field's default value, which may be null.
				fieldValues[i].setValue(fieldDefs[i].getDefaultValue());
			}
			tableRowEditorForm.setFieldValues(fieldValues);
		}

		return null;
	}

	/**
	 * Validate required fields.
	 * 
	 * @param thisForm
	 *            the screen form view
	 * @return a Message item if validation fails, or null if validation succeeds
	 */
	private static MessageItem validateRequiredFields(TableRowEditorActionForm thisForm)
	{
		FieldValue[] fieldValues = thisForm.getFieldValues();
		FieldDefinition[] fieldDefinitions = thisForm.getFieldDefinitions();

		// Values and definitions are matched by position, so this assumes the posted values array
		// is at least as long as the definitions; the first missing required field stops the check
		// and is the only one reported.
		for (int i = 0; i < fieldDefinitions.length; i++)
		{
			if (Boolean.TRUE.equals(fieldDefinitions[i].getIsRequired())
					&& (fieldValues[i].getValue() == null || fieldValues[i].getValue().length() == 0))
			{
				MessageItem errorMessageItem = new MessageItem("ERRMSG_MISSING_REQUIRED_PARA");
				errorMessageItem.addArgument(fieldValues[i].getName());
				// The error keeps the user on the editor page so the entered values can be
				// corrected instead of being lost.
				errorMessageItem.setStayInThisPage(true);
				return errorMessageItem;
			}
		}

		return null;
	}
}
