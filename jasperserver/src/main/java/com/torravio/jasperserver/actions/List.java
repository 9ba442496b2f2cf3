/*
 * Lists the report units in the repository folders configured under dashboard.components and
 * writes them as JSON. Every lookup goes through the web service client stored in the session as
 * client; without it the request is redirected to index.jsp. Each report unit is fetched in full,
 * and its fields and input control names become one numbered map.
 */
package com.torravio.jasperserver.actions;

import com.torravio.jasperserver.Action;
import com.torravio.jasperserver.DashboardProperties;
import com.torravio.jasperserver.WSClient;
import com.jaspersoft.jasperserver.api.metadata.xml.domain.impl.ResourceDescriptor;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

public class List implements Action {

    private HttpSession session;
    private WSClient client;
    /**
     * Running id for the items, spanning all folders of one listing; since Actions builds a fresh
     * instance per request, ids start at 1 each time.
     */
    private int i = 0;

    public List() {

    }

    public void execute(HttpServletRequest request, HttpServletResponse response) throws Exception {
        session = request.getSession();
        this.client = (WSClient) session.getAttribute("client");
        if (this.client == null) {
            response.sendRedirect(request.getContextPath() + "/index.jsp");
            return;
        }
        response.setContentType("text/plain");
        PrintWriter out = response.getWriter();
        try {
            out.print(this.toJSON());
        } finally {
            out.close();
        }
    }
    
    public String toJSON() throws Exception {
        Map<String, Object> m = new HashMap<String, Object>();
        // The identifier key names the item field that holds the unique id.
        m.put("identifier", "_id");
        m.put("items", list());
        JSONObject jsonData = JSONObject.fromObject(m, new JsonConfig());
        return jsonData.toString();
    }

    @SuppressWarnings("unchecked")
    public java.util.List list() throws Exception {
        // Each configured entry is treated as a folder URI, and the items from all folders are
        // concatenated in configuration order.
        final java.util.List<String> uris = DashboardProperties.getInstance().getList("dashboard.components");
        java.util.List<Map<String, Object>> lst = new ArrayList<Map<String, Object>>();
        for (String dir : uris) {
            lst.addAll(listFolder(dir));
        }
        return lst;
    }

    @SuppressWarnings("unchecked")
    private java.util.List listFolder(String pURI) throws Exception {
        java.util.List<ResourceDescriptor> list;
        String currentUri = pURI;
        // A null or empty URI falls back to the root folder.
        if (currentUri == null || currentUri.length() == 0) {
            currentUri = "/";
        }
        // Drop a trailing slash, except for the root folder
        if (currentUri.length() > 1 && currentUri.endsWith("/")) {
            // For example, /reports/ becomes /reports.
            currentUri = currentUri.substring(0,currentUri.length()-1);
        }
        list = this.client.list(currentUri);
        java.util.List<Map<String, Object>> lst = new ArrayList<Map<String, Object>>();
        for (ResourceDescriptor des1 : list) {
            // Only report units are kept; other resource types are skipped and do not advance the
            // counter.
            if (des1.getWsType().compareTo("reportUnit")!=0) continue;
            i++;
            // Each report unit is fetched again by URI, and its children are read from that full
            // descriptor rather than from the listing entry.
            ResourceDescriptor des = this.client.get(des1.getUriString());
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("_id", i + "");
            m.put("name", des.getName());
            m.put("label", des.getLabel());
            m.put("description", des.getDescription());
            m.put("uri", des.getUriString());
            m.put("parent", des.getParentFolder());
            String param = "";
            java.util.List<ResourceDescriptor> listRD = des.getChildren();
            for (ResourceDescriptor rd : listRD) {
                if (rd.getWsType().equals("inputControl")){
                    // Names are joined with a trailing comma, so controls named from and to give
                    // "from,to," and none gives an empty string.
                    param += (rd.getName()+",");
                }
            }
            m.put("parameters", param);
            lst.add(m);
        }
        return lst;
    }

    public WSClient getClient() {
        return client;
    }

    public void setClient(WSClient client) {
        this.client = client;
    }
    
    /**
     * Prints the JSON listing for a repository service on the local host, using a client set
     * directly instead of one taken from a session.
     */
    public static void main(String[] args) {
        try {
            List l = new List();
            WSClient client = new WSClient("http://127.0.0.1:8080/jasperserver/services/repository", "USERNAME", "PASSWORD");
            l.setClient(client);
            System.out.println(l.toJSON());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
