/*
 * Pairs one page's users with PagedResult's total and next-page handle; the list is kept by
 * reference.
 */
package com.obvivio.ac.schema;

import java.util.ArrayList;

/**
 * One page of users.
 */
public class GetUsersResult extends PagedResult {

    private ArrayList<ViewUser> users;

    public ArrayList<ViewUser> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<ViewUser> users) {
        this.users = users;
    }
}
