/*
 * Mutable bean with three string fields; each starts as an empty string, so a getter returns ""
 * rather than null until its setter stores another value.
 */
package com.lanvenix.droidslator.dicts;

public class IdiomTableBean {
    private String etable = "";
    private String edesc = "";
    private String edetail = "";

    public IdiomTableBean() {

    }

    public String getEtable() {
        return etable;
    }

    public void setEtable(String etable) {
        this.etable = etable;
    }

    public String getEdesc() {
        return edesc;
    }

    public void setEdesc(String edesc) {
        this.edesc = edesc;
    }

    public String getEdetail() {
        return edetail;
    }

    public void setEdetail(String edetail) {
        this.edetail = edetail;
    }
}
