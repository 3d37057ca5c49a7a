/*
 * Adds one page's list of groups to PagedResult's total and next-page handle; the list is stored
 * by reference.
 */
package com.obvivio.ac.schema;

import java.util.ArrayList;

/**
 * One page of user groups.
 */
public class GetUserGroupsResult extends PagedResult {

    private ArrayList<UserGroup> userGroups;

    public ArrayList<UserGroup> getUserGroups() {
        return userGroups;
    }

    public void setUserGroups(ArrayList<UserGroup> userGroups) {
        this.userGroups = userGroups;
    }
}
