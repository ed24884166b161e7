/*
 * Mutable bean with seven string fields and a plain getter and setter for each; values are stored
 * and returned exactly as given, with no validation, trimming or conversion.
 */
package com.lanvenix.droidslator.dicts;

public class TELexBean {
    /**
     * Unlike the fields of IdiomTableBean and IdiomTypeBean, these have no initializer, so each
     * getter returns null until its setter has been called.
     */
    private String eentry;
    private String tcat;
    private String tsyn;
    private String tsample;
    private String tant;
    private String tenglish;
    private String tsearch;

    public TELexBean() {

    }

    public String getTenglish() {
        return tenglish;
    }

    public void setTenglish(String english) {
        this.tenglish = english;
    }

    public String getTsearch() {
        return tsearch;
    }

    public void setTsearch(String tsearch) {
        this.tsearch = tsearch;
    }

    public String getEentry() {
        return eentry;
    }

    public void setEentry(String eentry) {
        this.eentry = eentry;
    }

    public String getTcat() {
        return tcat;
    }

    public void setTcat(String tcat) {
        this.tcat = tcat;
    }

    public String getTsyn() {
        return tsyn;
    }

    public void setTsyn(String tsyn) {
        this.tsyn = tsyn;
    }

    public String getTsample() {
        return tsample;
    }

    public void setTsample(String tsample) {
        this.tsample = tsample;
    }

    public String getTant() {
        return tant;
    }

    public void setTant(String tant) {
        this.tant = tant;
    }
}
