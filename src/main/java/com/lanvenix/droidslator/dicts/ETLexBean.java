/*
 * Holds one dictionary entry's text fields as plain getters and setters, except that ethai is
 * normalised on write and prefixed on read.
 */
package com.lanvenix.droidslator.dicts;

public class ETLexBean {

	private String esearch;
	private String eentry;
	private String tentry;
	private String ecat;
	private String ethai;
	private String eant;
	private String esyn;
	private String id;
	private String tanaka;
	public String getEsearch() {
		return esearch;
	}
	public void setEsearch(String esearch) {
		this.esearch = esearch;
	}
	public String getEentry() {
		return eentry;
	}
	public void setEentry(String eentry) {
		this.eentry = eentry;
	}
	public String getTentry() {
		return tentry;
	}
	public void setTentry(String tentry) {
		this.tentry = tentry;
	}
	public String getEcat() {
		return ecat;
	}
	public void setEcat(String ecat) {
		this.ecat = ecat;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * Returns ethai prefixed with a comma and space, ready to append after another field; empty
	 * stays empty. setEthai must run first, because a never-set ethai is null and equals would
	 * throw a NullPointerException.
	 */
	public String getEthai() {
        if (!ethai.equals("")) {
            return ", " + ethai;
        } else {
            return ethai;
        }
    }
	public void setEthai(String ethai) {
		// Stores null as an empty string so getEthai can compare it safely.
		if (ethai != null) this.ethai = ethai; else this.ethai = "";
	}
	public String getEant() {
		return eant;
	}
	public void setEant(String eant) {
		this.eant = eant;
	}
	public String getEsyn() {
		return esyn;
	}
	public void setEsyn(String esyn) {
		this.esyn = esyn;
	}
	
	public String getTanaka() {
		return tanaka;
	}
	public void setTanaka(String tanaka) {
		this.tanaka = tanaka;
	}
	@Override
	public String toString(){
		return "esearch=" +esearch + "\n"+
				"eentry=" +eentry +  "\n" +
				"tentry=" +tentry +  "\n" +
				"ecat=" +ecat +  "\n" +
				"ethai=" +ethai +  "\n" +
				"eant=" +eant+  "\n" +
				"esyn=" +esyn+ "\n" +
				"id=" +id +"\n"+
				"tanaka="+tanaka + "\n";
	}
}
