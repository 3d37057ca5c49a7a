/*
 * Carries the data for creating a user group, or the names of groups to delete, as a mutable bean.
 * On top of SecuredRequest's auth token and Request's routing fields it adds only plain fields,
 * each null until set and never checked here.
 */
package com.obvivio.ac.schema;

import java.util.ArrayList;

/**
 * A user group to create with the users it gets; or, for a deletion, the groups named.
 */
public class AddUserGroupRequest extends SecuredRequest {

    private String userGroupName;
    private String description;
    private String email;
    /**
     * Held as given: the setter keeps the caller's array rather than a copy, so later changes to
     * that array show here.
     */
    private String[] listOfUsersToAdd;
    private ArrayList<String> userGroups;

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

    public String[] getListOfUsersToAdd() {
        return listOfUsersToAdd;
    }

    public void setListOfUsersToAdd(String[] listOfUsersToAdd) {
        this.listOfUsersToAdd = listOfUsersToAdd;
    }

    public ArrayList<String> getUserGroups() {
        return userGroups;
    }

    public void setUserGroups(ArrayList<String> userGroups) {
        this.userGroups = userGroups;
    }
}
