package com.torravio.common.properties;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Reads the settings file "name.properties" from the classpath. The static getConfig(name) and
 * every instance built for that name share one Configuration, so a value set on one is read by all.
 */
public class PropertiesHandler {

    /**
     * Never cleared: a loaded file stays for the life of the class.
     */
    private static final Map<String, Configuration> configs = new HashMap<String, Configuration>();

    private final Configuration config;

    public PropertiesHandler(String name) {
        this.config = getConfig(name);
    }

    /**
     * Synchronized, so concurrent first calls for one name load the file once and every caller
     * gets the same instance. A failed load throws and caches nothing, so the next call tries
     * again.
     */
    public static synchronized Configuration getConfig(String name) {
        Configuration config = configs.get(name);
        if (config == null) {
            try {
                config = new PropertiesConfiguration(name + ".properties");
            } catch (ConfigurationException e) {
                throw new IllegalStateException("Cannot read " + name + ".properties", e);
            }
            configs.put(name, config);
        }
        return config;
    }

    public String getStringValue(String key) {
        return config.getString(key);
    }

    /**
     * A comma-separated value as a list of strings.
     */
    @SuppressWarnings("rawtypes")
    public java.util.List getList(String key) {
        return config.getList(key);
    }
}
