package com.obvivio.activeportal.forms;

import com.obvivio.activeportal.beans.GroupBean;
import com.obvivio.activeportal.skin.SkinConfig;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * The skin editor (kept in the session while a skin is edited): the skin to load (name), the
 * command (ok, apply, cancel, reload), the skin being edited with its description and groups, and
 * what the page shows.
 */
public class SkinEditorActionForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	private String name;
	private String command;
	private SkinConfig skinConfig;
	/**
	 * Starts empty rather than null; setGroups stores what it gets, null included.
	 */
	private GroupBean[] groups = new GroupBean[0];
	private boolean doReload;
	private boolean hasApplyButton;
	private boolean hasImages;
	private boolean hasColors;
	private boolean hasFonts;
	private boolean hasStyles;

	/** Name and command hold for one request only. */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Struts calls reset before filling each request, so a command is acted on only in the
		// request that sent it. The skin, groups and page flags stay, as the form lives in the
		// session.
		name = null;
		command = null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public SkinConfig getSkinConfig() {
		return skinConfig;
	}

	public void setSkinConfig(SkinConfig skinConfig) {
		this.skinConfig = skinConfig;
	}

	/** The description of the skin being edited. */
	public String getDescription() {
		// Null when no skin is loaded. The text lives in the skin, not the form, so edits go
		// straight into it.
		return skinConfig == null ? null : skinConfig.getSkin().getDescription();
	}

	public void setDescription(String description) {
		// With no skin loaded, the submitted description is dropped.
		if (skinConfig != null) {
			skinConfig.getSkin().setDescription(description);
		}
	}

	public GroupBean[] getGroups() {
		return groups;
	}

	public void setGroups(GroupBean[] groups) {
		this.groups = groups;
	}

	public boolean isDoReload() {
		return doReload;
	}

	public void setDoReload(boolean doReload) {
		this.doReload = doReload;
	}

	public boolean isHasApplyButton() {
		return hasApplyButton;
	}

	public void setHasApplyButton(boolean hasApplyButton) {
		this.hasApplyButton = hasApplyButton;
	}

	public boolean isHasImages() {
		return hasImages;
	}

	public void setHasImages(boolean hasImages) {
		this.hasImages = hasImages;
	}

	public boolean isHasColors() {
		return hasColors;
	}

	public void setHasColors(boolean hasColors) {
		this.hasColors = hasColors;
	}

	public boolean isHasFonts() {
		return hasFonts;
	}

	public void setHasFonts(boolean hasFonts) {
		this.hasFonts = hasFonts;
	}

	public boolean isHasStyles() {
		return hasStyles;
	}

	public void setHasStyles(boolean hasStyles) {
		this.hasStyles = hasStyles;
	}
}
