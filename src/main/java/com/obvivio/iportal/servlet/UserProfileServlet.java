/*
 * Serves the signed-in user's own profile as JSON. Every request, GET or POST, is authenticated
 * first, and a failure gets a reply that marks the profile unauthenticated. The operation
 * parameter then picks a branch. GetData merges the user record, the locale, timezone and
 * dashboard preferences, and the volume's security integration setting into one UserProfile.
 * UpdateData parses the data parameter into a UserProfile, may check the existing password before
 * encrypting a new one, and saves the details and preferences together. Authentication hands the
 * portal session to the update branch through a request attribute, and any other operation gets no
 * body.
 */
package com.obvivio.iportal.servlet;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.idapiadapter.AcGetVolumePropertiesAdapter;
import com.obvivio.activeportal.idapiadapter.AcSelectUsersAdapter;
import com.obvivio.activeportal.idapiadapter.AcUpdateUserPrefAdapter;
import com.obvivio.activeportal.idapiadapter.GetUserPreferenceSSIAdapter;
import com.obvivio.activeportal.utils.LoginHandler;
import com.obvivio.activeportal.utils.UserProfile;
import com.obvivio.common.util.LocaleManager;
import com.obvivio.iportal.repository.encyc.IDAPIAdapter;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.TimeZoneManager;
import com.obvivio.repository.file.RepositoryFilePermissionException;
import com.obvivio.schemas.ArrayOfNameValuePair;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.GetUserPreference;
import com.obvivio.schemas.GetUserPreferenceResponse;
import com.obvivio.schemas.NameValuePair;
import com.obvivio.schemas.SelectUsersResponse;
import com.obvivio.schemas.SetUserPreference;
import com.obvivio.schemas.User;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSON;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

public class UserProfileServlet extends HttpServlet 
{
	private static final long serialVersionUID = 1L;
private static transient Logger logger = Logger.getLogger(UserProfileServlet.class.getName());

	private static final String OPERATION_TAG = "operation";
	private static final String PARAM_DATA = "data";
	
	public static final String fakePassword = "f@Ke^@!$p@55V0rD";
	
	public static final String CONTENT_TYPE = "text/javascript;charset=utf-8";
	
	
	/**
	 * Asks the server for the session user's locale, timezone and dashboard preferences in product
	 * family "0". Any exception is logged and turns into null, which getReponseJSONData treats as
	 * "no preferences", so the defaults apply.
	 */
	private GetUserPreferenceResponse getUserPreference(AcRequestHandlerBean requestHandlerBean, UserInfoBean userInfoBean)
	{
		try
		{
			GetUserPreference userPreference = new GetUserPreference();
			userPreference.setUserName(userInfoBean.getUserid());
			userPreference.setProductFamily("0");
			ArrayOfString prefNameList = new ArrayOfString();
			prefNameList.setString(new String[]{"locale", "timezone", "dashboard"});
			userPreference.setPreferenceNameList(prefNameList);
			GetUserPreferenceSSIAdapter gupAdapt = new GetUserPreferenceSSIAdapter();
			gupAdapt.setVolume(userInfoBean.getVolume());			
			gupAdapt.setAuthId(userInfoBean.getAuthid());
			gupAdapt.setUserPrefrenceRequest(userPreference);
			gupAdapt.setParameterHandler(requestHandlerBean);
			return (GetUserPreferenceResponse) gupAdapt.execute();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			logger.warning("Unable to get the User Preferences");
		}
		return null;
	}
	
	/**
	 * Preference names are matched without regard to case, and names other than the three are
	 * ignored. If a name repeats, its last value wins.
	 */
	public JSON getReponseJSONData(UserInfoBean userInfoBean, User user, GetUserPreferenceResponse getUserPrefResponse, Boolean isDisablePwd)
	{
		UserProfile profile = new UserProfile();
		if(getUserPrefResponse != null){
			ArrayOfNameValuePair preference = getUserPrefResponse.getPreference();
			if(preference != null){
				NameValuePair nvPairs[] = preference.getNameValuePair();
				for(int i = 0; i < nvPairs.length; i++) {
					if("timezone".equalsIgnoreCase(nvPairs[i].getName())){
						profile.setTimeZone(nvPairs[i].getValue());
					}else if("locale".equalsIgnoreCase(nvPairs[i].getName())){
						profile.setLanguage(nvPairs[i].getValue());
					}else if("dashboard".equalsIgnoreCase(nvPairs[i].getName())){
						profile.setDashboard(nvPairs[i].getValue());
					}
				}
			}
		}
		// A missing timezone or locale falls back to the server-wide default, so the client always
		// gets both fields; the dashboard has no default and may stay null.
		if(profile.getTimeZone() == null){
			TimeZoneManager tzMgr = TimeZoneManager.instance();
			profile.setTimeZone(tzMgr.getDefaultTimeZone().getName());
		}
		if(profile.getLanguage() == null){
			LocaleManager localeManager = LocaleManager.instance();
			profile.setLanguage(localeManager.getDefaultLocale().getID());
		}
		// A null user, as when the lookup returned nothing, leaves the identity fields unset but
		// still returns the preferences.
		if(user != null){
			profile.setUserID(user.getId());
			profile.setUserName(user.getName());
			profile.setEmail(user.getEmailAddress());
			profile.setHomeFolder(user.getHomeFolder());
			profile.setDescription(user.getDescription());
		}	
		profile.setDisablePwd(isDisablePwd);		
		return JSONSerializer.toJSON(profile);
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException 
	{
		// GET is handled exactly like POST, so both verbs accept the same operations and
		// parameters.
		doPost(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException 
	{
		AcRequestHandlerBean requestHandler = new AcRequestHandlerBean();
		requestHandler.setRequest(req);
		requestHandler.setResponse(resp);			
		
		UserInfoBean userInfoBean = requestHandler.getUserInfoBeanFromSession();		

		String operation = requestHandler.getParameter(OPERATION_TAG);
		User user = null;
			
		// Authentication runs before the operation is looked at; on failure the reply carries only
		// authenticated=false and no operation runs.
		if(!authenticate(req, resp))
		{
			UserProfile profile = new UserProfile();
			
			profile.setAuthenticated(false);

			JSON json = JSONSerializer.toJSON(profile);
			sendJSONResponse(resp, json);
			
			return;
		}
			
		if(operation != null && operation.equalsIgnoreCase("GetData"))
		{		
			AcSelectUsersAdapter selectUsersAdpator = new AcSelectUsersAdapter();
			selectUsersAdpator.setParameterHandler(requestHandler);
			selectUsersAdpator.setName(userInfoBean.getUserid());
			SelectUsersResponse response = (SelectUsersResponse) selectUsersAdpator.execute();
			// If the lookup gives no response, user stays null and the reply carries only
			// preferences and flags.
			if(response != null) {
				user = selectUsersAdpator.getUser();
			}
			
			boolean isDisablePwd = false;
			
			// The Administrator check ignores case. For that account the volume properties are
			// never fetched and the password stays editable. For any other user, a non-zero
			// security integration option disables the password field; for example, an option of 0
			// keeps it enabled.
			if(!"Administrator".equalsIgnoreCase(userInfoBean.getUserid())) {
				AcGetVolumePropertiesAdapter getVolumePropsAdptr = new AcGetVolumePropertiesAdapter();
				getVolumePropsAdptr.setParameterHandler(requestHandler);
				getVolumePropsAdptr.setResultDef(new String[] {"VolumeProperties"});
				getVolumePropsAdptr.setIgnoreConnectionHandle(true);
				getVolumePropsAdptr.execute();
				
				if(getVolumePropsAdptr.getSecurityIntegrationOption() != 0) {
					isDisablePwd = true;
				}
			}

			JSON json = getReponseJSONData(userInfoBean, user, getUserPreference(requestHandler, userInfoBean), isDisablePwd);
			sendJSONResponse(resp, json);			
			
		}
		else if(operation != null && operation.equalsIgnoreCase("UpdateData"))
		{			
			// The data parameter must hold a JSON object whose keys map onto UserProfile
			// properties; toBean fills only the properties present.
			JSONObject jsonObject = JSONObject.fromObject(requestHandler.getParameter(PARAM_DATA));		
			User userBean = new User();
			UserProfile userProfile = (UserProfile)JSONObject.toBean(jsonObject, UserProfile.class);
			
			if(userProfile != null) {
				userBean.setDescription(userProfile.getDescription());
				userBean.setEmailAddress(userProfile.getEmail());								
				userBean.setHomeFolder(userProfile.getHomeFolder());
				// A new password is applied only when one is supplied and it differs from the
				// placeholder "dummy". If login with the existing password is refused or returns an
				// empty auth id, nothing is saved and the client receives the exception.
				if(userProfile.getCurrentPassword() != null && !"dummy".equals(userProfile.getCurrentPassword()))
				{
					try {
						// Stored by authenticate earlier in this same request, which has already
						// returned if no session was found.
						iPortalSession portalSession =  (iPortalSession) req.getAttribute("__portalSession");
						
						IDAPIAdapter idapi = portalSession.getAdapter();
						idapi.setUsername(userInfoBean.getUserid());
						idapi.setPassword(userProfile.getExistingPassword());
						// verify the existing password before accepting the new one
						if(idapi.login().getAuthId().length() > 0) {
							try {
								// The new password is trimmed before encryption, and the encrypted
								// value is only placed on userBean; it reaches the server with the
								// preference update below.
								userBean.setEncryptedPwd(StaticFuncs.getEncryptedUTF8PWD(userProfile.getCurrentPassword().trim()));
								System.out.println("Password changed successfully");
							} catch (Exception exception) {
								exception.printStackTrace();
								logger.warning("unable to encrypt the password");
							}
						} else {
							throw new RepositoryFilePermissionException(userInfoBean.getUserid());
						}
					}catch (RepositoryFilePermissionException e) {
						// The reply body is {"exception":"exception"}, which the client must check
						// for instead of the success marker.
						JSONObject json = new JSONObject();
						json.put("exception", "exception");
						sendJSONResponse(resp, json);
						return;
					}
					
				}
				
				// Preferences are written for product family "All", while the read uses "0". All
				// three pairs are always sent, each with whatever value userProfile holds for it.
				SetUserPreference userPreference = new SetUserPreference();
				userPreference.setUserName(userInfoBean.getUserid());
				ArrayOfNameValuePair prefsList = new ArrayOfNameValuePair();
				NameValuePair locale = new NameValuePair();
				locale.setName("locale");
				locale.setValue(userProfile.getLanguage());
				NameValuePair timezone = new NameValuePair();
				timezone.setName("timezone");
				timezone.setValue(userProfile.getTimeZone());
				NameValuePair dashboard = new NameValuePair();
				dashboard.setName("dashboard");
				dashboard.setValue(userProfile.getDashboard());
				// The session's dashboard path changes before the server call runs, so it is
				// already updated if execute then throws.
				userInfoBean.setPersonalDashboardPath(userProfile.getDashboard());
				prefsList.setNameValuePair(new NameValuePair[] {locale, timezone,dashboard});
				userPreference.setPreference(prefsList);
				userPreference.setProductFamily("All");
		        // Details and preferences go to the server in one call keyed by the session user
		        // id; no id from the data JSON is used.
		        AcUpdateUserPrefAdapter updateUserPrefAdpator = new AcUpdateUserPrefAdapter(userBean, userPreference, userInfoBean.getUserid());	        
		        updateUserPrefAdpator.setParameterHandler(requestHandler);
		        updateUserPrefAdpator.execute();
						
				// Success is reported once execute returns, without looking at what it returned.
				JSONObject json = new JSONObject();
				json.put("success", "success");
				sendJSONResponse(resp, json);
			}
		}		
	}
	
	/**
	 * The content type is set before any bytes are written. An IOException is only printed, so the
	 * client may get a partial or empty body.
	 */
	private void sendJSONResponse(HttpServletResponse response, JSON json) {
		try {
			ServletOutputStream out = response.getOutputStream();
			response.setContentType(CONTENT_TYPE);
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fails when LoginHandler returns an error item or no portal session can be found. On success
	 * it stores the session as the __portalSession attribute, which UpdateData reads later.
	 */
	private boolean authenticate(HttpServletRequest request, HttpServletResponse response)
	{
		AcRequestHandlerBean requestHandlerBean = new AcRequestHandlerBean();
		requestHandlerBean.setRequest(request);
		requestHandlerBean.setResponse(response);		
		LoginHandler loginHandler = new LoginHandler();
		// a non-null result is the error item of a failed authentication
		Object location = loginHandler.authenticate(requestHandlerBean, false);
		if(location != null) {
			return false;
		}
		
		iPortalSession portalSession = loginHandler.getiPortalSession(requestHandlerBean);
		if (portalSession == null) {
			return false;
		}
		request.setAttribute("__portalSession", portalSession);
		
		return true;
	}
}
