package com.obvivio.ac.ajax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obvivio.ac.schema.AddUserGroupRequest;
import com.obvivio.ac.schema.AddUserRequest;
import com.obvivio.reportcast.utils.TimeZoneManager;
import com.obvivio.schemas.Login;
import com.obvivio.test.WebappServer;
import com.obvivio.web.client.ssi.adapter.CreateUserGroupSSIAdapter;
import com.obvivio.web.client.ssi.adapter.CreateUserSSIAdapter;
import com.obvivio.web.proxy.idapi.IdapiProxy;

import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Locale;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.reportserver.ReportServerStandIn;

/**
 * The administration AJAX API (/acadmin/<operation>) over HTTP, against the report server
 * stand-in: users and groups made with the SSI adapters are listed, filtered, paged, shown in
 * detail and deleted; without a logged-in session every operation is refused.
 */
public class AdminApiTest {

    private static ReportServerStandIn standIn;
    private static WebappServer server;
    private static String url;
    private static String authId;
    private static String cookie;

    @BeforeClass
    public static void start() throws Exception {
        standIn = new ReportServerStandIn();
        standIn.start(0);
        url = "http://127.0.0.1:" + standIn.getPort();
        server = new WebappServer().start(Collections.singletonMap("SERVER_DEFAULT", url));
        Login login = new Login();
        login.setUser("Administrator");
        login.setPassword("");
        // This token is added to every SSI request by fill and to every AJAX request by call.
        authId = new IdapiProxy(url).getProxyPort().login(login).getAuthId();

        // The fixtures work as follows: "al*" matches alice and albert, and only alice has saved
        // preferences. bob has none, so he gets the server defaults. The support group holds bob
        // and alice.
        createUser("alice", "en_US", "Europe/Paris", "sales");
        createUser("albert", "fr_FR", null, null);
        createUser("bob", null, null, null);
        AddUserGroupRequest group = new AddUserGroupRequest();
        fill(group);
        group.setUserGroupName("support");
        group.setDescription("Helpdesk");
        group.setListOfUsersToAdd(new String[] { "bob", "alice" });
        new CreateUserGroupSSIAdapter(group, Locale.US).execute();

        // the portal log-in of the session, on the first request
        WebappServer.Response response = server.request("/acadmin/ValidateSession?userid=Administrator&password=",
                "POST", "application/x-www-form-urlencoded", "data={}".getBytes("UTF-8"), null);
        assertEquals("{}", response.body);
        // Only the name=value part of the first Set-Cookie header is kept, so later requests can
        // send it back as the session cookie.
        cookie = response.cookies.get(0).split(";")[0];
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        standIn.stop();
    }

    private static void fill(com.obvivio.ac.schema.SecuredRequest request) {
        request.setServerURL(url);
        request.setAuthToken(authId);
    }

    /**
     * The group is created first because the new user is added to it by name. A null language or
     * time zone leaves that preference unsaved.
     */
    private static void createUser(String name, String language, String timeZone, String group) throws Exception {
        if (group != null) {
            AddUserGroupRequest groupRequest = new AddUserGroupRequest();
            fill(groupRequest);
            groupRequest.setUserGroupName(group);
            new CreateUserGroupSSIAdapter(groupRequest, Locale.US).execute();
        }
        AddUserRequest user = new AddUserRequest();
        fill(user);
        user.setUserName(name);
        user.setEmail(name + "@example.com");
        user.setLanguage(language);
        user.setTimeZone(timeZone);
        user.setListOfUserGroupsToAdd(group == null ? null : new String[] { group });
        new CreateUserSSIAdapter(user, Locale.US).execute();
    }

    /** Runs an operation with this data (the auth token added) in the session given. */
    private static JSONObject call(String operation, String data, String session) throws Exception {
        // json-lib accepts the single-quoted keys and values used in the tests. The status is
        // always expected to be 200, because a refusal comes back in the body as an exception or
        // as authenticated=false. A null session sends no cookie.
        JSONObject json = JSONObject.fromObject(data);
        json.put("authToken", authId);
        byte[] body = ("data=" + URLEncoder.encode(json.toString(), "UTF-8")).getBytes("UTF-8");
        WebappServer.Response response = server.request("/acadmin/" + operation, "POST",
                "application/x-www-form-urlencoded", body, session);
        assertEquals(200, response.status);
        return JSONObject.fromObject(response.body);
    }

    /**
     * Joins one field of each item with commas, e.g. users albert then alice with key "userName"
     * give "albert,alice".
     */
    private static String names(JSONArray items, String key) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < items.size(); i++)
            names.append(i > 0 ? "," : "").append(items.getJSONObject(i).getString(key));
        return names.toString();
    }

    @Test
    public void usersAreListedFilteredAndPaged() throws Exception {
        // Two users match "al*". A fetch size of 1 returns albert first, and the fetch handle from
        // that page brings the next one, alice.
        JSONObject page = call("GetUsers", "{userName:'al*', fetchSize:1}", cookie);
        assertEquals(2, page.getInt("total"));
        assertEquals("albert", names(page.getJSONArray("users"), "userName"));
        assertEquals("albert@example.com", page.getJSONArray("users").getJSONObject(0).getString("email"));
        page = call("GetUsers", "{userName:'al*', fetchSize:1, fetchHandle:'" + page.getString("fetchHandle") + "'}", cookie);
        assertEquals("alice", names(page.getJSONArray("users"), "userName"));
        assertEquals("alice,bob", names(call("GetUsers", "{userGroupName:'support'}", cookie).getJSONArray("users"), "userName"));
    }

    @Test
    public void aUserComesWithPreferencesAndGroups() throws Exception {
        JSONObject user = call("GetUsers", "{userName:'alice', editUser:true, getUserGroups:true}", cookie)
                .getJSONArray("users").getJSONObject(0);
        assertEquals("en_US", user.getString("locale"));
        assertEquals("Europe/Paris", user.getString("timeZone"));
        // alice was put in sales when she was created and in support later; both groups are
        // listed.
        assertEquals("[\"sales\",\"support\"]", user.getJSONArray("userGroups").toString());
        assertFalse("the password is never sent", user.getString("password").isEmpty());
        // with no preference saved, the server's defaults
        user = call("GetUsers", "{userName:'bob', editUser:true}", cookie).getJSONArray("users").getJSONObject(0);
        JSONObject info = call("GetSystemInfo", "{}", cookie);
        assertEquals(info.getString("locale"), user.getString("locale"));
        assertEquals(info.getString("timeZone"), user.getString("timeZone"));
        // several users: each with his own preferences
        JSONArray users = call("GetUsers", "{userName:'al*', editUser:true}", cookie).getJSONArray("users");
        // albert's saved fr_FR comes before alice's en_US, in the same order as the name listing.
        assertEquals("fr_FR,en_US", names(users, "locale"));
    }

    @Test
    public void groupsAreListedWithMembersAndPaged() throws Exception {
        // "s*" matches sales and support; with a fetch size of 1 only sales comes back, while the
        // total still counts both.
        JSONObject page = call("GetUserGroups", "{userGroupName:'s*', fetchSize:1}", cookie);
        assertEquals(2, page.getInt("total"));
        assertEquals("sales", names(page.getJSONArray("userGroups"), "userGroupName"));
        JSONObject group = call("GetUserGroups", "{userGroupName:'support', editUserGroup:true}", cookie)
                .getJSONArray("userGroups").getJSONObject(0);
        // The members were added as bob, alice but come back as alice, bob.
        assertEquals("[\"alice\",\"bob\"]", group.getJSONArray("users").toString());
        assertEquals("Helpdesk", group.getString("description"));
        // with no filter: every group, with its members
        JSONArray all = call("GetUserGroups", "{editUserGroup:true}", cookie).getJSONArray("userGroups");
        assertTrue(all.toString(), names(all, "userGroupName").contains("support") && all.toString().contains("[\"alice\",\"bob\"]"));
    }

    @Test
    public void deletingAUserAndAGroupRemovesThem() throws Exception {
        // carol and her group temporary are made here, so deleting them leaves the shared fixtures
        // untouched.
        createUser("carol", null, null, "temporary");
        assertEquals(1, call("GetUsers", "{userName:'carol'}", cookie).getInt("total"));
        assertEquals("{}", call("DeleteUsers", "{users:['carol']}", cookie).toString());
        assertEquals(0, call("GetUsers", "{userName:'carol'}", cookie).getInt("total"));
        assertEquals("{}", call("DeleteUserGroups", "{userGroups:['temporary']}", cookie).toString());
        assertEquals(0, call("GetUserGroups", "{userGroupName:'temporary'}", cookie).getInt("total"));
        // the server's refusal comes back as the exception of the answer
        JSONObject refused = call("DeleteUsers", "{users:['nobody']}", cookie).getJSONObject("exception");
        assertEquals("3072", refused.getString("errorCode"));
        assertEquals("The user nobody does not exist.", refused.getString("message"));
        assertEquals("[\"nobody\"]", refused.getJSONArray("parameters").toString());
    }

    @Test
    public void volumeAndSystemInfoAndLicenceOptions() throws Exception {
        // The resultDef query string rides on the operation path and is URL-encoded like the data.
        assertEquals(Integer.valueOf(0), call("GetVolumeProperties?resultDef=" + URLEncoder.encode("[\"VolumeProperties\"]",
                "UTF-8"), "{}", cookie).getJSONObject("volumeProperties").get("securityIntegrationOption"));
        JSONObject info = call("GetSystemInfo", "{}", cookie);
        assertEquals(TimeZoneManager.instance().getDefaultTimeZone().getName(), info.getString("timeZone"));
        assertEquals("en_US", info.getString("locale"));
        AddUserRequest user = new AddUserRequest();
        fill(user);
        user.setUserName("dave");
        user.setListOfLicensesToAdd(new String[] { "BIRT" });
        try {
            new CreateUserSSIAdapter(user, Locale.US).execute();
            fail("the stand-in grants no licence option");
        } catch (RemoteException e) {
            assertEquals(0, call("GetUsers", "{userName:'dave'}", cookie).getInt("total"));
        }
    }

    @Test
    public void withoutASessionEveryOperationIsRefused() throws Exception {
        for (String operation : new String[] { "ValidateSession", "GetUsers", "DeleteUsers" })
            assertFalse(call(operation, "{users:['alice']}", null).getBoolean("authenticated"));
        assertEquals(1, call("GetUsers", "{userName:'alice'}", cookie).getInt("total"));
        // A handler class name that is not an operation gets a 404 rather than a JSON answer.
        assertEquals(404, server.request("/acadmin/AbstractHandler", "POST", "application/x-www-form-urlencoded",
                "data={}".getBytes("UTF-8"), cookie).status);
        // a value with markup is refused
        assertTrue(call("GetUsers", "{userName:'<script>'}", cookie).has("exception"));
    }
}
