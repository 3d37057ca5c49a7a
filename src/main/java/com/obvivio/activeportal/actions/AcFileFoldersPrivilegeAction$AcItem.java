/*
 * Holds one entry of the selected list: a user or user-group name, its access-right letters, a
 * label built from both, and a flag that is true for a user group.
 */
package com.obvivio.activeportal.actions;

import java.io.Serializable;

public class AcFileFoldersPrivilegeAction$AcItem implements Serializable
{
	private String name = null;
	
	private String displayName = null;
	private String accessRight = null;
	/**
	 * Starts true, so a new item counts as a user group until setRole(false) is called.
	 */
	private boolean isRole = true;
	
	public AcFileFoldersPrivilegeAction$AcItem()
	{
		// Fields start as empty strings, so the getters return non-null values until a setter
		// stores null.
		name = "";
		
		displayName = "";
		accessRight = "";
		isRole = true;
	}
	
	public String getAccessRight(){
		return accessRight;
	}
	
	public String getDisplayName(){
		return displayName;
	}

	public boolean isRole()
	{
		return isRole;
	}

	public String getName() {
		return name;
	}

	public void setAccessRight( String theValue )
	{
		accessRight = theValue;
	}

	public void setDisplayName( String theValue )
	{
		displayName = theValue;
	}

	public void setRole( boolean theValue )
	{
		isRole = theValue;
	}

	public void setName(String name) {
		this.name = name;
	}
}
