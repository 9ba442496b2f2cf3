/*
 * Maps each action name to a handler class, which is loaded by name and instantiated afresh on
 * every lookup.
 */
package com.torravio.jasperserver;

public enum Actions {

    LOGIN("com.torravio.jasperserver.actions.Login"),LIST("com.torravio.jasperserver.actions.List");
    
    private String className; 
    Actions(String pClass) {
        this.className = pClass;
    }
    
    public Action getAction() throws Exception {
        return (Action) Class.forName(className).newInstance();
    }
    
}
