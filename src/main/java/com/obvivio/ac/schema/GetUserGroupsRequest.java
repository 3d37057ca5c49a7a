package com.obvivio.ac.schema;

/**
 * Lists user groups; in edit mode each group comes with its members.
 */
public class GetUserGroupsRequest extends FilterableSecuredRequest {

    /**
     * False by default, so groups come without their members.
     */
    private boolean editUserGroup;

    public boolean isEditUserGroup() {
        return editUserGroup;
    }

    public void setEditUserGroup(boolean editUserGroup) {
        this.editUserGroup = editUserGroup;
    }
}
