package com.torravio.jasperserver.actions;

import com.torravio.jasperserver.Action;
import com.torravio.jasperserver.JasperProperties;
import com.torravio.jasperserver.WSClient;
import com.jaspersoft.jasperserver.ws.scheduling.ReportSchedulerFacade;

import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Login implements Action {

    /**
     * Logs in with the request's session and sends the browser back to the start page.
     */
    public void execute(HttpServletRequest request, HttpServletResponse response) throws Exception {
        execute(request.getSession());
        response.sendRedirect(request.getContextPath() + "/index.jsp");
    }

    /**
     * Obtiene los datos de accceso al JSServer (osuaurio y clave) y realiza la conexión
     * 
     * @return La conexión ya realizada, del tipo {@code WSClient}
     */
    public WSClient create() throws Exception {
        JasperProperties prop=JasperProperties.getInstance();
        String username = prop.getStringValue("jasperserver.user");
        String password = prop.getStringValue("jasperserver.password");

        WSClient client = new WSClient(
                prop.getStringValue("jasperserver.repository"),
                username,
                password);
        // Listing the root forces a real request, so bad credentials or an unreachable server fail
        // here rather than on first use.
        client.list("");
        return client;
    }

    /**
     * Obtiene los datos de accceso al JSServer (osuaurio y clave) y realiza la conexión
     * a traves de web service. Además inicia el cliente necesario para obtener los 
     * reportes programados   
     */
    public void execute(HttpSession session) throws Exception {
        JasperProperties prop=JasperProperties.getInstance();
        String username = prop.getStringValue("jasperserver.user");
        String password = prop.getStringValue("jasperserver.password");
        // The client is connected before the scheduler facade is built, so a failed login leaves
        // the session untouched.
        WSClient client = create();
        String reportSchedulingWebServiceUrl = prop.getStringValue("jasperserver.reportScheduler");
        ReportSchedulerFacade reportScheduler = new ReportSchedulerFacade(
                new URL(reportSchedulingWebServiceUrl),
                username,
                password);

        // Stored under "client", the key List.execute reads back.
        session.setAttribute("client", client);
        session.setAttribute("ReportScheduler", reportScheduler);
    }
}
