/*
 * Serves a file-type wizard's settings to the browser as JSON and stores them back as user
 * preferences. Every request first passes authenticate, which puts the portal session on the
 * request; callers who fail get a wizard object marked not authenticated. The operation parameter
 * picks the path. "get" reads four preferences through getUserPreference and builds the reply in
 * getReponseJSONData, which adds the home folder and the server's file types. "update" parses the
 * data parameter into an FTypeWizard, writes it back as name-value preferences and updates the
 * session profile. Every reply goes out through sendJSONResponse.
 */
package com.obvivio.iportal.servlet;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.idapiadapter.AcGetFileTypesAdapter;
import com.obvivio.activeportal.idapiadapter.AcUpdateUserPrefAdapter;
import com.obvivio.activeportal.idapiadapter.GetUserPreferenceSSIAdapter;
import com.obvivio.activeportal.idapiadapter.IPortalGetFileDetailsAdapter2;
import com.obvivio.activeportal.utils.FTypeWizard;
import com.obvivio.activeportal.utils.LoginHandler;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.schemas.ArrayOfNameValuePair;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.GetFileTypesResponse;
import com.obvivio.schemas.GetUserPreference;
import com.obvivio.schemas.GetUserPreferenceResponse;
import com.obvivio.schemas.NameValuePair;
import com.obvivio.schemas.SetUserPreference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSON;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

/**
 * Servlet implementation class FTypeWizardServlet
 */
public class FTypeWizardServlet extends HttpServlet 
{
	private static final long serialVersionUID = 1L;
	private static transient Logger logger = Logger.getLogger(FTypeWizardServlet.class.getName());
	private static final String OPERATION_TAG = "operation";
	private static final String PARAM_DATA = "data";
	/**
	 * Set as the reply's content type by sendJSONResponse; the body bytes are encoded as UTF-8 to
	 * match it.
	 */
	public static final String CONTENT_TYPE = "text/javascript;charset=utf-8";


	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) 
												throws ServletException, IOException
	{
		// GET and POST share one handler, so the operation and data parameters work from either
		// method.
		doPost(request, response);
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		AcRequestHandlerBean rb = new AcRequestHandlerBean();
		rb.setRequest(request);
		rb.setResponse(response);
		
		UserInfoBean uiBean = rb.getUserInfoBeanFromSession();  
		String operation = rb.getParameter(OPERATION_TAG);
		
		// Authentication is checked before either operation. On failure the reply is a serialized
		// wizard whose authenticated flag is false, so the client can tell it apart from real
		// settings.
		if(!authenticate(request,response))
		{
			FTypeWizard wzd = new FTypeWizard();
			wzd.setAuthenticated(false);
			JSON json = JSONSerializer.toJSON(wzd);
			sendJSONResponse(response, json); 
			return;
		}
		
		// Operation names match without regard to case, so "GET" and "Update" both work. Any other
		// or missing operation falls through and writes no body.
		if(operation != null && operation.equalsIgnoreCase("get"))
		{
			GetUserPreferenceResponse resp = getUserPreference(rb, uiBean);
			JSON json = getReponseJSONData(resp, uiBean, rb);
			sendJSONResponse(response, json); 
		}
		else if(operation != null && operation.equalsIgnoreCase("update"))
		{
			JSONObject dataJson = JSONObject.fromObject(rb.getParameter(PARAM_DATA));
			// The data parameter must be a JSON object whose keys match FTypeWizard's bean
			// properties; json-lib maps them onto the bean through its setters.
			FTypeWizard wzd = (FTypeWizard) JSONObject.toBean(dataJson, FTypeWizard.class);	
			
			if(wzd != null)
			{
				SetUserPreference settings = new SetUserPreference();			
				settings.setUserName(uiBean.getUserid());
				ArrayList<NameValuePair> list =  new ArrayList<NameValuePair> ();
		
				String repoItem =  wzd.getReport();
				// Report and state are sent only when present, so an update without them sends no
				// pair for them. Disabled and finished are always sent, taken from the bean's
				// booleans.
				if(repoItem != null)
				{
					NameValuePair pair =  new NameValuePair();
					pair.setName("ftypeWizardReport");
					pair.setValue(repoItem);
					list.add(pair);
				}				

				String state =  wzd.getState();
				if(state != null)
				{
					NameValuePair pair =  new NameValuePair();
					pair.setName("ftypeWizardState");
					pair.setValue(state);
					list.add(pair);
				}		
				
				NameValuePair pair =  new NameValuePair();
				pair.setName("ftypeWizardDisabled");
				pair.setValue(Boolean.toString(wzd.isDisabled()));
				list.add(pair);
				
				pair =  new NameValuePair();
				pair.setName("ftypeWizardFinished");
				pair.setValue(Boolean.toString(wzd.isFinished()));
				list.add(pair);
				
				ArrayOfNameValuePair ar =  new ArrayOfNameValuePair();
				ar.setNameValuePair((NameValuePair[]) list.toArray(new NameValuePair[list.size()])) ;
				settings.setPreference(ar);
				// Preferences are written under product family "All", while getUserPreference
				// reads them with "0".
				settings.setProductFamily("All");		
				
				// The adapter takes its request context from rb. The success reply below is
				// written only if execute returns without throwing.
				AcUpdateUserPrefAdapter updateUserPrefAdapter =  new AcUpdateUserPrefAdapter(null, settings, null);
				updateUserPrefAdapter.setParameterHandler(rb);
				updateUserPrefAdapter.execute();
				
				JSONObject o = new JSONObject();
				o.put("success", "success");
				sendJSONResponse(response, o); 	
				
				// The session profile is changed after the reply is written, so later requests in
				// this session see the new disabled flag without reloading preferences.
				uiBean.getProfile().setWizardDisabled(wzd.isDisabled());
			}
		}
	}
	
	/**
	 * Builds the wizard reply from a preference response that may be null. Names are matched
	 * without regard to case and unknown names are ignored. A null response or null list leaves
	 * the bean at its defaults.
	 */
	public JSON getReponseJSONData(GetUserPreferenceResponse resp, UserInfoBean uiBean, AcRequestHandlerBean rb)
	{
		FTypeWizard wzd =  new FTypeWizard();
		
		if(resp != null)
		{
			ArrayOfNameValuePair arPrefs =  resp.getPreference();
			if(arPrefs != null )
			{
				NameValuePair[] values =  arPrefs.getNameValuePair();
				for(int i=0; i<values.length;i++ )
				{
					NameValuePair p = values[i];
					if("ftypeWizardReport".equalsIgnoreCase(p.getName()))
					{
						wzd.setReport(p.getValue());
					}
					else if("ftypeWizardState".equalsIgnoreCase(p.getName()))
					{
						wzd.setState(p.getValue());
					}
					else if("ftypeWizardDisabled".equalsIgnoreCase(p.getName()))
					{
						// Boolean.valueOf gives true only for "true" in any case; a missing or
						// malformed value becomes false.
						wzd.setDisabled(Boolean.valueOf(p.getValue()));
					}
					else if("ftypeWizardFinished".equalsIgnoreCase(p.getName()))
					{
						wzd.setFinished(Boolean.valueOf(p.getValue()));
					}
				}				
			}						
		}
		

		// Extra data is loaded unless the wizard is both disabled and finished. For example,
		// disabled=true with finished=false still loads the home folder and the file types.
		if(!wzd.isDisabled() || !wzd.isFinished())
		{
			// Root is the fallback if no home folder is found or the lookup below throws.
			wzd.setUserHomeFolder("/");
			try 
			{
				if(uiBean.getHomefolder() != null && uiBean.getHomefolder().trim().length() != 0)	
				{
					// A trailing slash is appended, so a home folder of " /Home/u1 " becomes
					// "/Home/u1/".
					wzd.setUserHomeFolder(uiBean.getHomefolder().trim() + "/" );
				}
				else if("administrator".equals(uiBean.getUserid()))
				{
					// For the administrator user with no configured home folder, that folder is
					// probed by asking for its time stamp. It is used only if the adapter reports
					// no error object; otherwise root stays.
					IPortalGetFileDetailsAdapter2 getFileDetailsAdapter = new IPortalGetFileDetailsAdapter2();
					getFileDetailsAdapter.setHttpRequest(rb.getRequest());
					getFileDetailsAdapter.setParameterHandler(rb);
					getFileDetailsAdapter.setFileName("/Home/administrator/");
					getFileDetailsAdapter.setResultDef(new String[]{"TimeStamp"});
					getFileDetailsAdapter.execute();
					if(getFileDetailsAdapter.getErrorObj() == null)
					{
						wzd.setUserHomeFolder("/Home/administrator/");
					}
				}				
			} 
			catch (Exception e) 
			{
				// Any failure in the lookup is logged, and the wizard keeps whatever folder was
				// set before it.
				e.printStackTrace();
				logger.warning("Unable to get the User Hoem Folder");	
			}			

			// The wizard's first page lists the file types of the server.
			AcGetFileTypesAdapter fileTypesAdapter = new AcGetFileTypesAdapter();
			fileTypesAdapter.setParameterHandler(rb);
			GetFileTypesResponse fileTypes = (GetFileTypesResponse) fileTypesAdapter.execute();
			// If the adapter returns nothing or no list, the file types stay unset on the bean.
			if(fileTypes != null && fileTypes.getFileTypes() != null)
			{
				wzd.setFileTypes(fileTypes.getFileTypes().getString());
			}
		}	
		
		return JSONSerializer.toJSON(wzd);
	}
	
	/**
	 * Asks for exactly the four wizard preferences of the session user, on product family "0". Any
	 * exception is logged and null is returned, which getReponseJSONData treats as no stored
	 * preferences.
	 */
	private GetUserPreferenceResponse getUserPreference(AcRequestHandlerBean rb, UserInfoBean uiBean)
	{
		GetUserPreferenceResponse ssiPreference = null; 
		
		try 
		{
			GetUserPreference preference = new GetUserPreference();
			preference.setUserName(uiBean.getUserid());
			preference.setProductFamily("0");

			ArrayOfString st = new ArrayOfString();
			st.setString(new String[] {
						"ftypeWizardReport",
						"ftypeWizardState",
						"ftypeWizardDisabled",
						"ftypeWizardFinished"});
						
			preference.setPreferenceNameList(st);
			GetUserPreferenceSSIAdapter getUserPrefAdapter = new GetUserPreferenceSSIAdapter();
			getUserPrefAdapter.setVolume(uiBean.getVolume());
			getUserPrefAdapter.setAuthId(uiBean.getAuthid());
			getUserPrefAdapter.setUserPrefrenceRequest(preference);
			getUserPrefAdapter.setParameterHandler(rb);
			ssiPreference = (GetUserPreferenceResponse) getUserPrefAdapter.execute();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			logger.warning("Unable to get the User Preferences");		
		}
		
		return ssiPreference;
	}
	
	/**
	 * Writes the JSON text as UTF-8 bytes and flushes. An IOException is printed and swallowed, so
	 * callers never see a write failure.
	 */
	private void sendJSONResponse(HttpServletResponse res, JSON json)
	{
		try 
		{
			ServletOutputStream os = res.getOutputStream();
			res.setContentType(CONTENT_TYPE);
			os.write(json.toString().getBytes("UTF-8"));
			os.flush();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * A non-null result from LoginHandler.authenticate counts as failure. On success the portal
	 * session is stored as the request attribute __portalSession for code later in the same
	 * request; a missing session also counts as failure.
	 */
	private boolean authenticate(HttpServletRequest req, HttpServletResponse res) 
	{
		AcRequestHandlerBean rb = new AcRequestHandlerBean();
		rb.setRequest(req);
		rb.setResponse(res);
		
		LoginHandler handler = new LoginHandler();

		if(handler.authenticate(rb,false) != null) 
		{
			return false;
		}
		
		iPortalSession portalSession = handler.getiPortalSession(rb);
		if (portalSession != null)
		{
			req.setAttribute("__portalSession", portalSession);
			return true;
		}
		else
		{
			return false;
		}
	}
}
