/*
 * Tests List and WSClient directly against the repository stub started once for the class. The
 * first test gives List a client and checks the JSON it builds. The second test checks that a
 * wrong password and an unknown URI each end in an exception.
 */
package com.torravio.jasperserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.torravio.jasperserver.stubs.RepositoryServer;

import java.io.File;
import java.io.IOException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ListTest {

    private static HttpServer server;
    private static String url;

    @BeforeClass
    public static void startRepository() throws Exception {
        server = RepositoryServer.start(0, "jasperadmin", "jasperadmin", new File("../stubs/repository.xml"));
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/jasperserver/services/repository";
    }

    @AfterClass
    public static void stopRepository() {
        server.stop(0);
    }

    @Test
    public void toJSONListsTheReportUnitsOfTheConfiguredFolders() throws Exception {
        // This is List from this package, not java.util.List.
        List list = new List();
        list.setClient(new WSClient(url, "jasperadmin", "jasperadmin"));
        JSONArray items = JSONObject.fromObject(list.toJSON()).getJSONArray("items");
        assertEquals(2, items.size());
        // The first item's parameters are expected as "from,to,".
        assertEquals("from,to,", items.getJSONObject(0).getString("parameters"));
        assertEquals("2", items.getJSONObject(1).getString("_id"));
        assertEquals("/reports/finance", items.getJSONObject(1).getString("parent"));
    }

    @Test
    public void aWrongPasswordOrAMissingResourceFails() throws Exception {
        try {
            // HttpURLConnection.getInputStream reports the 401 as an IOException whose message
            // contains the status code.
            new WSClient(url, "jasperadmin", "wrong").list("/reports");
            fail("listed with a wrong password");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("401"));
        }
        try {
            // The stub answers with returnCode 2, and call turns the message into the exception's
            // text.
            new WSClient(url, "jasperadmin", "jasperadmin").get("/reports/missing");
            fail("got a missing resource");
        } catch (Exception e) {
            assertEquals("Resource not found: /reports/missing", e.getMessage());
        }
    }
}
