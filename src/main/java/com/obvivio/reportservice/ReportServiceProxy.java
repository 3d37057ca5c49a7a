package com.obvivio.reportservice;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.common.license.ActuLicenseException;
import com.obvivio.iportal.auth.IPortalAuth;
import com.obvivio.iportal.license.LicenseManager;
import com.obvivio.iportal.portlet.helper.HttpRequestParamHandler;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;

import org.eclipse.birt.report.service.api.ReportServiceException;

/**
 * Gives the report service of the request's portal session: the report server's for an
 * enterprise session, the in-process engine's for the local repository (which the portal's
 * licence must grant).
 */
public class ReportServiceProxy {

	public static IActuReportService getService(AcRequestHandlerBean bean) throws ReportServiceException {
		UserInfoBean user = bean.getUserInfoBeanFromSession();
		if (user == null)
			throw new ReportServiceException("No user is logged in.");
		iPortalSession session = IPortalAuth.getiPortalSessionFromID(new HttpRequestParamHandler(bean),
				user.getIportalid());
		// An open session decides by its own kind; only without one does the user's repository
		// type decide, so an enterprise user without a session fails here instead of falling back
		// to the local engine.
		if (session != null ? session.isEnterprise() : user.isEnterpriseRepository()) {
			if (session == null)
				throw new ReportServiceException("The portal session " + user.getIportalid() + " is not open.");
			return new ServerReportService(session, bean.getJavaLocaleId());
		}
		// The local engine needs at least one licensed option; an empty option set refuses every
		// local run.
		if (LicenseManager.getSupportedOptions().isEmpty())
			throw new ActuLicenseException(0, "The portal's licence does not allow running reports.");
		return new LocalReportService();
	}
}
