package com.jaspersoft.jasperserver.api.metadata.xml.domain.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for JasperReports Server's client class of the same name, which Maven Central does not
 * serve: a plain holder of the members that this program calls.
 */
public class ResourceDescriptor {

    private String name;
    private String label;
    private String description;
    private String wsType;
    private String uriString;
    private String parentFolder;
    private List<ResourceDescriptor> children = new ArrayList<ResourceDescriptor>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWsType() {
        return wsType;
    }

    public void setWsType(String wsType) {
        this.wsType = wsType;
    }

    public String getUriString() {
        return uriString;
    }

    public void setUriString(String uriString) {
        this.uriString = uriString;
    }

    public String getParentFolder() {
        return parentFolder;
    }

    public void setParentFolder(String parentFolder) {
        this.parentFolder = parentFolder;
    }

    /**
     * The resources this one holds; an empty list when there are none.
     */
    public List<ResourceDescriptor> getChildren() {
        return children;
    }
}
