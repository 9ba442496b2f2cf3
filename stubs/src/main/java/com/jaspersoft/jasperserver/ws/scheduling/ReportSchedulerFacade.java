package com.jaspersoft.jasperserver.ws.scheduling;

import java.net.URL;

/**
 * Stand-in for JasperReports Server's report scheduling client, which Maven Central does not serve:
 * it only keeps the service's address and credentials, and talks to no server.
 */
public class ReportSchedulerFacade {

    private final URL url;
    private final String username;
    private final String password;

    public ReportSchedulerFacade(URL url, String username, String password) {
        this.url = url;
        this.username = username;
        this.password = password;
    }
}
