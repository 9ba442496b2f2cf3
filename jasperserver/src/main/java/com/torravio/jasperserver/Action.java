/*
 * Contract each request handler implements: it reads the request and writes the response.
 */
package com.torravio.jasperserver;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Action {

    public void execute(HttpServletRequest pRequest, HttpServletResponse pResponse) throws Exception;

}
