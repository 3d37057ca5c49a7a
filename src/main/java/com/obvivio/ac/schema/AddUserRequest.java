/*
 * Gathers everything needed to create one user into a mutable bean that also inherits the auth
 * token and routing fields. Every field starts null and each setter stores its argument unchecked,
 * so any required-field or format rule must be applied by the code that reads the bean.
 */
package com.obvivio.ac.schema;

/**
 * A user to create: its account, its preferences (language, time zone, dashboard),
 * the groups it joins and the licence options it gains or loses.
 */
public class AddUserRequest extends SecuredRequest {

    private String userName;
    private String password;
    private String description;
    private String email;
    private String homeFolder;
    /**
     * A String, unlike Request's Locale-typed locale; nothing here parses or checks it.
     */
    private String language;
    /**
     * Also a plain String, with no check that it names a known zone.
     */
    private String timeZone;
    private String dashboard;
    /**
     * The three arrays are kept by reference, not copied, and may stay null. A name that appears
     * in both the licence add and drop lists is not rejected here.
     */
    private String[] listOfUserGroupsToAdd;
    private String[] listOfLicensesToAdd;
    private String[] listOfLicensesToDrop;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The setter stores the value exactly as given.
     */
    public void setPassword(String password) {
        this.password = password;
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

    public String getHomeFolder() {
        return homeFolder;
    }

    public void setHomeFolder(String homeFolder) {
        this.homeFolder = homeFolder;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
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

    public String[] getListOfUserGroupsToAdd() {
        return listOfUserGroupsToAdd;
    }

    public void setListOfUserGroupsToAdd(String[] listOfUserGroupsToAdd) {
        this.listOfUserGroupsToAdd = listOfUserGroupsToAdd;
    }

    public String[] getListOfLicensesToAdd() {
        return listOfLicensesToAdd;
    }

    public void setListOfLicensesToAdd(String[] listOfLicensesToAdd) {
        this.listOfLicensesToAdd = listOfLicensesToAdd;
    }

    public String[] getListOfLicensesToDrop() {
        return listOfLicensesToDrop;
    }

    public void setListOfLicensesToDrop(String[] listOfLicensesToDrop) {
        this.listOfLicensesToDrop = listOfLicensesToDrop;
    }
}
