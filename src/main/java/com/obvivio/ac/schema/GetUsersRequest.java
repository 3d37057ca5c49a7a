package com.obvivio.ac.schema;

/**
 * Lists users; in edit mode each user comes with its preferences, licence options and, when asked,
 * its groups.
 */
public class GetUsersRequest extends FilterableSecuredRequest {

    private boolean editUser;
    /**
     * Has effect only together with editUser: a user's groups come only when both flags are true.
     */
    private boolean getUserGroups;

    public boolean isEditUser() {
        return editUser;
    }

    public void setEditUser(boolean editUser) {
        this.editUser = editUser;
    }

    public boolean isGetUserGroups() {
        return getUserGroups;
    }

    public void setGetUserGroups(boolean getUserGroups) {
        this.getUserGroups = getUserGroups;
    }
}
