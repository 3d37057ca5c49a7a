/*
 * Handles the viewer's start-up operation. prepareExecution copies the report, gadget and bookmark
 * operands and the standalone flag into the shared context. doExecute then queues JSON updates for
 * the client and returns the next handler in the chain. The updates carry the locale, a timeout,
 * the design's current transaction number, and the category columns of each linked data model data
 * set. Depending on document type and report options, refresh and page-break notices follow. The
 * returned handler reruns the report or dashboard when the options require it, and otherwise
 * renders.
 */
package com.obvivio.da.service.actionhandler;

import com.obvivio.birt.report.model.api.CategoryColumnHandle;
import com.obvivio.birt.report.model.api.CategoryHandle;
import com.obvivio.birt.report.model.api.LinkedDataModelDataSetHandle;
import com.obvivio.da.actionhandler.IActionHandler;
import com.obvivio.da.context.DAContext;
import com.obvivio.da.context.DAServerContext;
import com.obvivio.da.context.IDAContext;
import com.obvivio.da.exception.DAExecutionException;
import com.obvivio.da.helper.DAReportHelper;
import com.obvivio.da.helper.DAReportOptions;
import com.obvivio.da.model.data.IDALinkedDataModelCategoryColumn;
import com.obvivio.da.model.data.impl.DALinkedDataModelCategoryColumn;
import com.obvivio.da.utility.DAParameterAccessor;
import com.obvivio.schemas.Data;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.Operation;
import com.obvivio.schemas.UpdateDataAction;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.eclipse.birt.report.model.activity.ActivityStack;
import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;

public class DAStartUpActionHandler extends AbstractViewingActionHandler {

	public DAStartUpActionHandler(IDAContext context, Operation op, GetUpdatedObjectsResponse response,
			IActionHandler nextAction) {
		super(context, op, response, nextAction);
	}

	public void prepareExecution() throws DAExecutionException {
		super.prepareExecution();
		String reportlet = DAParameterAccessor.getSoapOperand(operation.getOprand(), "objectId");
		String gadgetId = DAParameterAccessor.getSoapOperand(operation.getOprand(), "gadgetId");
		String bookmark = DAParameterAccessor.getSoapOperand(operation.getOprand(), "bookmark");
		// Standalone is true unless the operand equals false in any letter case, so a missing
		// operand counts as standalone.
		context.setStandalone(
				!"false".equalsIgnoreCase(DAParameterAccessor.getSoapOperand(operation.getOprand(), "standalone")));
		// Absent operands leave any value already in the context untouched.
		if (reportlet != null) {
			context.setReportletIid(reportlet);
		}

		if (gadgetId != null) {
			context.setGadgetId(gadgetId);
		}

		if (bookmark != null) {
			context.setReportletBookmark(bookmark);
		}
	}

	/**
	 * return the value used to set session time out
	 * 
	 * @return the time out in milliseconds
	 */
	private long getTimeoutValue() {
		long timeout = 0;
		// Design expiration is in minutes and the session interval is in seconds, both converted
		// to milliseconds, and with a DAContext the smaller wins. For example, 30 minutes gives
		// 1,800,000 and a 1200-second session gives 1,200,000, so 1,200,000 is returned.
		if (context instanceof DAContext) {
			long desingTimeout = context.getReportViewerDesignHandle().getExpirationTime() * 60L * 1000L;
			long sessionTimeout = context.getRequest().getSession().getMaxInactiveInterval() * 1000;
			timeout = (long) (desingTimeout < sessionTimeout ? desingTimeout : sessionTimeout);
		} else {
			timeout = (long) (context.getReportViewerDesignHandle().getExpirationTime() * 60L * 1000L);
		}
		return timeout;
	}

	/**
	 * The columns of a linked data model that the design's data set comes from, by category: name,
	 * display name, data type and result set column.
	 */
	private Data getCategoryColumns(ReportDesignHandle report, LinkedDataModelDataSetHandle model) {
		JSONObject categories = new JSONObject();
		for (CategoryHandle category : model.getLinkedDataModel().getCategories()) {
			JSONArray columns = new JSONArray();
			for (CategoryColumnHandle handle : category.getCategoryColumns()) {
				IDALinkedDataModelCategoryColumn column = new DALinkedDataModelCategoryColumn(report, handle);
				JSONObject json = new JSONObject();
				json.put("name", column.getName());
				json.put("displayName", column.getDisplayName());
				json.put("dataType", column.getDataType());
				json.put("resultSetColumn", column.getResultSetColumnName());
				columns.add(json);
			}
			// Columns are grouped under their category's name; two categories with the same name
			// leave only the later one.
			categories.put(category.getName(), columns);
		}
		JSONObject json = new JSONObject();
		json.put("action", "SetCategoryColumns");
		json.put("linkedDataModel", model.getName());
		json.put("categories", categories);
		Data data = new Data();
		data.setJson(json.toString());
		return data;
	}

	protected IActionHandler doExecute() throws DAExecutionException {
		response.setLocale(context.getLocale().toString());
		// keep time out in responsed for java script
		response.setTimeoutValue("" + getTimeoutValue());
		String reportDocName = context.getReportDocumentName();
		// A missing or blank document name ends in DAExecutionException with code 4.
		if (reportDocName != null && reportDocName.trim().length() > 0) {
			boolean isCubeDocument = DAParameterAccessor.isCubeViewFile(context.getReportDocumentName());
			ReportDesignHandle report = context.getReportDesignHandle();
			DAReportOptions daOptions = DAReportHelper.processCheck(context, operation, report);
			// The command stack is cast to ActivityStack so its current transaction number can be
			// reported to the client.
			ActivityStack activityStack = (ActivityStack) report.getCommandStack();

			JSONObject json = new JSONObject();
			json.put("action", "SetTransNo");
			json.put("transNo", activityStack.getCurrentTransNo());
			json.put("HelpBase", context.getHelpBase());
			json.put("isEnterprise", context instanceof DAServerContext);
			json.put("displayAttributeItem", context.getDisplayAttributeItem());
			Data data = new Data();
			data.setJson(json.toString());
			appendUpdate(response, createUpdateData("DAViewer", UpdateDataAction.None, data));
			for (Object dataSet : report.getAllDataSets()) {
				// Only data sets for which of returns a non-null linked data model produce an
				// update, one SetCategoryColumns update per such data set.
				LinkedDataModelDataSetHandle model = LinkedDataModelDataSetHandle.of((DataSetHandle) dataSet);
				if (model != null) {
					appendUpdate(response, createUpdateData("DAViewer", UpdateDataAction.None, getCategoryColumns(report, model)));
				}
			}
			// Refresh is sent only for cube documents that are neither transient nor shown in a
			// dashboard.
			if (isCubeDocument && !DAParameterAccessor.isTransientFile(reportDocName) && !context.isDashboard()) {
				json = new JSONObject();
				json.put("action", "Refresh");
				json.put("reportDocument", context.getReportDocumentName());
				data = new Data();
				data.setJson(json.toString());
				appendUpdate(response, createUpdateData("DAViewer", UpdateDataAction.None, data));
			}
			if (daOptions.isEnablePageBreak()) {
				// A document counts as a reportlet document when it is neither a cube view nor a
				// dashboard, and only then is the context flagged.
				boolean isReportletDocument = !isCubeDocument && !context.isDashboard();
				json = new JSONObject();
				json.put("action", "NotifyPageBreak");
				json.put("isReportletDocument", isReportletDocument);
				data = new Data();
				data.setJson(json.toString());
				appendUpdate(response, createUpdateData("DAViewer", UpdateDataAction.None, data));
				if (isReportletDocument) {
					context.setReportletDocument(true);
				}
			}
			if (daOptions.isNeedRerun()) {
				// The rerun flag is cleared and rendering is requested before handing over to the
				// rerun handler that matches dashboard mode.
				context.setNeedReRun(false);
				context.setNeedRender(true);
				if (context.isDashboard()) {
					return new DAReRunDashboardActionHandler(context, operation, response, nextAction);
				} else {
					return new DAReRunReportActionHandler(context, operation, response, nextAction);
				}
			} else {
				// Without a rerun, the render handler follows directly.
				return new DARenderReportActionHandler(context, operation, response, nextAction);
			}
		} else {
			throw new DAExecutionException(4, null);
		}
	}
}
