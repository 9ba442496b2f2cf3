package com.torravio.jasperserver;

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

/**
 * Lista los reportUnit en un folder
 */
public class List {

    
    private HttpSession session;

    
    private WSClient client;

    
    public static void main(String[] args) {
        try {
            List l = new List();
            WSClient client = new WSClient(
                    "http://127.0.0.1:8580/jasperserver/services/repository",
                    "<user>", "<password>");
            l.setClient(client);
            System.out.println(l.toJSON());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Counter for the "_id" values; it lives on the instance and is never reset, so ids keep
     * rising across calls on the same List.
     */
    private int i=0;
    /**
     * Ejecuta la acción y genera la información JSON a mostrar
     * 
     * @param request
     *            petición de la acción
     * @param response
     *            respuesta de la acción
     */
    public void execute(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        session = request.getSession();
        // obtenemos la conexión por web-service establecido anteriormente
        client = (WSClient) session.getAttribute("client");
        // Without a client stored in the session by the login step, the user is sent back to the
        // start page instead of getting data.
        if (client == null) {
            response.sendRedirect(request.getContextPath() + "/index.jsp");
            return;
        }
        response.setContentType("text/plain");
        PrintWriter out = response.getWriter();
        try {
            out.print(this.toJSON());

        }
        finally {
            // Closing in finally releases the writer even when building the JSON throws.
            out.close();
        }
    }

    /**
     * Retorna el cliente (conexión por web-service) para conectarse con JR
     * Server
     * 
     * @return cliente de web-service JasperServer
     */
    public WSClient getClient() {
        return client;
    }

    /**
     * Lista los reportUnit de las rutas configuradas en dashboard.components.
     * 
     * @return lista de los recursos de las rutas configuradas
     */
    public java.util.List<Map<String, Object>> list() throws Exception{

        // Each configured path is listed in turn and the results are concatenated in configuration
        // order.
        java.util.List<String> uris=JasperProperties.getInstance().getList("dashboard.components");
        java.util.List<Map<String, Object>> lst=  new ArrayList<Map<String, Object>>();
        for (String dir : uris) {
            lst.addAll(listFolder(dir));            
        }

        return lst;
    }
    
    @SuppressWarnings("unchecked")
    private java.util.List listFolder(String pURI) throws Exception{
        String currentUri = pURI;
        // A null or empty path lists the repository root.
        if (currentUri == null || currentUri.length() == 0) {
            currentUri = "/";
        }
        // Drops one trailing slash but keeps a lone "/", so "/reports/" lists as "/reports".
        if (currentUri.length() > 1 && currentUri.endsWith("/")) {
            currentUri = currentUri.substring(0, currentUri.length() - 1);
        }

        java.util.List<ResourceDescriptor> list = client.list(currentUri);
        java.util.List<Map<String, Object>> lst=  new ArrayList<Map<String, Object>>();
        for (ResourceDescriptor des1 : list) {
            if (des1.getWsType().compareTo("reportUnit") != 0) {
                continue; // este reporte no se muestra
            }
            // Only reportUnit entries are counted, so ids run 1, 2, 3 over shown reports, with no
            // gaps for skipped folders or files.
            i++;
            // The listing entry is fetched again by URI so its children, including input controls,
            // are available.
            ResourceDescriptor des = client.get(des1.getUriString());

            Map<String, Object> m = new HashMap<String, Object>();

            m.put("_id", "" + i);
            m.put("name", des.getName());
            m.put("label", des.getLabel());
            m.put("description", des.getDescription());

            m.put("uri", des.getUriString());
            m.put("parent", des.getParentFolder());
            String param = "";
            java.util.List<ResourceDescriptor> listRD =des.getChildren();
            for (ResourceDescriptor rd : listRD) {
                if (rd.getWsType().equals("inputControl")) {
                    // Names are joined with a trailing comma, e.g. controls "from" and "to" give
                    // "from,to,"; a report with none gives "".
                    param +=rd.getName() + ",";
                }
            }
            m.put("parameters", param);
            lst.add(m);
        }

        return lst;
    }

    /**
     * Setea el cliente de conexión por web-service hacia el JasperServer
     * 
     * @param client
     *            Cliente por web-service
     */
    public void setClient(WSClient client) {
        this.client = client;
    }

    /**
     * Convierte el resultado de {@code list()} a formato JSON
     * @return String con información en formato JSON de la rotuta solicitada 
     */
    public String toJSON() throws Exception{
        Map<String, Object> m = new HashMap<String, Object>();
        // "identifier" names "_id" as the key field of each item in "items".
        m.put("identifier", "_id");
        m.put("items", this.list());
        JSONObject jsonData = JSONObject.fromObject(m, new JsonConfig());
        return jsonData.toString();
    }
}
