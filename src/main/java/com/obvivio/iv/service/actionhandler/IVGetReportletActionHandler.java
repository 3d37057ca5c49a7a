/*
 * Renders one reportlet, a bookmarked part of a report document, into an in-memory buffer and
 * packs it into a SOAP update response. doExecute calls prepareParameters, doExecution and
 * prepareResponse in that order, and the fields carry state between them. The document name,
 * reportlet id and flags are read from the context first. Rendering then fills the byte buffer and
 * the list of active ids. Before rendering, updateChartSize finds the design element behind the
 * bookmark and resizes chart-like items from request operands. The response carries the output as
 * UTF-8 text or as a SOAP attachment, with page, undo/redo and feature-option updates.
 */
package com.obvivio.iv.service.actionhandler;

import com.obvivio.common.util.ByteArrayDataSource;
import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.context.IVContext;
import com.obvivio.iv.context.IVServerContext;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.resource.IVResources;
import com.obvivio.iv.service.IVMetaDataFilter;
import com.obvivio.iv.soapengine.actionhandler.IActionHandler;
import com.obvivio.iv.utility.IVParameterAccessor;
import com.obvivio.schemas.Attachment;
import com.obvivio.schemas.Data;
import com.obvivio.schemas.GetUpdatedObjects;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.Operation;
import com.obvivio.schemas.Page;
import com.obvivio.schemas.Update;
import com.obvivio.schemas.UpdateContent;
import com.obvivio.schemas.UpdateDataAction;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.activation.DataHandler;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.apache.axis.MessageContext;
import org.apache.axis.attachments.AttachmentPart;
import org.eclipse.birt.report.engine.api.InstanceID;
import org.eclipse.birt.report.model.activity.ActivityRecord;
import org.eclipse.birt.report.model.activity.ActivityStack;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.activity.IActivityRecord;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.service.api.InputOptions;
import org.eclipse.birt.report.service.api.OutputOptions;
import org.eclipse.birt.report.service.api.ReportServiceException;

public class IVGetReportletActionHandler extends AbstractViewingActionHandler
{
  /**
   * Created fresh in doExecution, then read in prepareResponse both as UTF-8 text and as raw bytes
   * for the attachment.
   */
  protected ByteArrayOutputStream _reportlet = null;
  /**
   * Taken from the context in prepareParameters; doExecution replaces it with a non-blank
   * replaceDiv operand.
   */
  protected String _reportletId;
  protected String _docName;
  /**
   * True only when the context allows SVG and the "svg" operand is true.
   */
  protected boolean _svgFlag;
  /**
   * The inverse of isIVEnabled; when true, prepareResponse leaves out the Enable update and the
   * undo/redo data.
   */
  protected boolean _sv;
  /**
   * Filled by renderReportlet and turned into the initialization id by parseReportId.
   */
  protected ArrayList<String> _activeIds = null;

  public IVGetReportletActionHandler(IIVContext context, Operation operation, GetUpdatedObjects request, GetUpdatedObjectsResponse response)
  {
    super(context, operation, request, response);
  }

  /**
   * The order is required: doExecution reads the fields prepareParameters sets, and
   * prepareResponse needs the buffer and ids that rendering produces.
   */
  protected IActionHandler doExecute()
    throws IVExecutionException
  {
    prepareParameters();

    doExecution();

    prepareResponse();

    return null;
  }

  protected void doExecution()
    throws IVExecutionException
  {
    this._reportlet = new ByteArrayOutputStream();
    InputOptions options = this.context.getReportServiceInputOptions();

    // Matched case-insensitively; any other value, null included, leaves the "rtl" option as the
    // context supplied it.
    String rtl = this.context.getOrientation();
    if ("ltr".equalsIgnoreCase(rtl))
    {
      options.setOption("rtl", Boolean.FALSE);
    }
    else if ("rtl".equalsIgnoreCase(rtl))
    {
      options.setOption("rtl", Boolean.TRUE);
    }

    options.setOption("svgFlag", Boolean.valueOf(false));

    options.setOption("enableChartIVFlag", Boolean.TRUE);

    this._activeIds = new ArrayList();

    // A replaceDiv of only spaces is ignored, so the context's reportlet id stays in use.
    String replaceDiv = IVParameterAccessor.getSoapOperand(this.operation
      .getOprand(), "replaceDiv");
    if ((replaceDiv != null) && (replaceDiv.trim().length() > 0))
    {
      this._reportletId = replaceDiv;
    }
    // The bookmark option is set only for a non-blank id.
    if (this._reportletId != null) {
      if (this._reportletId.trim().length() > 0)
      {
        options.setOption("reportletBookMark", Boolean.valueOf(true));
      }
    }
    options.setOption("embeddable", Boolean.valueOf(true));
    options.setOption("svgFlag", Boolean.valueOf(this._svgFlag));
    // Both "tablet" and "tabletapp" turn on master page content with margins; every other
    // environment turns both off.
    String userAgent = this.context.getUserEnv();
    if (("tablet".equalsIgnoreCase(userAgent)) || ("tabletapp".equalsIgnoreCase(userAgent)))
    {
      options.setOption("isMasterPageContent", Boolean.valueOf(true));

      options.setOption("MasterPageContentHasMargin", Boolean.valueOf(true));
    }
    else
    {
      options.setOption("isMasterPageContent", Boolean.valueOf(false));

      options.setOption("MasterPageContentHasMargin", Boolean.valueOf(false));
    }

    options.setOption("isFloatingFooter", Boolean.valueOf(this.context.isFloatingFooter()));

    options.setOption("enableMetaData", Boolean.TRUE);
    options.setOption("metaDataFilter", new IVMetaDataFilter());
    options.setOption("DisplayFilterIcon", Boolean.valueOf(false));
    options.setOption("DisplayGroupIcon", Boolean.TRUE);

    options.setOption("_viewer_id", this.context.getViewerId());

    OutputOptions opts = new OutputOptions();
    try
    {
      // The design is resized before rendering so the renderer sees the requested chart size;
      // lookup failures are swallowed inside updateChartSize.
      updateChartSize(this._reportletId, options);
      this.context.getReportService().renderReportlet(this._docName, this._reportletId, null, options, opts, this._activeIds, this._reportlet);
    }
    catch (ReportServiceException rse)
    {
      throw new IVExecutionException(rse);
    }

    // Read only after rendering; a missing option leaves the context's flag unchanged, and
    // prepareResponse reads that flag later.
    Boolean isPLSReport = (Boolean)opts.getOption("PLSReport");
    if (isPLSReport != null) {
      this.context.setIsPLSReport(isPLSReport.booleanValue());
    }
    this.context.setCompleted(Boolean.TRUE);
  }

  /**
   * Changes only extended items whose extension name is one of the four chart kinds, compared
   * case-insensitively. Both the height and width operands must be present; if either is missing,
   * nothing changes. Semantic and null-pointer errors are ignored, so rendering proceeds with the
   * design's own size.
   */
  protected void processElement(DesignElementHandle design)
  {
    if ((design instanceof ExtendedItemHandle) == false) {
      return;
    }

    ExtendedItemHandle item = (ExtendedItemHandle)design;

    String extensionName = item.getExtensionName();

    if (("Chart".equalsIgnoreCase(extensionName)) || ("FlashGadgets".equalsIgnoreCase(extensionName)) || ("GeneralFlash".equalsIgnoreCase(extensionName)) || ("FlashCharts".equalsIgnoreCase(extensionName)))
    {
      try
      {
        String chartHeight = IVParameterAccessor.getSoapOperand(this.operation
          .getOprand(), "chartHeight");
        String chartWidth = IVParameterAccessor.getSoapOperand(this.operation
          .getOprand(), "chartWidth");

        if ((chartHeight != null) && (chartWidth != null)) {
          item.setHeight(chartHeight);
          item.setWidth(chartWidth);
        }
      }
      catch (SemanticException e)
      {
      }
      catch (NullPointerException e)
      {
      }
    }
  }

  /**
   * Maps the bookmark to an instance id through the report service, then uses its component id to
   * find the design element. Returns without change if the design handle is null or invalid, if
   * the id does not parse, or if the service throws.
   */
  protected void updateChartSize(String reportletId, InputOptions options)
  {
    try
    {
      ReportDesignHandle designHandle = this.context.getReportDesignHandle();

      if ((designHandle == null) || (!designHandle.isValid())) {
        return;
      }
      InstanceID iid = InstanceID.parse(this.context.getReportService().getIntanceIdByBookmark(this._docName, reportletId, options));
      if (iid != null)
      {
        DesignElementHandle design = designHandle.getElementByID(iid.getComponentID());

        processElement(design);
      }
    }
    catch (IVExecutionException ive)
    {
      return;
    }
    catch (ReportServiceException ae)
    {
      return;
    }
  }

  protected void prepareParameters()
  {
    this._docName = this.context.getReportDocumentName();

    this._reportletId = this.context.getReportletId();
    this._svgFlag = ((this.context.isAllowSVG()) && (IVParameterAccessor.getSoapOperandAsBoolean(this.operation.getOprand(), "svg")));

    this._sv = (!this.context.isIVEnabled());
  }

  protected void prepareResponse()
    throws IVExecutionException
  {
    UpdateContent content = new UpdateContent();
    boolean enterpriseMode = this.context.isEnterpriseMode();
    // The text goes inline only for a non-enterprise IVContext. Otherwise the content is empty,
    // and for IVServerContext the bytes go as an attachment at the end. UTF-8 is a charset every
    // Java platform must support, so the encoding exception cannot arise here.
    if (!enterpriseMode && (this.context instanceof IVContext)) {
      try
      {
        content.setContent(this._reportlet.toString("utf-8"));
      }
      catch (UnsupportedEncodingException e) {
      }
    } else {
      content.setContent("");
    }

    content.setTarget("Document");
    // Uses the same string that serves below as the attachment's content id.
    content.setJson("Attachment");

    content.setInitializationId(parseReportId(this._activeIds));

    Update update = new Update();
    update.setUpdateContent(content);

    appendUpdate(this.response, update);

    // Only StartUp sets the connection handle here and, unless _sv, sends an Enable update to the
    // viewer control.
    if (this.operation.getOperator().equals("StartUp")) {
      this.response.setConnectionHandle(this.context.getConnectionHandle());
      if (!this._sv) {
        UpdateDataAction action = UpdateDataAction.Enable;
        appendUpdate(this.response, createUpdateData(IVResources.getString("com.obvivio.iv.resource.id.Control", "InteractiveViewer.id"), action, null));
      }
    }

    // A reportlet is always reported as page 1 of 1 and completed.
    Page p = new Page();
    p.setPageNumber(String.valueOf(1));
    p.setTotalPage(String.valueOf(1));

    p.setCompleted(Boolean.TRUE);

    Data data = new Data();
    data.setPage(p);

    appendUpdate(this.response, createUpdateData(IVResources.getString("com.obvivio.iv.resource.id.Control", "navbar.jsId"), this._sv ? UpdateDataAction.None : UpdateDataAction.None, data));

    // Undo is the command stack's current transaction number, and Redo falls back to 0 without a
    // redo record. For example, current 3 with no redo record gives {"Undo":3,"Redo":0}.
    if (!this._sv) {
      Data data2 = new Data();
      try
      {
        JSONObject featureOptions = new JSONObject();
        ActivityStack sts = (ActivityStack)this.context.getReportDesignHandle().getCommandStack();

        IActivityRecord redo = sts.getRedoRecord();
        int redoTransNo = 0;
        if (redo != null)
        {
          redoTransNo = ((ActivityRecord)redo).getTransNo();
        }

        featureOptions.put("Undo", sts.getCurrentTransNo());
        featureOptions.put("Redo", redoTransNo);
        data2.setFeatureOptions(featureOptions.toString());
      }
      catch (JSONException e)
      {
      }
      appendUpdate(this.response, createUpdateData(IVResources.getString("com.obvivio.iv.resource.id.Control", "navbar.jsId"), this._sv ? UpdateDataAction.None : UpdateDataAction.None, data2));
    }

    // For PLS reports, saving the design and saving the document are both switched off.
    if (this.context.isPLSReport()) {
      Data data2 = new Data();
      try
      {
        JSONObject featureOptions = new JSONObject();
        featureOptions.put("SaveDesign", Boolean.FALSE);
        featureOptions.put("SaveDocument", Boolean.FALSE);
        data2.setFeatureOptions(featureOptions.toString());
      }
      catch (JSONException e)
      {
      }
      appendUpdate(this.response, createUpdateData(IVResources.getString("com.obvivio.iv.resource.id.Control", "InteractiveViewer.id"), UpdateDataAction.None, data2));
    }

    // Set for every operator, not only StartUp.
    this.response.setConnectionHandle(this.context.getConnectionHandle());

    // For a server context, the response names an attachment "Attachment". The rendered bytes are
    // added to the current Axis response message under that same content id.
    if ((this.context instanceof IVServerContext)) {
      Attachment attach = new Attachment();
      attach.setContentType("application/octect.stream");
      attach.setContentId("Attachment");
      this.response.setPageContent(attach);

      MessageContext mc = MessageContext.getCurrentContext();
      AttachmentPart attachmentPart = (AttachmentPart)mc.getResponseMessage().createAttachmentPart();
      DataHandler dh = new DataHandler(new ByteArrayDataSource("application/octet-stream", this._reportlet.toByteArray()));
      attachmentPart.setDataHandler(dh);
      attachmentPart.setContentId("Attachment");
      mc.getResponseMessage().addAttachmentPart(attachmentPart);
    }
  }
}
