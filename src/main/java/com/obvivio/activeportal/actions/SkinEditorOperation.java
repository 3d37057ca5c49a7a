/*
 * Carries out one skin-editor request. It bundles the mapping, request, session, user info and
 * form. perform checks the customization permission, reloads the skin into the form when a name is
 * given, sets breadcrumbs and then acts on the command: "ok" and "apply" check that the
 * description is unique, copy uploaded images and save the skin config. "cancel" drops the form
 * from the session, and "reload" re-reads the skin. loadSkin turns the config's groups into the
 * GroupBean arrays that saveUploadedImages later walks, so an image save depends on an earlier
 * load having filled the form.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.GroupBean;
import com.obvivio.activeportal.beans.LinkBean;
import com.obvivio.activeportal.beans.SkinBean;
import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.forms.SkinEditorActionForm;
import com.obvivio.activeportal.skin.SkinConfig;
import com.obvivio.activeportal.skin.SkinManager;
import com.obvivio.activeportal.skin.SkinManagerEx;
import com.obvivio.activeportal.skin.config.GroupType;
import com.obvivio.activeportal.skin.config.Image;
import com.obvivio.activeportal.skin.config.Style;
import com.obvivio.activeportal.utils.FileUtility;
import com.obvivio.iportal.utils.Utility;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.beans.message.MessageItem;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

class SkinEditorOperation
{
	/**
	 * Every field is set once by the constructor and shared by perform and the private helpers.
	 */
	private ActionMapping mapping = null;
	private HttpServletRequest request = null;
	private HttpServletResponse response = null;
	private UserInfoBean userInfoBean = null;
	private HttpSession session = null;
	private AcRequestHandlerBean requestHandler = null;
	private SkinEditorActionForm skinEditorForm = null;
	// Refer AcBaseAction.
	private AcSkinEditorAction action = null;

  	/**
	 * Construct an object that contains all the interesting objects that is needed for processing.
	 *
	 * @param action The AcSkinEditorAction instance that owns this operation
	 * @param mapping The ActionMapping used to select this instance
	 * @param form The optional ActionForm bean for this request
	 * @param paramHandler paramHandler of the current request
	 * @param response The AcBaseAction's HTTP response we are creating
	 **/
	public SkinEditorOperation(AcSkinEditorAction action, ActionMapping mapping,
							   ActionForm form, AcRequestHandlerBean paramHandler,
							   HttpServletResponse response)
	{
		this.action = action;
		this.mapping = mapping;
		this.request = paramHandler.getRequest();
		this.requestHandler = paramHandler;
		this.response = response;
		// getSession() creates a session when none exists; "ok" and "cancel" later remove the
		// form's attribute from it.
		this.session = request.getSession();
		this.userInfoBean = paramHandler.getUserInfoBeanFromSession();
		this.skinEditorForm = (SkinEditorActionForm)form;
	}

	public ActionForward perform()
	{
		try
		{
			// The permission check runs before any skin is loaded or any file is touched.
			if(! userInfoBean.getFeatureOptionsBean().isCustomizeFeature())
			{
				// No Permission
				MessageItem message = new MessageItem("errors.functionality.permissiondenied");
				message.addArgument("Customization");
				return mapping.findForward(action.resolveErrorForward(request, message));
			}

			// A non-null name means the skin is read fresh into the form; otherwise the config
			// already held by the form is used.
			if( skinEditorForm.getName() != null){
				loadSkin();
			}

			String skinName = skinEditorForm.getSkinConfig().getName();
			if(null == skinEditorForm.getSkinConfig()){
				throw new Exception("Invalid skin " + skinName);
			}

			// The first breadcrumb links back to the input page, with the common configure
			// parameters appended as a query string; the second names the skin being customised.
			String input = response.encodeURL(request.getContextPath() + mapping.getInput());
			StringBuffer otherparam = Utility.getCommonConfigureParam(userInfoBean);
			if(otherparam != null && otherparam.length() > 0){
				input += "?" + otherparam;
			}

			Vector breadcrumbs = new Vector();
			breadcrumbs.add(new LinkBean(input, action.getResources(request).getMessage(userInfoBean.getLocale(), "LBL_SKINS")));
			String customize = action.getResources(request).getMessage(userInfoBean.getLocale(), "LBL_CUSTOMIZE") + " " + skinEditorForm.getSkinConfig().getName();
			breadcrumbs.add(new LinkBean("", customize));
			request.setAttribute("breadcrumbs", breadcrumbs);

			String command = skinEditorForm.getCommand();
			// doReload is cleared on every request, so only an "apply" on this request sets it.
			skinEditorForm.setDoReload(false);
			// "ok" saves, removes the form from the session and returns to the input page with
			// "reload" set; on a non-unique description, nothing is saved.
			if ("ok".equals(command)) {
				String description = skinEditorForm.getDescription();
				SkinManager skinManager = SkinManagerEx.getInstance(request);
				if(! skinManager.isUniqueDescription(description, skinName)){
					MessageItem message = new MessageItem("skincustomization.error.nonuniquedescription");
					message.addArgument(description);
					return mapping.findForward(action.resolveErrorForward(request, message));
				}
				this.saveUploadedImages();
				this.saveSkin();
				session.removeAttribute(mapping.getAttribute());
				request.setAttribute("reload", "true");
				return new ActionForward(mapping.getInput());
			} else if ("cancel".equals(command)) {
				session.removeAttribute(mapping.getAttribute());
				return new ActionForward(mapping.getInput());
			} else if ("apply".equals(command)) {
				String description = skinEditorForm.getDescription();
				SkinManager skinManager = SkinManagerEx.getInstance(request);
				if(! skinManager.isUniqueDescription(description, skinName)){
					MessageItem message = new MessageItem("skincustomization.error.nonuniquedescription");
					message.addArgument(description);
					return mapping.findForward(action.resolveErrorForward(request, message));
				}
				this.saveUploadedImages();
				this.saveSkin();
				skinEditorForm.setDoReload(true);
			} else if ("reload".equals(command)) {
				// "reload" rebuilds the form from the skin named in the current config and then
				// asks the manager to reload that skin.
				skinEditorForm.setName(skinName);
				loadSkin();
				SkinManagerEx.getInstance(request).reloadSkin(skinName);
			}
		}
		catch(Exception exp)
		{
			// Any exception becomes an error message, built from the exception's own text, on the
			// input page with stay-in-page set.
			MessageItem errorItem = new MessageItem();
            errorItem.setMessage(exp.getMessage());
            errorItem.setStayInThisPage(true);
            this.request.setAttribute("__ERROR__MESSAGE", errorItem);
            return new ActionForward(mapping.getInput());
		}

        // Redirect the page to the url given assuming relative path.
        String redirectUrl = this.action.getRedirectUrl(this.requestHandler);

        // Reached after "apply", "reload" or an unknown or absent command: "goto" when a redirect
        // URL is present, "success" otherwise.
        return(redirectUrl != null ? mapping.findForward("goto")
                        : mapping.findForward("success"));
    }

	private MessageItem saveUploadedImages()
	{
		// Walks the group and image arrays built by loadSkin; an empty uploaded-image path means
		// that image has nothing to copy.
		GroupBean[] groups = skinEditorForm.getGroups();

		for (int i = 0; i < groups.length; i++) {
			GroupBean groupBean = groups[i];
			SkinBean[] imageBeans = groupBean.getImages();

			for (int j = 0; j < imageBeans.length; j++) {
				SkinBean imageBean = imageBeans[j];
				boolean needCopy = imageBean.getUploadedImage().length() > 0;
				if (needCopy) {
					String sourceFile = imageBean.getUploadedImage();
					String uri = skinEditorForm.getSkinConfig().getURIPath(imageBean.getImage().getFilename());
					String targetFile = FileUtility.getRealPath(uri);
					File fileSource = new File(sourceFile);
					File fileTarget = new File(targetFile);
					// A missing source file is skipped without an error. Any existing target is
					// deleted, and its height entry removed, before the copy, and the new file's
					// height is recorded afterwards.
					if (fileSource.exists()){
						try {
							if( fileTarget.exists() ){
								fileTarget.delete();
								SkinConfig.rmImgHeightFromTable(targetFile);
							}
							FileUtility.copy(sourceFile, targetFile);
							SkinConfig.saveImgHeight(targetFile);
						} catch (SecurityException secExp){
							request.setAttribute("__ERROR__MESSAGE", new MessageItem("skincustomization.error.filecopy"));
							continue;
						} catch (IOException ioExp){
							request.setAttribute("__ERROR__MESSAGE", new MessageItem("skincustomization.error.filecopy"));
							continue;
						}

						// After a successful copy, the bean points at the skin URI and its upload
						// path is cleared, so a later save does not copy it again; the uploaded
						// source file is then deleted.
						imageBean.setImageURL(uri);
						imageBean.setUploadedImage("");
						try {
							fileSource.delete();
						} catch (SecurityException secExp){
							// ignore as long as it is copied.
						}
					}
				}
			}
		}
		// Returns null on every path.
		return null;
	}

	private void saveSkin()
	{
		// The edited skin from the form replaces the skin in the manager's config before saving; a
		// failed save only sets an error attribute, and perform carries on as if it succeeded.
		SkinManager skinManager = SkinManagerEx.getInstance(request);
		String skinName = skinEditorForm.getSkinConfig().getName();
		SkinConfig skinConfig = skinManager.getSkinConfig(skinName);
		skinConfig.setSkin(skinEditorForm.getSkinConfig().getSkin());
		if (! skinManager.saveSkinConfig(skinName)){
			request.setAttribute("__ERROR__MESSAGE", new MessageItem("skincustomization.error.saveskin"));
		}
	}

	private MessageItem loadSkin()
	{
		// Each content flag is reset to false and set to true only when a matching image or style
		// is found.
		String skinName = skinEditorForm.getName();
		SkinManager skinManager = SkinManagerEx.getInstance(request);
		SkinConfig skinConfig = skinManager.loadSkinConfig(skinName);
		skinEditorForm.setSkinConfig(skinConfig);
		// Apply is offered only when the skin being edited is the user's current skin.
		skinEditorForm.setHasApplyButton( userInfoBean.getSkinName().equals(skinName) );
		skinEditorForm.setHasImages(false);
		skinEditorForm.setHasColors(false);
		skinEditorForm.setHasFonts(false);
		skinEditorForm.setHasStyles(false);

		Iterator it = skinConfig.getSkin().getGroups().getGroup().iterator();
		int groupsCount = skinConfig.getSkin().getGroups().getGroup().size();
		// The arrays are sized from the list sizes, so the indexes i and j fill them exactly.
		GroupBean[] groupsBean = new GroupBean[groupsCount];
		int i = 0;

		while (it.hasNext()) {
			GroupType group = (GroupType)it.next();
			GroupBean groupBean = new GroupBean();
			groupBean.setDescription(group.getDescription());
			groupsBean[i] = groupBean;

			SkinBean[] groupImages = new SkinBean[group.getImages().getImage().size()];
			Iterator it_image = group.getImages().getImage().iterator();
			int j = 0;
			while (it_image.hasNext()) {
				skinEditorForm.setHasImages(true);
				Image image = (Image)it_image.next();
				SkinBean imageBean = new SkinBean();
				imageBean.setImage(image);
				imageBean.setImageURL(skinConfig.getPath(image.getFilename()));
				imageBean.setUploadedImage("");
				groupImages[j] = imageBean;
				j++;
			}
			groupBean.setImages(groupImages);

			List colors = new LinkedList();
			List fonts = new LinkedList();
			List styles = new LinkedList();
			for(Iterator itrStyles = group.getStyles().getStyle().iterator(); itrStyles.hasNext();) {
				Style style = (Style)itrStyles.next();
				SkinBean styleBean = new SkinBean();
				styleBean.setStyle(style);
				// Types are lowercased, then sorted in order: those containing "color", or equal
				// to "background", go to colors; then those containing "font" go to fonts; the
				// rest go to styles. Example: "Font-Color" becomes "font-color", which matches
				// "color" first and lands in colors.
				String type = style.getType().toLowerCase();
				if (-1 != type.indexOf("color") || "background".equals(type) ) {
					skinEditorForm.setHasColors(true);
					colors.add(styleBean);
				} else if (-1 != type.indexOf("font")) {
					skinEditorForm.setHasFonts(true);
					fonts.add(styleBean);
				} else {
					skinEditorForm.setHasStyles(true);
					styles.add(styleBean);
				}
			}
			groupBean.setColors((SkinBean[])colors.toArray(new SkinBean[colors.size()]));
			groupBean.setFonts((SkinBean[])fonts.toArray(new SkinBean[fonts.size()]));
			groupBean.setStyles((SkinBean[])styles.toArray(new SkinBean[styles.size()]));

			i++;
		}
		skinEditorForm.setGroups(groupsBean);
		return null;
	}

}
