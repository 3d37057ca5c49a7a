/*
 * A mutable bean for one user as listed in a GetUsersResult page. Beyond the account fields it can
 * carry preferences, licence terms and group names. Every field stays null until a setter assigns
 * it, and nothing here checks or copies values.
 */
package com.obvivio.ac.schema;

import java.util.ArrayList;

/**
 * A user as the client shows it; in edit mode with its preferences, licence options and groups.
 */
public class ViewUser {

    private String userID;
    private String userName;
    /**
     * Stored as a plain String by its setter, like every other field.
     */
    private String password;
    private String email;
    private String description;
    private String homeFolder;
    /**
     * A String, not a java.util.Locale as in Request, so the reader must parse it if a Locale is
     * needed.
     */
    private String locale;
    /**
     * A String with no check that it names a known zone.
     */
    private String timeZone;
    private String dashboard;
    /**
     * Licence terms come as an array and groups as a list; both setters keep the caller's object
     * by reference.
     */
    private String[] licenseTerms;
    private ArrayList<String> userGroups;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHomeFolder() {
        return homeFolder;
    }

    public void setHomeFolder(String homeFolder) {
        this.homeFolder = homeFolder;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getDashboard() {
        return dashboard;
    }

    public void setDashboard(String dashboard) {
        this.dashboard = dashboard;
    }

    public String[] getLicenseTerms() {
        return licenseTerms;
    }

    public void setLicenseTerms(String[] licenseTerms) {
        this.licenseTerms = licenseTerms;
    }

    public ArrayList<String> getUserGroups() {
        return userGroups;
    }

    public void setUserGroups(ArrayList<String> userGroups) {
        this.userGroups = userGroups;
    }
}
