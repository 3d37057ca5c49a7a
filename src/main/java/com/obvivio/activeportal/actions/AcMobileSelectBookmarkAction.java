/*
 * Loads the bookmarks of a report file chosen on a mobile page and places them on the form for the
 * "success" view. The file extension picks the source: designs and documents are read through the
 * report service, and any other type produces a localized error without calling the service.
 * License failures, thrown directly or as the cause of a service exception, go straight to the
 * error page shown as a popup. Other failures become an error message that selects the error
 * forward at the end. The report service is released in a finally block on every path.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.forms.MobileSelectBookmarkActionForm;
import com.obvivio.common.license.ActuLicenseException;
import com.obvivio.iportal.utils.Utility;
import com.obvivio.reportapi.engine.dataType.interfaces.IBookmark;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageBean;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.reportservice.ActuReportServiceException;
import com.obvivio.reportservice.IActuReportService;
import com.obvivio.reportservice.ReportServiceProxy;
import com.obvivio.schemas.BookMark;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis.AxisFault;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AcMobileSelectBookmarkAction extends AcBaseAction
{
	private static Logger logger = Logger
		.getLogger(AcMobileSelectBookmarkAction.class.getName());

	public ActionForward execute(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
	{
		MobileSelectBookmarkActionForm mobileBookmarkForm = (MobileSelectBookmarkActionForm) form;

		AcRequestHandlerBean handlerbean = new AcRequestHandlerBean();
		handlerbean.setRequest(request);
		MessageItem __ERROR__MESSAGE = null;
		// A non-null result names a forward that replaces this action.
		String toReturn = commonActionOperations(handlerbean, response);
		if (toReturn != null)
		{
			handlerbean.release();
			return mapping.findForward(toReturn);
		}

		UserInfoBean userInfoBean = handlerbean.getUserInfoBeanFromSession();

		String action = "success";

		String fileName;
		IActuReportService reportServiceHelper = null;
		List bookmarks = null;
		ArrayList bookmarksArray = null;

		Locale locale = userInfoBean.getLocale();
		try
		{
			reportServiceHelper = ReportServiceProxy
				.getService(handlerbean);

			fileName = mobileBookmarkForm.getFileName();
			String fileType = StaticFuncs.getFileExtension(fileName);

			// Design files are read as designs; of the remaining types only documents are
			// supported.
			if (!StaticFuncs.isBirtDesign(fileType))
			{
				if (StaticFuncs.isBirtDocument(fileType))
				{
					bookmarks = reportServiceHelper.getBookmarksFromDocument(
						fileName, locale);
				}
				else
				{
					String resName = null;

					// A missing or empty extension gets the "no file" message instead of one that
					// names the unsupported type.
					if ((fileType != null) && (fileType.length() > 0))
					{
						resName = MessageBean
							.getMessage(
								"com.obvivio.activeportal.resources.ActivePortalResources",
								"ERR_MSG_MOBILE_BOOKMARK_NOT_SUPPORTED",
								new Object[]
								{ fileType },
								locale);
					}
					else
					{
						resName = MessageBean
							.getMessage(
								"com.obvivio.activeportal.resources.ActivePortalResources",
								"ERR_MSG_MOBILE_BOOKMARK_NO_FILE",
								new Object[] {},
								locale);

					}
					__ERROR__MESSAGE = StaticFuncs
						.generateErrorObj(
							null,
							"ERROR_SELECT_BOOKMARK",
							resName,
							null,
							locale);
				}
			}
			else
			{
				bookmarks = reportServiceHelper.getBookmarksFromDesign(
					fileName, locale);
			}
		}
		catch (ActuLicenseException e)
		{
			int errorCode = e.getErrorCode();
			// An error code of 0 is reported as the text "LICENSE_ERROR".
			String errorCodeStr = (errorCode != 0) ? Integer
					.toString(errorCode) : "LICENSE_ERROR";
			__ERROR__MESSAGE = Utility.createErrorObj(
					errorCodeStr, e.getLocalizedMessage(), null);
			request.setAttribute(
					"__ERROR__MESSAGE",
					__ERROR__MESSAGE);
			request
					.setAttribute(
							"showerrorinpopup",
							"true");
			ActionForward fwd = mapping.findForward("error");
			String errorRedirect = fwd.getPath();

			return errorForward(request, errorRedirect, mapping,
					__ERROR__MESSAGE, handlerbean.getBooleanParameter("isPortlet"));

		}
		catch (ActuReportServiceException e)
		{
			logger.severe("Cannot get mobile bookmark: "
					+ e.getLocalizedMessage());
			Throwable cause = e.getCause();
			// A license problem wrapped in a service exception is handled like a direct one, but
			// the code and message come from the wrapper, not from the cause.
			if (cause instanceof ActuLicenseException)
			{
				int errorCode = e.getErrorCode();
				String errorCodeStr = (errorCode != 0) ? Integer
						.toString(errorCode) : "LICENSE_ERROR";
				__ERROR__MESSAGE = Utility.createErrorObj(
						errorCodeStr, e.getLocalizedMessage(), null);
				request
						.setAttribute(
								"__ERROR__MESSAGE",
								__ERROR__MESSAGE);
				request
						.setAttribute(
								"showerrorinpopup",
								"true");
				ActionForward fwd = mapping.findForward("error");
				String errorRedirect = fwd.getPath();

				return errorForward(request, errorRedirect, mapping,
						__ERROR__MESSAGE, handlerbean.getBooleanParameter("isPortlet"));

			}

			AxisFault fault = e.getAxisFault();
			int errorCode = e.getErrorCode();
			// With a SOAP fault, the message is built from the fault in the user's locale;
			// otherwise it comes from the exception text.
			if (fault != null)
			{
				__ERROR__MESSAGE = new MessageItem(fault, locale);
				String localizedErrorMessage = __ERROR__MESSAGE.getMessage();
			}
			else
			{
				String localizedErrorMessage = e.getLocalizedMessage();
				__ERROR__MESSAGE = StaticFuncs.generateErrorObj(e,
					"ERROR_SELECT_BOOKMARK", localizedErrorMessage, null, locale);
			}

		}
		catch (Exception e)
		{
			logger.severe("Cannot get mobile bookmark: "
					+ e.getLocalizedMessage());
			__ERROR__MESSAGE = StaticFuncs.generateErrorObj(e,
				"ERROR_SELECT_BOOKMARK", e.getLocalizedMessage(), null, locale);
		}
		finally
		{
			// Runs on every path, including the early license returns above.
			if (reportServiceHelper != null)
			{
				reportServiceHelper.release();
			}

		}

		// Each bookmark becomes a BookMark with its value, display name and element type, in the
		// service's order. bookmarksArray stays null when no list was fetched, so the form gets
		// null and not an empty list.
		if (bookmarks != null)
		{
			bookmarksArray = new ArrayList();
			for (int i = 0; i < bookmarks.size(); i++)
			{
				IBookmark bookmark = (IBookmark) bookmarks.get(i);
				BookMark suitableBookmark = new BookMark();
				suitableBookmark.setBookMarkValue(bookmark
					.getBookmark());
				suitableBookmark.setDisplayName(bookmark.getDisplayName());
				suitableBookmark.setElementType(bookmark.getElementType());
				bookmarksArray.add(suitableBookmark);
			}

		}
		mobileBookmarkForm
			.setBookMark(bookmarksArray);

		ActionForward fwd = null;

		// resolveErrorForward picks the forward name for the stored error; otherwise the success
		// forward carries the common parameters.
		if (__ERROR__MESSAGE != null)
		{
			String errorRedirect = resolveErrorForward(request,
				__ERROR__MESSAGE);

			fwd = mapping.findForward(errorRedirect);
		}
		else
		{
			fwd = findForwardWithCommonParams(handlerbean, mapping, action,
					null);

		}

		handlerbean.release();
		return fwd;
	}
}
