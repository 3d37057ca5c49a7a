package com.obvivio.ac.schema;

/**
 * Names the user whose licence options are read.
 */
public class GetUserLicenseOptionsRequest extends SecuredRequest {

    /**
     * The user is named by user name.
     */
    private String userName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
