/*
 * Single entry point that sends every request, whatever its HTTP method, to the handler named by
 * the action parameter.
 */
package com.torravio.jasperserver;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JasperServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;
    
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            // The parameter must match a constant name exactly, such as LIST; a missing one makes
            // valueOf throw NullPointerException, an unknown one IllegalArgumentException, and
            // both reach the container wrapped below.
            Actions.valueOf(request.getParameter("action")).getAction().execute(request, response);
        } catch (Exception e) {
            throw new ServletException(e);
        }
        
    }
    
}
