/*
 * Runs a dashboard design, or re-runs the gadgets of its active tab. doExecute picks the path from
 * the "Action" parameter. Both paths apply the tab named by the "Id" parameter, collect the names
 * of active-tab gadgets that have data to generate, and pass them to the report service as the
 * gadget array. A first run also fires each selector's initial selection, sends basic metadata,
 * and stores the new document name and connection handle. An incomplete run whose generation
 * status check also fails raises error 53, and report service exceptions become error 56.
 */
package com.obvivio.iv.service.actionhandler;

import com.obvivio.birt.BirtReportDesignHandle;
import com.obvivio.common.util.ProductFeatures;
import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.context.IVContext;
import com.obvivio.iv.context.IVServerContext;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.metadata.IIVGadgetMetadata;
import com.obvivio.iv.model.IIVElement;
import com.obvivio.iv.model.dashboard.IIVDashboard;
import com.obvivio.iv.model.dashboard.IIVDataView;
import com.obvivio.iv.model.dashboard.IIVGadget;
import com.obvivio.iv.model.dashboard.IIVSelector;
import com.obvivio.iv.model.impl.IVDesign;
import com.obvivio.iv.resource.IVResources;
import com.obvivio.iv.soapengine.actionhandler.IActionHandler;
import com.obvivio.iv.utility.IVParameterAccessor;
import com.obvivio.mashboard.DashboardUtil;
import com.obvivio.schemas.Data;
import com.obvivio.schemas.GetUpdatedObjects;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.Operation;
import com.obvivio.schemas.UpdateDataAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.service.api.IViewerReportDesignHandle;
import org.eclipse.birt.report.service.api.InputOptions;
import org.eclipse.birt.report.service.api.OutputOptions;
import org.eclipse.birt.report.service.api.ReportServiceException;

public class IVRunDashboardActionHandler extends AbstractViewingActionHandler
{
  /**
   * Set in prepareExecution: the design name for IVContext, the document name for IVServerContext.
   */
  protected String _designName;
  protected int _status;
  /**
   * The viewer design handle, assigned by both the run and re-run paths.
   */
  private BirtReportDesignHandle designHandle = null;

  public IVRunDashboardActionHandler(IIVContext context, Operation operation, GetUpdatedObjects request, GetUpdatedObjectsResponse response)
  {
    super(context, operation, request, response);
  }

  /**
   * remoteExecute copies the request object's name into the context before delegating.
   */
  public boolean allowRemoteExecution()
  {
    return true;
  }

  @SuppressWarnings( "deprecation" )
protected IActionHandler doExecute()
    throws IVExecutionException
  {
    String actionStr = DashboardUtil.findParameterValue(this.operation
      .getData().getParameterValues(),
      "Action");

    // Matched case-insensitively; any other value, null included, starts a full run.
    if ("Re-run".equalsIgnoreCase(actionStr)) {
      ReRunDashboard();
    } else {
      RunDashboard();
    }

    return null;
  }

  protected String getElementType()
  {
    return "Document";
  }

  /**
   * Keeps data views that have an element handle, plus every selector. For example, a data view
   * with a handle, one without, and a selector give two names. A null list gives null, and an
   * empty list gives an empty array.
   */
  private String[] getExecutionGadgetNameList(List<IIVGadget> gadgets)
  {
    if (gadgets != null) {
      List gadgetsR = new ArrayList();
      for (IIVGadget temp : gadgets) {
        IIVElement content = temp.getGadgetContent();

        if (((content instanceof IIVDataView) && (((IIVDataView)content)
          .getElementHandle() != null)) || ((
          content instanceof IIVSelector)))
        {
          gadgetsR.add(temp.getName());
        }
      }

      return (String[])gadgetsR.toArray(new String[gadgetsR.size()]);
    }
    return null;
  }

  /**
   * Falls back to the request object's name when the context has no design name.
   */
  public void prepareExecution() throws IVExecutionException
  {
    if ((this.context instanceof IVContext)) {
      this._designName = this.context.getReportDesignName();
    }
    else if ((this.context instanceof IVServerContext)) {
      this._designName = this.context.getReportDocumentName();
    }
    String designName = this.context.getReportDesignName();
    if ((designName == null) || (designName.length() <= 0))
    {
      context.setReportDesignName(this.request.getObject().getName());
    }
  }

  /**
   * Passes one JSON object through every gadget's getBasicMetadata and keeps what each call
   * returns. A failure for one gadget is printed and the loop goes on. An update is sent only if
   * something was collected.
   */
  private void processBaseMetadata(List<IIVGadget> gadgets) throws IVExecutionException
  {
    Data data = new Data();
    JSONObject MetaData = new JSONObject();
    Iterator iterator = gadgets.iterator();
    while (iterator.hasNext())
    {	IIVGadget gadget = (IIVGadget)iterator.next();
      try
      {
        MetaData = ((IIVGadgetMetadata)gadget.getElementMetadata(this.context)).getBasicMetadata(MetaData, true);
      }catch(Throwable e){
    	  e.printStackTrace();
      }
      
    }

    if (MetaData.size() > 0) {
      data.setMetadata(MetaData.toString());
      appendUpdate(this.response, 
        createUpdateData(IVResources.getString(
        "com.obvivio.iv.resource.id.Control",
        "Metadata.id"),
        UpdateDataAction.None, 
        data));
    }
  }

  /**
   * Each selector's locale-neutral values are fired on the dashboard as a SELECT_EVENT before the
   * report runs; other gadget contents are skipped.
   */
  private void propagateInitialEvents(IIVDashboard dashboard, List<IIVGadget> gadgets) throws IVExecutionException
  {
    Iterator iterator = gadgets.iterator();
    while (iterator.hasNext()) {
      IIVGadget gadget = (IIVGadget)iterator.next();
      IIVElement content = gadget.getGadgetContent();

      if ((content instanceof IIVSelector)) {
        IIVSelector selector = (IIVSelector)content;
        Map LocaleNeutralValues = selector.getLocaleNeutralValues();

        dashboard.processEvent(selector, 
          "SELECT_EVENT", LocaleNeutralValues);
      }
    }
  }

  public IActionHandler remoteExecute(GetUpdatedObjects request) throws IVExecutionException
  {
    context.setReportDesignName(request.getObject().getName());
    return super.remoteExecute(request);
  }

  @SuppressWarnings( "deprecation" )
private void ReRunDashboard() throws IVExecutionException
  {
    // Finds the dashboard through the context's design handle, not the viewer handle used for
    // running.
    ReportDesignHandle designHandle = context.getReportDesignHandle();
    IIVDashboard dashboard = new IVDesign(designHandle).getDashboard();

    setActiveTab(dashboard);

    this.designHandle = context.getReportViewerDesignHandle();
try {
		List allGadgetsNeedUpdate = dashboard.getAllGadgets(dashboard.getActiveTab());

		String[] gadgetNameArray = getExecutionGadgetNameList(allGadgetsNeedUpdate);

		// Nothing runs when no gadget on the active tab qualifies.
		if ((gadgetNameArray != null) && (gadgetNameArray.length > 0))
		{
			dashboard.reloadDataDesigns();

			InputOptions inputOptions = this.context.getReportServiceInputOptions();
			// Re-runs against the current document with data refresh off for both the dashboard
			// and the document.
			inputOptions.setOption("sourceDocument", this.context.getReportDocumentName());
			inputOptions.setOption("EnableProgressViewing", Boolean.FALSE.toString());
			inputOptions.setOption("BIRTDashboardGadgetArray", gadgetNameArray);
			inputOptions.setOption("GadgetGenerationWaitingTime", this.context.getDashboardGenerationWaitTime());
			inputOptions.setOption("BIRTDashboardRefreshData", Boolean.FALSE);
			inputOptions.setOption("BIRTDocumentRefreshData", Boolean.FALSE);

			OutputOptions outputOptions = new OutputOptions();
			// The returned name is used only for the status check; the context and response keep
			// their document.
			String newDocName = this.context.getReportService().runReport(this.context.getReportViewerDesignHandle(), null, inputOptions, null, outputOptions);

			// "completed" counts as true when the option is absent.
			Boolean result = Boolean.valueOf(true);
			Boolean bResult = (Boolean)outputOptions.getOption("completed");
			if (bResult != null)
			{
				result = bResult;
			}

			if ((!result.booleanValue()) && (!this.context.getReportService().checkDashboardGenerationStatus(newDocName, inputOptions)))
			{
				throw new IVExecutionException(53, null);
			}
		}
	} catch (ReportServiceException ce)
	{
		throw new IVExecutionException(56, new String[] { ce.getLocalizedMessage() });
	}
  }

  @SuppressWarnings( "deprecation" )
private void RunDashboard()
    throws IVExecutionException
  {
    String connectionHandle = null;
    String newDocName;
    try {
      this.context.getReportServiceInputOptions();
      this.designHandle = context.getReportViewerDesignHandle();
      Object reportDesign;
      // Server contexts load the runnable without arguments; otherwise the session, servlet
      // context, user info and IV feature are passed in.
      if ((this.context instanceof IVServerContext)) {
        reportDesign = (IReportRunnable)this.designHandle.getDesignObject();
      }
      else
      {
        reportDesign = (IReportRunnable)this.designHandle.getDesignObject(context
          .getiPortalSession(), this.context
          .getServletContext(), IVParameterAccessor.getUserInfoBean(
          this.context.getRequest()), ProductFeatures.Options.IV);
      }

      this.designHandle.setFileName(this.designHandle.getDocumentName());

      // The dashboard model is built from the runnable's own design handle.
      DesignElementHandle dehToCache = ((IReportRunnable)reportDesign).getDesignHandle();

      IVDesign ivDesign = new IVDesign((ReportDesignHandle)dehToCache);
      IIVDashboard dashboard = ivDesign.getDashboard();
      setActiveTab(dashboard);

      // Events and metadata cover gadgets on all tabs, while only active-tab gadgets are
      // generated.
      List allGadgets = dashboard.getAllGadgets();

      propagateInitialEvents(dashboard, allGadgets);
      processBaseMetadata(allGadgets);

      InputOptions inputOptions = this.context.getReportServiceInputOptions();
      inputOptions.setOption("inputFileType", "dashboard");
      inputOptions.setOption("EnableProgressViewing", Boolean.FALSE.toString());
      inputOptions.setOption("GadgetGenerationWaitingTime", this.context.getDashboardGenerationWaitTime());

      List allGadgetsNeedUpdate = dashboard.getAllGadgets(dashboard.getActiveTab());

      String[] gadgetNameArray = getExecutionGadgetNameList(allGadgetsNeedUpdate);

      inputOptions.setOption("BIRTDashboardGadgetArray", gadgetNameArray);

      OutputOptions outputOptions = new OutputOptions();
      newDocName = this.context.getReportService().runReport(this.designHandle, null, inputOptions, null, outputOptions);

      // Stored in the context here and sent in the response once the run succeeds.
      connectionHandle = (String)outputOptions.getOption("connectionhandle");
      context.setConnectionHandle(connectionHandle);

      Boolean result = Boolean.valueOf(true);
      Boolean bResult = (Boolean)outputOptions.getOption("completed");
      if (bResult != null)
      {
        result = bResult;
      }

      if ((!result.booleanValue()) && (!this.context.getReportService().checkDashboardGenerationStatus(newDocName, inputOptions)))
      {
        throw new IVExecutionException(53, null);
      }

      this.context.setCompleted(result.booleanValue());
    } catch (ReportServiceException ce) {
      throw new IVExecutionException(56, new String[] { ce.getLocalizedMessage() });
    }
    // Only IVContext remembers the new document name; the response always gets it as both the
    // report and transient document.
    if ((this.context instanceof IVContext)) {
      this.context.setReportDocumentName(newDocName);
    }

    this.response.setReportDocument(newDocName);
    this.response.setTransientDocument(newDocName);
    this.response.setConnectionHandle(connectionHandle);
  }

  /**
   * Switches tabs only when "Id" is non-blank and differs case-insensitively from the real active
   * tab, or when there is none. For example, "tab2" against "TAB2" changes nothing.
   */
  private void setActiveTab(IIVDashboard dashboard)
    throws IVExecutionException
  {
    String tabID = DashboardUtil.findParameterValue(this.operation
      .getData().getParameterValues(),
      "Id");
    if ((tabID != null) && (tabID.trim().length() > 0)) {
      String realActiveTab = dashboard.getRealActiveTab();
      if (((realActiveTab != null) && (realActiveTab.compareToIgnoreCase(tabID) != 0)) || (realActiveTab == null))
      {
        dashboard.setActiveTab(tabID);
      }
    }
  }
}
