package com.lanvenix.droidslator.dictbundle.util;

import com.lanvenix.droidslator.dictbundle.beans.IrregularBean;
import com.lanvenix.droidslator.dictbundle.beans.TanakaDetailBean;
import com.lanvenix.droidslator.dictbundle.beans.TanakaNumberBean;
import com.lanvenix.droidslator.dicts.ETLexBean;
import com.lanvenix.droidslator.dicts.IdiomTableBean;
import com.lanvenix.droidslator.dicts.IdiomTypeBean;

import java.util.ArrayList;
import java.util.List;

public class DataFactory {    
    
    
    // instance
    public static DataFactory  instance = null;	

    // init
    private List <IdiomTableBean> idiomTableList = null;
    private List <IdiomTypeBean> idiomTypeList = null;
    private List <String> wordTypeList = null;
    private IrregularBean         irregularBn = null;
    private TanakaNumberBean    tanakaNumberBn = null;
    private List <TanakaDetailBean>   tanakaDetailList = null;
    private List<ETLexBean> etLexBnList = null;
    private String lastTimeStamp = null;
	
	
	/**
	 * get instance of class
	 */
	public static DataFactory getInstance() {
		if (instance == null){
			instance = new DataFactory();
		}
		return instance;
	}

    /**
     * get arraylist
     */
    public List<IdiomTableBean> getIdiomTableList(){
        if (idiomTableList ==null){
            idiomTableList = new ArrayList<IdiomTableBean>();
        }
        return idiomTableList;
    }

    /**
     * set arraylist
     */
    public void setIdiomTableList(List<IdiomTableBean> idiomTableList){
        this.idiomTableList = idiomTableList;
    }

    /**
     * get arraylist
     */
    public List<IdiomTypeBean> getIdiomTypeList(){
        if (idiomTypeList ==null){
            idiomTypeList = new ArrayList<IdiomTypeBean>();
        }
        return idiomTypeList;
    }

    /**
     * set arraylist
     */
    public void setIdiomTypeList(List<IdiomTypeBean> idiomTypeList){
        this.idiomTypeList = idiomTypeList;
    }

    /**
     * get object
     */
    public IrregularBean getIrregularBn(){
        if (irregularBn ==null){
            irregularBn = new IrregularBean();
        }
        return irregularBn;
    }

    /**
     * set object
     */
    public void setIrregularBn(IrregularBean irregularBn){
        this.irregularBn = irregularBn;
    }

    /**
     * get wordtype list
     */
    public List<String> getWordTypeList(){
        if (wordTypeList ==null){
            wordTypeList = new ArrayList<String>();
        }
        return wordTypeList;
    }

    /**
     * set wordtype list
     */
    public void setWordTypeList(List<String> wordTypeList){
        this.wordTypeList = wordTypeList;
    }

    /**
     * get object
     */
    public TanakaNumberBean getTanakaNumberBn(){
        if (tanakaNumberBn ==null){
            tanakaNumberBn = new TanakaNumberBean();
        }
        return tanakaNumberBn;
    }

    /**
     * set object
     */
    public void setTanakaNumberBn(TanakaNumberBean tanakaNumberBn){
        this.tanakaNumberBn = tanakaNumberBn;
    }

    /**
     * get arrayobject
     */
    public List<TanakaDetailBean> getTanakaDetailList(){
        if (tanakaDetailList ==null){
            tanakaDetailList = new ArrayList<TanakaDetailBean>();
        }
        return tanakaDetailList;
    }

    /**
     * set arrayobject
     */
    public void setTanakaDetailList(List<TanakaDetailBean> tanakaDetailList){
        this.tanakaDetailList = tanakaDetailList;
    }

    /**
     * get arrayobject
     */
    public List<ETLexBean> getEtLexBnList(){
        if (etLexBnList ==null){
            etLexBnList = new ArrayList<ETLexBean>();
        }
        return etLexBnList;
    }

    /**
     * set arrayobject
     */
    public void setEtLexBnList(List<ETLexBean> etLexBnList){
        this.etLexBnList = etLexBnList;
    }
    
    public String getLastTimeStamp() {
		return lastTimeStamp;
	}

	public void setLastTimeStamp(String lastTimeStamp) {
		this.lastTimeStamp = lastTimeStamp;
	}

}
