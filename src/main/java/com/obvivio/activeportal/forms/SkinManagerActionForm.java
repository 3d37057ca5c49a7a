/*
 * Builds the list of skins for the skin manager page. addSkin wraps each skin's values in an
 * immutable SkinItem and appends it, and getSkins hands out the live list in insertion order. The
 * prompt strings and the reload flag are plain properties.
 */
package com.obvivio.activeportal.forms;

import java.util.ArrayList;
import java.util.List;

import org.apache.struts.action.ActionForm;

/**
 * The skin manager page: the skins (name, description, default, public, the name offered for a
 * copy), the prompts of its scripts and whether the page reloads the portal.
 */
public class SkinManagerActionForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	/** One skin of the list. */
	public static class SkinItem {

		private final String name;
		private final String description;
		private final boolean isDefault;
		private final boolean isPublic;
		private final String cloneName;

		SkinItem(String name, String description, boolean isDefault, boolean isPublic, String cloneName) {
			this.name = name;
			this.description = description;
			this.isDefault = isDefault;
			this.isPublic = isPublic;
			this.cloneName = cloneName;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public boolean isDefault() {
			return isDefault;
		}

		public boolean isPublic() {
			return isPublic;
		}

		public String getCloneName() {
			return cloneName;
		}
	}

	/**
	 * The list is final and never replaced, so the one getSkins returns is the same one addSkin
	 * appends to; a caller that modifies it changes the form's list.
	 */
	private final List<SkinItem> skins = new ArrayList<SkinItem>();
	private String deleteJsPrompt;
	private String cloneJsPrompt;
	private String cloneJsErrorPrompt;
	private boolean doReload;

	public void addSkin(String name, String description, boolean isDefault, boolean isPublic, String cloneName) {
		skins.add(new SkinItem(name, description, isDefault, isPublic, cloneName));
	}

	public List<SkinItem> getSkins() {
		return skins;
	}

	public String getDeleteJsPrompt() {
		return deleteJsPrompt;
	}

	public void setDeleteJsPrompt(String deleteJsPrompt) {
		this.deleteJsPrompt = deleteJsPrompt;
	}

	public String getCloneJsPrompt() {
		return cloneJsPrompt;
	}

	public void setCloneJsPrompt(String cloneJsPrompt) {
		this.cloneJsPrompt = cloneJsPrompt;
	}

	public String getCloneJsErrorPrompt() {
		return cloneJsErrorPrompt;
	}

	public void setCloneJsErrorPrompt(String cloneJsErrorPrompt) {
		this.cloneJsErrorPrompt = cloneJsErrorPrompt;
	}

	public boolean isDoReload() {
		return doReload;
	}

	public void setDoReload(boolean doReload) {
		this.doReload = doReload;
	}
}
