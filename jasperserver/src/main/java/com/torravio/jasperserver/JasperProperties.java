/*
 * Gives access to the settings stored under the "jasperClient" name, either through the static
 * getConfig or through one lazily created JasperProperties handler.
 */
package com.torravio.jasperserver;

import com.torravio.common.properties.PropertiesHandler;

import org.apache.commons.configuration.Configuration;

public final class JasperProperties extends PropertiesHandler{
    public static Configuration getConfig(){
        return PropertiesHandler.getConfig("jasperClient");
    }
    private static JasperProperties instance=null;

    private JasperProperties() {
        super("jasperClient");
    }
    @Deprecated
    public static synchronized JasperProperties getInstance(){
        // The synchronized method creates the instance on the first call, and every later call
        // returns that same object.
        if(instance==null)
            instance= new JasperProperties();
        return instance;
    }

}
