/*
 * Drives JasperServlet through mocked servlet objects against the repository stub started once for
 * the class. service sets the action parameter, the session and the context path, then runs a new
 * servlet. The login test captures the object stored under "client" and returns it from the mocked
 * session, because mocks keep no state; LIST then runs with that object. Other tests check the
 * failure paths: a wrong password, LIST without a login, and a missing or unknown action.
 */
package com.torravio.jasperserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.jaspersoft.jasperserver.ws.scheduling.ReportSchedulerFacade;
import com.sun.net.httpserver.HttpServer;
import com.torravio.jasperserver.stubs.RepositoryServer;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

public class JasperServletTest {

    /**
     * Shared by all tests of the class; it is started and stopped once.
     */
    private static HttpServer server;

    /**
     * JUnit builds a new instance for each test, so every test starts with fresh mocks and no
     * recorded calls.
     */
    private final HttpServletRequest request = mock(HttpServletRequest.class);
    private final HttpServletResponse response = mock(HttpServletResponse.class);
    private final HttpSession session = mock(HttpSession.class);

    @BeforeClass
    public static void startRepository() throws Exception {
        // Port 0 lets the system pick a free port; the repository file path is resolved against
        // the working directory.
        server = RepositoryServer.start(0, "jasperadmin", "jasperadmin", new File("../stubs/repository.xml"));
        // Points the jasperserver.repository setting at the stub's chosen port before any test
        // runs.
        JasperProperties.getConfig().setProperty("jasperserver.repository",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/jasperserver/services/repository");
    }

    @AfterClass
    public static void stopRepository() {
        server.stop(0);
    }

    private void service(String action) throws Exception {
        when(request.getParameter("action")).thenReturn(action);
        when(request.getSession()).thenReturn(session);
        when(request.getContextPath()).thenReturn("/app");
        // A new servlet for each call, so nothing carries over between actions except what the
        // mocked session returns.
        new JasperServlet().service(request, response);
    }

    /**
     * Joins seven fields with "|" so that one assertEquals checks a whole item and shows every
     * difference at once.
     */
    private static String item(JSONArray items, int index) {
        JSONObject item = items.getJSONObject(index);
        return item.getString("_id") + "|" + item.getString("name") + "|" + item.getString("label") + "|"
                + item.getString("description") + "|" + item.getString("uri") + "|" + item.getString("parent")
                + "|" + item.getString("parameters");
    }

    @Test
    public void loginFillsTheSessionAndListAnswersTheReportUnits() throws Exception {
        service("LOGIN");
        // The mocked session does not keep attributes, so the client is captured here and handed
        // back at 245.
        ArgumentCaptor<Object> client = ArgumentCaptor.forClass(Object.class);
        verify(session).setAttribute(eq("client"), client.capture());
        verify(session).setAttribute(eq("ReportScheduler"), any(ReportSchedulerFacade.class));
        verify(response).sendRedirect("/app/index.jsp");

        when(session.getAttribute("client")).thenReturn(client.getValue());
        StringWriter body = new StringWriter();
        when(response.getWriter()).thenReturn(new PrintWriter(body));
        service("LIST");
        JSONArray items = JSONObject.fromObject(body.toString()).getJSONArray("items");
        // Expects the two report units that the repository file holds under the configured
        // folders.
        assertEquals(2, items.size());
        // The parameters field is expected as "from,to,", with a comma after each name; the
        // balance item, with none, ends in an empty field.
        assertEquals("1|monthly_sales|Monthly sales|Sales between two dates|/reports/sales/monthly_sales"
                + "|/reports/sales|from,to,", item(items, 0));
        assertEquals("2|balance|Balance|Current balance sheet|/reports/finance/balance|/reports/finance|",
                item(items, 1));
    }

    @Test
    public void loginWithAWrongPasswordLeavesTheSessionUntouched() throws Exception {
        // Changes a shared setting; the finally block restores it so that tests run later still
        // log in.
        JasperProperties.getConfig().setProperty("jasperserver.password", "wrong");
        try {
            service("LOGIN");
            fail("logged in with a wrong password");
        } catch (ServletException expected) {
            // A failed login must store neither the client nor the scheduler.
            verify(session, never()).setAttribute(anyString(), any());
        } finally {
            JasperProperties.getConfig().setProperty("jasperserver.password", "jasperadmin");
        }
    }

    @Test
    public void listWithoutLoginGoesToTheStartPage() throws Exception {
        service("LIST");
        verify(response).sendRedirect("/app/index.jsp");
        // Without a client in the session, the servlet redirects and never writes a body.
        verify(response, never()).getWriter();
    }

    @Test
    public void aMissingOrUnknownActionIsAServerError() throws Exception {
        // null stands for a request with no action parameter.
        for (String action : new String[] {null, "NONE"}) {
            try {
                service(action);
                fail("ran action " + action);
            } catch (ServletException expected) {
            }
        }
    }
}
