/*
 * Gives access to the configuration named dashboards, either statically through the inherited
 * lookup or through one lazily created shared instance.
 */
package com.torravio.jasperserver;

import com.torravio.common.properties.PropertiesHandler;

import org.apache.commons.configuration.Configuration;

public final class DashboardProperties extends PropertiesHandler {
    
    public static Configuration getConfig() {
        return getConfig("dashboards");
    }

    private static DashboardProperties instance = null;
    private DashboardProperties() {
        super("dashboards");
    }
    
    @Deprecated
    public static synchronized DashboardProperties getInstance() {
        // Creation happens under the class lock, so concurrent first callers still get one
        // instance.
        if(instance==null){
            instance = new DashboardProperties();
        }
        return instance;
    }
}
