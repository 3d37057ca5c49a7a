package com.obvivio.activeportal.skin.config;

import java.io.Serializable;

/**
 * Who may use a skin (privilege "default", "public" or "private") and its type ("classic",
 * "treeview", "tabbed"), as the skin access configuration names them.
 */
public class AccessType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The fields are final: a skin's access changes only by putting a new object in the map.
	 */
	private final String privilege;
	private final String skinType;

	public AccessType(String privilege, String skinType) {
		this.privilege = privilege;
		this.skinType = skinType;
	}

	public String getPrivilege() {
		return privilege;
	}

	public String getSkinType() {
		return skinType;
	}
}
