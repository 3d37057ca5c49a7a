/*
 * A mutable display bean for one group, as placed in a GetUserGroupsResult page. Every field is
 * null until a setter assigns it.
 */
package com.obvivio.ac.schema;

import java.util.ArrayList;

/**
 * A user group as the client shows it, with its members when they were asked for.
 */
public class UserGroup {

    /**
     * The identifier is a String kept separate from the display name.
     */
    private String userGroupID;
    private String userGroupName;
    private String description;
    private String email;
    /**
     * Member names as Strings, held by reference; this may stay null, so readers should not assume
     * a list is present.
     */
    private ArrayList<String> users;

    public String getUserGroupID() {
        return userGroupID;
    }

    public void setUserGroupID(String userGroupID) {
        this.userGroupID = userGroupID;
    }

    public String getUserGroupName() {
        return userGroupName;
    }

    public void setUserGroupName(String userGroupName) {
        this.userGroupName = userGroupName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public ArrayList<String> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<String> users) {
        this.users = users;
    }
}
