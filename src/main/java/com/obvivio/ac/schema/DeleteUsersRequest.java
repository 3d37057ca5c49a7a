/*
 * Carries only the names of users to delete, plus the inherited auth token and routing fields.
 */
package com.obvivio.ac.schema;

import java.util.ArrayList;

/**
 * Names the users to delete.
 */
public class DeleteUsersRequest extends SecuredRequest {

    private ArrayList<String> users;

    public ArrayList<String> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<String> users) {
        this.users = users;
    }
}
