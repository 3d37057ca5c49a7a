package com.obvivio.activeportal.skin.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The editable content of a skin: its description and its groups of images and styles. */
public class Skin implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The groups of a skin. */
	public static class Groups implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * The live list, never replaced; read adds groups in file order, and write writes them in
		 * that order.
		 */
		private final List<GroupType> group = new ArrayList<GroupType>();

		public List<GroupType> getGroup() {
			return group;
		}
	}

	/**
	 * SkinConfig starts this with the skin name.
	 */
	private String description;
	private final Groups groups = new Groups();

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Groups getGroups() {
		return groups;
	}
}
