/*
 * Pairs an identifier string with a parameter string; ServerConnection.notifyListeners hands such
 * commands to its observers.
 */
package com.fenrirel.sum_up_competitive.model;

public class Command
{
    private String identifier;
    private String parameter;
    
    /**
     * Both fields start as empty strings rather than null, though the setters accept null.
     */
    public Command() {
        this.identifier = "";
        this.parameter = "";
    }
    
    public String getIdentifier() {
        return this.identifier;
    }
    
    public String getParameter() {
        return this.parameter;
    }
    
    public void setIdentifier(final String identifier) {
        this.identifier = identifier;
    }
    
    public void setParameter(final String parameter) {
        this.parameter = parameter;
    }
}
