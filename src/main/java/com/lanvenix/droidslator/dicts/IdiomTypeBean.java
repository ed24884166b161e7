/*
 * Mutable bean holding three string fields; every field starts as an empty string, so a getter
 * returns "" rather than null unless a setter stored null.
 */
package com.lanvenix.droidslator.dicts;

public class IdiomTypeBean {
    private String eentry = "";
    private String ethai = "";
    private String eexam = "";

    public IdiomTypeBean() {

    }

    public String getEentry() {
        return eentry;
    }

    public void setEentry(String eentry) {
        this.eentry = eentry;
    }

    public String getEthai() {
        return ethai;
    }

    public void setEthai(String ethai) {
        this.ethai = ethai;
    }

    public String getEexam() {
        return eexam;
    }

    public void setEexam(String eexam) {
        this.eexam = eexam;
    }
}
