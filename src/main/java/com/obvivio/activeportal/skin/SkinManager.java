package com.obvivio.activeportal.skin;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.skin.config.AccessType;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.beans.message.MessageItem;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The skins of the portal and who may use them (the skin access configuration that SkinManagerEx
 * loads), seen from one request.
 */
public class SkinManager {

	private final Map<String, AccessType> access;
	private final HttpServletRequest request;

	SkinManager(Map<String, AccessType> access, HttpServletRequest request) {
		this.access = access;
		this.request = request;
	}

	/** The access of a skin; null when the configuration does not name it. */
	public AccessType getSkinAccess(String skinName) {
		return skinName == null ? null : access.get(skinName);
	}

	/**
	 * Whether the session's user may use the session's skin: it must be configured, and a private
	 * skin is open only to users with the Customize feature (who edit skins).
	 *
	 * @return null when the skin may be used, else the reason
	 */
	public MessageItem validateSkinAccess() {
		AcRequestHandlerBean bean = new AcRequestHandlerBean();
		bean.setRequest(request);
		UserInfoBean userInfo = bean.getUserInfoBeanFromSession();
		String skinName = userInfo.getSkinName();
		AccessType type = getSkinAccess(skinName);
		if (type != null && ("default".equalsIgnoreCase(type.getPrivilege()) || "public".equalsIgnoreCase(type.getPrivilege())
				|| userInfo.getFeatureOptionsBean().isCustomizeFeature())) {
			return null;
		}
		MessageItem error = new MessageItem(type == null ? "ERRMSG_SKIN_NOT_FOUND" : "skincustomization.error.skinaccess");
		error.setLocale(userInfo.getLocale());
		error.addArgument(skinName);
		return error;
	}
}
