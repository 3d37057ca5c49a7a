package com.obvivio.ac.schema;

/**
 * A request sent on behalf of a logged-in user: the auth token of the user's session.
 */
public class SecuredRequest extends Request {

    /**
     * The session's token stands for the user; the request carries no password.
     */
    private String authToken;

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
