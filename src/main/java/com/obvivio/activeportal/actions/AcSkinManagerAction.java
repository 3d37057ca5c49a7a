package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.LinkBean;
import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.forms.SkinManagerActionForm;
import com.obvivio.activeportal.skin.SkinConfig;
import com.obvivio.activeportal.skin.SkinManager;
import com.obvivio.activeportal.skin.SkinManagerEx;
import com.obvivio.activeportal.skin.config.Skin;
import com.obvivio.activeportal.utils.FileUtility;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;

import java.io.File;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AcSkinManagerAction extends AcBaseAction
{
	/**
	 * Both patterns also feed getDefaultCloneName, which escapes only spaces and parentheses and
	 * needs "{0}" in each (and "{1}" in mclone). Any other regex metacharacter or a missing
	 * placeholder breaks clone-name generation.
	 */
	static public final String fclone = "Clone of {0}";
	static public final String mclone = "Clone ({0}) of {1}";

    /**
     * Requires the customize feature; returns early with the common-operations error forward or a
     * permission error before any form or skin work.
     */
    public ActionForward execute( ActionMapping mapping, ActionForm form, HttpServletRequest request,  HttpServletResponse response )
    {
		AcRequestHandlerBean requestBean   = new AcRequestHandlerBean();
		requestBean.setRequest( request );

		// Populate right pane bean with common data
		String     strError        = commonActionOperations( requestBean, response);
		MessageItem pMessageItem   = null;

		if (strError != null) {
			requestBean.release();
			 return mapping.findForward(strError);
		}
		UserInfoBean Ud = requestBean.getUserInfoBeanFromSession();

		if (!Ud.getFeatureOptionsBean().isCustomizeFeature())
		{
			MessageItem pError = new MessageItem("errors.functionality.permissiondenied");
			pError.addArgument( "Customization" );
			requestBean.release();
			return mapping.findForward( resolveErrorForward( request, pError ) );
		}

		String operation = requestBean.getParameterFromHttpRequest("operation", "");
		String skin1     = requestBean.getParameterFromHttpRequest("skin1", "").trim();
		String skin2     = requestBean.getParameterFromHttpRequest("skin2", "").trim();

		SkinManagerActionForm pForm = (SkinManagerActionForm) form;
		pForm.setDeleteJsPrompt(getResources(request).getMessage(Ud.getAcLocale().getJavaLocale(),"skincustomization.jsprompt.delete"));
		pForm.setCloneJsPrompt(getResources(request).getMessage(Ud.getAcLocale().getJavaLocale(),"skincustomization.jsprompt.clone"));
		pForm.setCloneJsErrorPrompt(getResources(request).getMessage(Ud.getAcLocale().getJavaLocale(),"skincustomization.jsprompt.clonenameerror"));


		// add breadcrumbs
		Vector vCrumbs = new Vector();
		vCrumbs.add(new LinkBean("", getResources(request).getMessage(Ud.getLocale(), "LBL_SKINS")));
		vCrumbs.add(new LinkBean("", getResources(request).getMessage(Ud.getLocale(), "LBL_MANAGER")));
		request.setAttribute("breadcrumbs", vCrumbs);


		// The reload attribute is acted on once and then removed from the request.
		String reload = (String)request.getAttribute("reload");
		pForm.setDoReload("true".equals(reload));
		if (reload != null)
			request.removeAttribute("reload");

		// An empty operation only lists the skins.
		if (operation.compareTo("")!=0) {
			if (operation.compareTo("preview")==0) {
				// Preview switches the session's skin and forces a page reload so the new skin
				// shows.
				Ud.setSkinName(skin1, true);
				pForm.setDoReload(true);
			} else if (operation.compareTo("war")==0) {
				String tdir = "";
				// Locked on the user's bean so one session builds one war at a time. The random
				// 10-character directory keeps concurrent downloads from overwriting each other.
				synchronized(Ud) {					
					String tempdirName = StaticFuncs.GetRandomString(10);
					tdir = FileUtility.getTemporaryDirectory() + File.separator + tempdirName;
					try {
						(new File(tdir)).mkdirs();
					}
					catch(SecurityException e) {				
					}

					String tmpwarfile = FileUtility.getTemporaryDirectory() + File.separator + tempdirName + File.separator + "acweb.war";
					String root       = FileUtility.getRealPath("");
					// With no real path there is no on-disk web root to package, so this is
					// reported as a deployment error.
					if (root == null) {
						pMessageItem = new MessageItem( "skincustomization.error.wardeployment");
					}
					else {
						boolean ok = FileUtility.createWarFile(root, tmpwarfile);
						if (!ok) {
							pMessageItem = new MessageItem( "skincustomization.error.war");
						}
					}
					if (pMessageItem == null) {
						ActionForward forward = mapping.findForward("downloadwar");
						// The random directory name goes into the URL so the download forward can
						// find the file, e.g. "<forward path>/<dir>/acweb.war?save=true".
						StringBuffer buffer = new StringBuffer().append( forward.getPath() ).append("/").append(tempdirName).append("/acweb.war?save=true");
						String sUrl = buffer.toString();
						requestBean.release();
						return new ActionForward(sUrl);
					}
				}
			} else {
				pMessageItem = performSkinOperation( operation, skin1, skin2, request);
			}
		}
		// Errors keep the user on this page. The skin list is filled here because this path
		// returns before the normal listing below.
		if (pMessageItem!=null) {
			pMessageItem.setStayInThisPage(true);
			request.setAttribute("__ERROR__MESSAGE", pMessageItem);
			populateSkinList(request, pForm);
			requestBean.release();
			return mapping.findForward("success");
		}
		populateSkinList(request, pForm);

		// A pending redirect URL switches the result to the "goto" forward.
		String rURL = getRedirectUrl( requestBean );
		requestBean.release();
		if ( rURL != null )
			return mapping.findForward( "goto" );
		else
			return mapping.findForward("success");
    }

	/**
	 * Returns null on success or on an unknown operation, otherwise the message to show.
	 */
	private MessageItem performSkinOperation(String operation, String skin1, String skin2, HttpServletRequest request)
	{
		SkinManager skinManager = SkinManagerEx.getInstance( request );
		if (operation.compareTo("clone")==0) {
			// Names must be one or more letters, digits, whitespace or parentheses, so an empty
			// name is rejected.
			if (!isValidSkinName(skin2)) {
				MessageItem pMessageItem = new MessageItem();
				pMessageItem.setKey("skincustomization.jsprompt.clonenameerror");
				return pMessageItem;
			}
			else if (skinManager.isMarkedForDeletion(skin2) && skinExists(skin2,request)) {
				MessageItem pMessageItem = new MessageItem();
				pMessageItem.addArgument(skin2);
				pMessageItem.setKey("ERRMSG_SKIN_CLONE_NOT_DELETED");
				return pMessageItem;
			}
			else if (skinExists(skin2, request)) {
				MessageItem pMessageItem = new MessageItem();
				pMessageItem.addArgument(skin2);
				pMessageItem.setKey("ERRMSG_SKIN_CLONE_DUPLICATE");
				return pMessageItem;
			}
			
			try {
				if (!skinManager.cloneSkin(skin1, skin2)) {
					return new MessageItem("skincustomization.error.clonefailed");
				} else {
					if (!skinManager.saveSkinAccessConfig()) {
						return new MessageItem("skincustomization.error.skinaccess");
					} else {
						// Make description of the cloned skin unique
						SkinConfig config = skinManager.getSkinConfig(skin2);
						String descrBase = skin2;
						String descr = descrBase;
						// Tries the skin name, then appends 0, 1, 2...: for "MySkin" the
						// candidates are "MySkin", "MySkin0", "MySkin1".
						for (int descrSuffix = 0; !skinManager.isUniqueDescription(descr, skin2); ++descrSuffix)
							descr = descrBase + String.valueOf(descrSuffix);
						config.getSkin().setDescription(descr);
						skinManager.saveSkinConfig(skin2);
					}
				}
			}
			catch(Exception e) {
				StaticFuncs.dbgln(e.toString());
				return new MessageItem("skincustomization.error.clonefailed");
			}
		}
		else if (operation.compareTo("delete")==0) {
				skinManager.removeSkin(skin1);
				if (!skinManager.saveSkinAccessConfig()) {
					return new MessageItem("skincustomization.error.deletefailed"); 
				}
		}
		else if (operation.compareTo("public")==0) {
			// Toggles access: any privilege other than "public" becomes public, and "public"
			// becomes non-public.
			skinManager.setPublic(skin1, (skinManager.getSkinAccess(skin1).getPrivilege().compareToIgnoreCase("public")!=0));
			if (!skinManager.saveSkinAccessConfig()) {
				return new MessageItem("skincustomization.error.skinaccess");
			}
		}
		else if (operation.compareTo("default")==0) {
			if (!skinManager.setDefaultSkin(skin1)) {
				MessageItem pMessageItem = new MessageItem();
				pMessageItem.addArgument(skin1);
				pMessageItem.setKey("skincustomization.error.default");
				return pMessageItem;
			}
			if (!skinManager.saveSkinAccessConfig()) {
				return new MessageItem("skincustomization.error.skinaccess");
			}
		}

		// Ok
		return null;
	}
	private MessageItem populateSkinList( HttpServletRequest request, SkinManagerActionForm pForm)
	{
		SkinManager skinManager	     = SkinManagerEx.getInstance(request);

		Vector  skins = skinManager.getSkins();
		
		for (Iterator it = skins.iterator(); it.hasNext(); ) {
			SkinConfig skinconfig = (SkinConfig) it.next();
			Skin    skin = skinconfig.getSkin();
			String  name = skinconfig.getName();
			String description = skin.getDescription();

			String dcn;
			try {								
				dcn = getDefaultCloneName(name,request);
			}
			catch (RESyntaxException e) {
				// The patterns are built from the constants, so this only fires if they change.
				// Skins already added stay listed and the rest are skipped.
				return null;
			}
			boolean isDefault = skinManager.getSkinAccess(name).getPrivilege().compareToIgnoreCase("default") == 0;
			boolean isPublic = skinManager.getSkinAccess(name).getPrivilege().compareToIgnoreCase("public") == 0;
			// A default skin is always shown as public.
			if (isDefault) {
				isPublic = true;
			}			
			pForm.addSkin( name, description, isDefault, isPublic, dcn );
		}
		return null;
	}

	// Utilities -- For new skin name
	// Default name for the clone should be:
	// "Clone of {0}" in case there is no clone yet, or
	// "Clone ({1}) of {0}" in the case when the skin {0} has a clone and in this case
	// the next clone of {0} should have the counter of the previous one increased by 1
	// An example. Imagine the initial skin called "MySkin". When a clone is created, we default the name of the clone to be:
	// "Clone of MySkin"
	// Now imagine this clone has another clone. For this clone, the default name should be:
	// "Clone (2) of MySkin"
	// One more clone for MySkin will be:
	// "Clone (3) of MySkin"
	// Also, a request to clone a skin, which is a clone should not 'sum up' the clonings. Example:
	// Again, imagine the 'MySkin' and two of its clones: "Clone of MySkin" and "Clone (2) of MySkin"
	// A request to clone the "Clone (2) of MySkin" should not result in the default name: 
	// "Clone (3) of Clone (2) of MySkin"
	// It should be:
	// "Clone (3) of MySkin", where this time the counter is increased BEFORE the clone is done.
	private static String getDefaultCloneName(String skin, HttpServletRequest request) throws RESyntaxException {
		StringBuffer mfs = new StringBuffer();
		StringBuffer mms = new StringBuffer();
		int i;
		for (i=0; i<fclone.length(); i++) {
			String s = String.valueOf(fclone.charAt(i));
			if (s.compareTo(" ")==0) {
				mfs.append("\\s");
			}
			else if (s.compareTo("(")==0) {
				mfs.append("\\(");
			}
			else if (s.compareTo(")")==0) {
				mfs.append("\\)");
			}
			else {
				mfs.append(s);
			}
		}
		// Turns "Clone\sof\s{0}" into the pattern "Clone\sof\s([\w\s]*)". fre, on the prefix
		// alone, is used to split off the source name.
		int mp0 = mfs.indexOf("{0}");
		String fstart = mfs.substring(0, mp0);
		RE fre = new RE(fstart);
		String fend   = mfs.substring(mp0+("{0}").length());
		mfs = new StringBuffer(fstart).append("([\\w\\s]*)").append(fend);

		for (i=0; i<mclone.length(); i++) {
			String s = String.valueOf(mclone.charAt(i));
			if (s.compareTo(" ")==0) {
				mms.append("\\s");
			}
			else if (s.compareTo("(")==0) {
				mms.append("\\(");
			}
			else if (s.compareTo(")")==0) {
				mms.append("\\)");
			}
			else {
				mms.append(s);
			}
		}

		int map0  = mms.indexOf("{0}");
		String mastart = mms.substring(0, map0);
		// mare splits on either "Clone (" or ") ": "Clone (2) of MySkin" gives ["", "2", "of
		// MySkin"].
		RE mare = new RE(mastart + "|\\)\\s");
		String maend   = mms.substring(map0+("{0}").length());
		mms = new StringBuffer(mastart).append("([0-9]*)").append(maend);

		int map1  = mms.indexOf("{1}");
		String mastart2 = mms.substring(0, map1);
		String maend2   = mms.substring(map1+("{1}").length());
		// mmi matches the numbered form: "Clone\s\(([0-9]*)\)\sof\s([\w\s]*)".
		StringBuffer mmi = new StringBuffer(mastart2 + "([\\w\\s]*)" + maend2);

		// Form the default name
		String defaultname = MessageFormat.format(fclone, new Object[] { skin });
		RE mfre = new RE(mfs.toString());
		RE mcom = new RE(mmi.toString());

		String skinName = skin;
		// If the source itself has the numbered form, skinName stays the source name. The source
		// exists, so the loop below immediately bumps its counter: "Clone (2) of MySkin" yields
		// "Clone (3) of MySkin".
		if (mfre.match(skin) || mcom.match(skin) || skinExists(defaultname, request)) { // Skin is already a clone
			if (mfre.match(skin)) { // Skin has a clone already
				// The most complex of all cases, when the skin is already a clone of another skin
				// and it is a subject to clone
				String[] pars = fre.split(skin);
				String spars = MessageFormat.format(mclone, new Object[] { "2", pars[1] });
				skinName = spars;
			}
			else if (skinExists(defaultname, request)) {
				// It is OK that the skin to clone is an initial skin,
				// but there is a clone already present
				String spars = MessageFormat.format(mclone, new Object[] { "2", skin });
				skinName = spars;
			}
			// Only reached with skinName in the numbered form, so pars[1] is the counter digits
			// and pars[2] starts with "of ".
			while (skinExists(skinName, request)) { // This clone exists, too
				String[] pars = mare.split(skinName);
				int counter   = Integer.parseInt(pars[1]) + 1;
				String basename = pars[2];
				// If there is a known prefix to be stripped off, strip it and place on the disk in
				// accordance to clone name counter
				int bpos  = basename.indexOf(" ");
				if (bpos >= 0 && bpos < basename.length()) {
					basename = basename.substring(bpos+1);
				}
				String spars = MessageFormat.format(mclone, new Object[] { new Integer(counter).toString(), basename });
				skinName = spars;
			}
		}
		else // The skin to clone is an initial one. NO clone of it exists
			skinName = defaultname;

		return skinName;
	}


	
	
	private static boolean isValidSkinName(String sdcn) {
		try {
			int mProperties = 0;
			int mns = RE.MATCH_SINGLELINE;
			mProperties += mns;			
			RE mwlkint = new RE("^([A-Za-z0-9\\s\\(\\)]+)$", mProperties );
			return mwlkint.match(sdcn);
		}
		catch (RESyntaxException mse) {
			;
		}
		return false;
	}

	/**
	 * Existence means a skin directory on disk, not an entry in the skin list.
	 */
	private static boolean skinExists(String skin, HttpServletRequest request) {
		SkinManager skinManager	     = SkinManagerEx.getInstance(request);
		return skinManager.existsSkinPhysicalDirectory(skin);
	}
}
