/*
 * Plain mutable holder that pairs a country's three-letter code with its display label; both
 * fields start null and change only through the setters, with no checks.
 */
package com.m123.chat.android.library.bean;

/**
 * Country with its ISO 3166 alpha-3 code and its label
 */
public class Country {

    private String isoApha3Code;
    private String label;

    public String getIsoApha3Code() {
        return isoApha3Code;
    }

    public void setIsoApha3Code(String isoApha3Code) {
        this.isoApha3Code = isoApha3Code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
