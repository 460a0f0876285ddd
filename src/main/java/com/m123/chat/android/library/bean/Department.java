package com.m123.chat.android.library.bean;

/**
 * Department (subdivision) of a country
 */
public class Department {

    private String identifier;
    private String label;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * @return the label, displayed by the spinner adapters
     */
    @Override
    public String toString() {
        return label;
    }
}
