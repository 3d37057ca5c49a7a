/*
 * The base of every administration request bean. SecuredRequest adds the auth token, and
 * FilterableSecuredRequest adds filters and paging on top of that.
 */
package com.obvivio.ac.schema;

import java.util.Locale;

/**
 * What every administration request carries: where it goes (server and volume) and who sends it.
 */
public class Request {

    private String serverURL;
    private String volume;
    /**
     * A java.util.Locale here, whereas ViewUser keeps its locale as a String.
     */
    private Locale locale;
    private String userAgent;
    /**
     * Recorded alongside the user agent; all five fields start null and nothing here checks them.
     */
    private String clientIp;

    public String getServerURL() {
        return serverURL;
    }

    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }
}
