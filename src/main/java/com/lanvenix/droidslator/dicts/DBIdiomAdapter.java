/*
 * Reads idiom categories and idiom entries from one SQLite file whose path is given at
 * construction. Each read method opens the file itself, walks a cursor into new beans, closes the
 * file and returns a list taken from DataFactory. That list is cleared and refilled in place
 * rather than replaced, so a list a caller got earlier may change on the next read of the same
 * kind. The eidm_type table is read synchronously by getIdiomTableName or on a worker thread by
 * searchIdiom. searchIdiom hands its result to a SearchIdiomCallBack on the thread that built the
 * adapter, and restores the idiom files from assets when the read fails. The per-category methods
 * read eentry, ethai and eexam from one fixed table each.
 */
package com.lanvenix.droidslator.dicts;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.lanvenix.droidslator.dictbundle.util.DataFactory;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dictbundle.util.SearchIdiomCallBack;
import com.lanvenix.util.CMAssetBundle;

import java.util.List;

public class DBIdiomAdapter {
	private SQLiteDatabase db;
	private String dbName;
	
	/**
	 * Created in the constructor, so it is bound to the Looper of the constructing thread and
	 * searchIdiom's callbacks run there; the plain Handler constructor throws if that thread has
	 * no Looper.
	 */
	public Handler mSearchIdiomHandler;
	/**
	 * Set by searchIdiom just before its worker starts; the posted callback reads this field when
	 * it runs, so a later searchIdiom call replaces the delegate that receives an earlier result.
	 */
	protected SearchIdiomCallBack mDelegate;
	private Context mContext;
	
    public static final int STATUS_SEARCH_FAILED = -1;
    public static final int STATUS_SEARCH_FINISHED = 0;
	
	//table eidm_type
    public final String EIDM_TYPE_ETABLE = "etable";
    public final String EIDM_TYPE_EDESC = "edesc";
    public final String EIDM_TYPE_EDETAIL = "edetail";
    
    //etable - eidm_encouragement
    public final String EIDM_ENCOURAGE_EENTRY = "eentry";
    public final String EIDM_ENCOURAGE_ETHAI = "ethai";
    public final String EIDM_ENCOURAGE_EEXAM = "eexam";
    
    //etable - eidm_everydayLife
    public final String EIDM_EVERY_EENTRY = "eentry";
    public final String EIDM_EVERY_ETHAI = "ethai";
    public final String EIDM_EVERY_EEXAM = "eexam";
    
    //etable eidm_love
    public final String EIDM_LOVE_EENTRY = "eentry";
    public final String EIDM_LOVE_ETHAI = "ethai";
    public final String EIDM_LOVE_EEXAM = "eexam";
    
    //etable eidm_philosophy
    
    public final String EIDM_PHILOS_EENTRY = "eentry";
    public final String EIDM_PHILOS_ETHAI = "ethai";
    public final String EIDM_PHILOS_EEXAM = "eexam";
    
    //etable eidm_videos
    
    public final String EIDM_VIDEOS_EENTRY = "eentry";
    public final String EIDM_VIDEOS_ETHAI = "ethai";
    public final String EIDM_VIDEOS_EEXAM = "eexam";
    
    //etable eidm_work
    
    public final String EIDM_WORK_EENTRY = "eentry";
    public final String EIDM_WORK_ETHAI = "ethai";
    public final String EIDM_WORK_EEXAM = "eexam";
    
    /**
     * Category index table read by getIdiomTableName and searchIdiom.
     */
    private final String EIDM_TYPE_TABLES = "eidm_type";
    
    /**
     * Fixed tables, one for each searchIdiom* category method below.
     */
    private final String EIDM_ENCOURAGE_TABLES = "eidm_encouragement";
    private final String EIDM_EVERYDAY_TABLES = "eidm_everydayLife";
    private final String EIDM_LOVE_TABLES = "eidm_love";
    private final String EIDM_PHILOS_TABLES = "eidm_philosophy";
    private final String EIDM_VIDEOS_TABLES = "eidm_videos";
    private final String EIDM_WORK_TABLES = "eidm_work";
    
    private List<IdiomTableBean> idiomTableList;
    private List<IdiomTypeBean> idiomTypeList;
    
	/**
	 * Stores the path only; nothing is opened until a read method calls open().
	 */
	public DBIdiomAdapter(String dbName , Context mContext){
		this.mSearchIdiomHandler = new Handler();
		this.dbName = dbName;
		this.mContext = mContext;
	}
	
	/**
	 * Opens dbName as a file path in read-write mode and replaces db; every read method calls this
	 * itself, so callers need not. Throws if the file cannot be opened.
	 */
	public DBIdiomAdapter open() throws Exception{
		db = SQLiteDatabase.openDatabase(dbName, null, SQLiteDatabase.OPEN_READWRITE);
		return this;
	}
	
	/**
	 * Null-safe, so it does nothing if open() has never run.
	 */
	public void close(){
		DBUtil.safeCloseDataBase(db);
	}
	
    /**
     * Synchronous counterpart of searchIdiom: fills the table list from eidm_type on the calling
     * thread. Exceptions from open or the query reach the caller instead of triggering the asset
     * restore.
     */
    public List<IdiomTableBean> getIdiomTableName() throws Exception{
	 	idiomTableList = DataFactory.getInstance().getIdiomTableList();
	 	idiomTableList.clear();

    	open();
	 	// The rows of eidm_type itself, as searchIdiom reads them.
	 	String query = "SELECT * FROM "+EIDM_TYPE_TABLES;
    	Cursor cursor = db.rawQuery(query, null);
    			int etableIndex = cursor.getColumnIndex(EIDM_TYPE_ETABLE);
    			int edescIndex = cursor.getColumnIndex(EIDM_TYPE_EDESC);
    			int edetailIndex = cursor.getColumnIndex(EIDM_TYPE_EDETAIL);
    			
    			// On an empty table moveToFirst leaves the cursor after the last row, so the loop
    			// does not run and an empty list is returned.
    			cursor.moveToFirst();
    			while(!cursor.isAfterLast()){
    				IdiomTableBean bean = new IdiomTableBean();
    				bean.setEtable(cursor.getString(etableIndex));
    				bean.setEdesc(cursor.getString(edescIndex));
    				bean.setEdetail(cursor.getString(edetailIndex));
    				idiomTableList.add(bean);
    				cursor.moveToNext();
    			}
    	
    	cursor.close();
    	close();
		return idiomTableList;
    }
   
    /**
     * Returns at once; the read runs on a new thread and the result arrives through
     * didFinishedSearching on the Handler's thread. The list passed is the same DataFactory list,
     * so another read of eidm_type before the callback runs can change what it holds.
     */
    public void searchIdiom(SearchIdiomCallBack pDelegate){
    	this.mDelegate = pDelegate;
    	Thread mThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				idiomTableList = DataFactory.getInstance().getIdiomTableList();
			 	idiomTableList.clear();
				try {
					open();
					String[] select = new String[] {EIDM_TYPE_ETABLE, EIDM_TYPE_EDESC , EIDM_TYPE_EDETAIL};
					
			    	Cursor cursor = db.query(EIDM_TYPE_TABLES, select, null, null, null, null, null);
	    			int etableIndex = cursor.getColumnIndex(EIDM_TYPE_ETABLE);
	    			int edescIndex = cursor.getColumnIndex(EIDM_TYPE_EDESC);
	    			int edetailIndex = cursor.getColumnIndex(EIDM_TYPE_EDETAIL);
	    			
	    			cursor.moveToFirst();
	    			while(!cursor.isAfterLast()){
	    				IdiomTableBean bean = new IdiomTableBean();
	    				bean.setEtable(cursor.getString(etableIndex));
	    				bean.setEdesc(cursor.getString(edescIndex));
	    				bean.setEdetail(cursor.getString(edetailIndex));
	    				idiomTableList.add(bean);
	    				cursor.moveToNext();
	    			}
					// The callback is only queued here; the cursor and database are closed on the
					// worker thread, possibly before the callback runs.
					mSearchIdiomHandler.post(new Runnable() {
						
						@Override
						public void run() {
							DBIdiomAdapter.this.mDelegate.didFinishedSearching(idiomTableList);
						}
					});
			    	cursor.close();
				} catch (Exception e) {
					// database missing or unreadable: restore the idiom databases from the assets
	    	    	CMAssetBundle assetBundle = new CMAssetBundle();
	    	    	// Any failure, including an empty or wrong-schema table, overwrites all four
	    	    	// idiom files from the assets. The delegate still gets the list read so far,
	    	    	// so the caller stops waiting; its next search reads the restored files.
	    	    	assetBundle.copyAssetFile(GlobalVariable.DB_PATH, "High Beginning.db",GlobalVariable.DB_IDIOM_NAME_HIGH_BEGINNING, true, mContext);
	    	    	assetBundle.copyAssetFile(GlobalVariable.DB_PATH, "High Intermediate.db",GlobalVariable.DB_IDIOM_NAME_HIGH_INTERMEDIATE, true, mContext);
	    	    	assetBundle.copyAssetFile(GlobalVariable.DB_PATH, "Low Intermediate.db",GlobalVariable.DB_IDIOM_NAME_LOW_INTERMEDIATE, true, mContext);
	    	    	assetBundle.copyAssetFile(GlobalVariable.DB_PATH, "Idioms.db",GlobalVariable.DB_IDIOM_NAME_BASIC, true, mContext);
	    	    	mSearchIdiomHandler.post(new Runnable() {

						@Override
						public void run() {
							DBIdiomAdapter.this.mDelegate.didFinishedSearching(idiomTableList);
						}
					});
				} finally {
					// Runs after either post, so the database is closed whether the read succeeded
					// or the restore ran.
					close();
				}
			}
		});
    	
    	mThread.start();
    }
    
    /**
     * Reads eentry, ethai and eexam from the table named by pTableName, sorted by eentry. Any
     * exception after open, such as an unknown table, is swallowed and the list is returned as
     * filled so far, often empty; only a failing open() reaches the caller.
     */
    public List<IdiomTypeBean> searchIdiomByTableName(String pTableName) throws Exception{
    	idiomTypeList = DataFactory.getInstance().getIdiomTypeList();
    	idiomTypeList.clear();
    	
    	open();
    	
    	try {
    		String select [] = new String[] {EIDM_PHILOS_EENTRY , EIDM_PHILOS_ETHAI , EIDM_PHILOS_EEXAM};
			// The name is wrapped in single quotes with each inner quote doubled, e.g. it's
			// becomes 'it''s', so a quote in the name cannot end the quoting; SQLite accepts a
			// quoted string as a table name here. String.valueOf turns null into the text null,
			// which names a table that does not exist.
			Cursor cursor = db.query("'" + String.valueOf(pTableName).replace("'", "''") + "'", select, null, null, null, null, EIDM_PHILOS_EENTRY + " ASC");
			int eentryIndex = cursor.getColumnIndex(EIDM_PHILOS_EENTRY);
			int ethaiIndex = cursor.getColumnIndex(EIDM_PHILOS_ETHAI);
			int eexamIndex = cursor.getColumnIndex(EIDM_PHILOS_EEXAM);
			
			cursor.moveToFirst();
			
			while(!cursor.isAfterLast()){
				IdiomTypeBean bean = new IdiomTypeBean();
				bean.setEentry(cursor.getString(eentryIndex));
				bean.setEthai(cursor.getString(ethaiIndex));
				bean.setEexam(cursor.getString(eexamIndex));
				idiomTypeList.add(bean);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			
		}finally{
			close();
		}
		return idiomTypeList;
    }
    
	/**
	 * Same pattern as the other category methods but with no ORDER BY, so rows come back in
	 * whatever order SQLite returns them rather than sorted by eentry.
	 */
	public List<IdiomTypeBean> searchIdiomEncourage() throws Exception{
	 	idiomTypeList = DataFactory.getInstance().getIdiomTypeList();
		idiomTypeList.clear();

	 	open();
		try {
			String select [] = new String[] {EIDM_ENCOURAGE_EENTRY , EIDM_ENCOURAGE_ETHAI , EIDM_ENCOURAGE_EEXAM};
			Cursor cursor = db.query(EIDM_ENCOURAGE_TABLES, select, null, null, null, null, null);
			int eentryIndex = cursor.getColumnIndex(EIDM_ENCOURAGE_EENTRY);
			int ethaiIndex = cursor.getColumnIndex(EIDM_ENCOURAGE_ETHAI);
			int eexamIndex = cursor.getColumnIndex(EIDM_ENCOURAGE_EEXAM);
			
			cursor.moveToFirst();
			
			while(!cursor.isAfterLast()){
				IdiomTypeBean bean = new IdiomTypeBean();
				bean.setEentry(cursor.getString(eentryIndex));
				bean.setEthai(cursor.getString(ethaiIndex));
				bean.setEexam(cursor.getString(eexamIndex));
				idiomTypeList.add(bean);
				cursor.moveToNext();
			}
			cursor.close();			
		} catch (Exception e) {
		} finally{
			close();
		}
		return idiomTypeList;
	 }
	
	/**
	 * Reads the everyday table sorted by eentry; as in every category method, a failed query is
	 * swallowed and yields the list as filled so far, while a failed open() propagates.
	 */
	public List<IdiomTypeBean> searchIdiomEveryday() throws Exception{
	 	idiomTypeList = DataFactory.getInstance().getIdiomTypeList();
		idiomTypeList.clear();

	 	open();
		try {
			String select [] = new String[] {EIDM_EVERY_EENTRY , EIDM_EVERY_ETHAI , EIDM_EVERY_EEXAM};
			Cursor cursor = db.query(EIDM_EVERYDAY_TABLES, select, null, null, null, null, EIDM_EVERY_EENTRY + " ASC");
			int eentryIndex = cursor.getColumnIndex(EIDM_EVERY_EENTRY);
			int ethaiIndex = cursor.getColumnIndex(EIDM_EVERY_ETHAI);
			int eexamIndex = cursor.getColumnIndex(EIDM_EVERY_EEXAM);
			
			cursor.moveToFirst();
			
			while(!cursor.isAfterLast()){
				IdiomTypeBean bean = new IdiomTypeBean();
				bean.setEentry(cursor.getString(eentryIndex));
				bean.setEthai(cursor.getString(ethaiIndex));
				bean.setEexam(cursor.getString(eexamIndex));
				idiomTypeList.add(bean);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
		} finally{
			close();
		}
		return idiomTypeList;
	}
	 
	public List<IdiomTypeBean> searchIdiomLove() throws Exception{
		// Declares a local that shadows the idiomTypeList field, so unlike the methods above this
		// one leaves the field holding whatever it held before.
		List<IdiomTypeBean> idiomTypeList = DataFactory.getInstance().getIdiomTypeList();
		idiomTypeList.clear();

		open();
		try {
	 		String select [] = new String[] {EIDM_LOVE_EENTRY , EIDM_LOVE_ETHAI , EIDM_LOVE_EEXAM};

			Cursor cursor = db.query(EIDM_LOVE_TABLES, select, null, null, null, null, EIDM_LOVE_EENTRY + " ASC");
			int eentryIndex = cursor.getColumnIndex(EIDM_LOVE_EENTRY);
			int ethaiIndex = cursor.getColumnIndex(EIDM_LOVE_ETHAI);
			int eexamIndex = cursor.getColumnIndex(EIDM_LOVE_EEXAM);
			
			cursor.moveToFirst();
			
			while(!cursor.isAfterLast()){
				IdiomTypeBean bean = new IdiomTypeBean();
				bean.setEentry(cursor.getString(eentryIndex));
				bean.setEthai(cursor.getString(ethaiIndex));
				bean.setEexam(cursor.getString(eexamIndex));
				
				idiomTypeList.add(bean);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
		}finally{
			close();
		}

		return idiomTypeList;
	}
	
	/**
	 * Same read for the philosophy table, also through a local list that shadows the field.
	 */
	public List<IdiomTypeBean> searchIdiomPhilosophy() throws Exception{
		List<IdiomTypeBean> idiomTypeList = DataFactory.getInstance().getIdiomTypeList();
		idiomTypeList.clear();

		open();
		try {
			String select [] = new String[] {EIDM_PHILOS_EENTRY , EIDM_PHILOS_ETHAI , EIDM_PHILOS_EEXAM};
			
			Cursor cursor = db.query(EIDM_PHILOS_TABLES, select, null, null, null, null, EIDM_PHILOS_EENTRY + " ASC");
			int eentryIndex = cursor.getColumnIndex(EIDM_PHILOS_EENTRY);
			int ethaiIndex = cursor.getColumnIndex(EIDM_PHILOS_ETHAI);
			int eexamIndex = cursor.getColumnIndex(EIDM_PHILOS_EEXAM);
			
			cursor.moveToFirst();
			
			while(!cursor.isAfterLast()){
				IdiomTypeBean bean = new IdiomTypeBean();
				bean.setEentry(cursor.getString(eentryIndex));
				bean.setEthai(cursor.getString(ethaiIndex));
				bean.setEexam(cursor.getString(eexamIndex));
				idiomTypeList.add(bean);
				cursor.moveToNext();
			}
			cursor.close();
			
		} catch (Exception e) {
		}finally{
			close();
		}

		return idiomTypeList;
	}
	
	/**
	 * Same read for the videos table, sorted by eentry.
	 */
	public List<IdiomTypeBean> searchIdiomVideos() throws Exception{
		List<IdiomTypeBean> idiomTypeList = DataFactory.getInstance().getIdiomTypeList();
		idiomTypeList.clear();
		
		open();
		
		try {
			String select [] = new String[] {EIDM_VIDEOS_EENTRY , EIDM_VIDEOS_ETHAI , EIDM_VIDEOS_EEXAM};
			
			Cursor cursor = db.query(EIDM_VIDEOS_TABLES, select, null, null, null, null, EIDM_VIDEOS_EENTRY + " ASC");
			int eentryIndex = cursor.getColumnIndex(EIDM_VIDEOS_EENTRY);
			int ethaiIndex = cursor.getColumnIndex(EIDM_VIDEOS_ETHAI);
			int eexamIndex = cursor.getColumnIndex(EIDM_VIDEOS_EEXAM);
			
			cursor.moveToFirst();
			
			while(!cursor.isAfterLast()){
				IdiomTypeBean bean = new IdiomTypeBean();
				bean.setEentry(cursor.getString(eentryIndex));
				bean.setEthai(cursor.getString(ethaiIndex));
				bean.setEexam(cursor.getString(eexamIndex));
				idiomTypeList.add(bean);
				cursor.moveToNext();
			}
			cursor.close();

		} catch (Exception e) {
		}finally{
			close();
		}

		return idiomTypeList;
	}
	
	/**
	 * Same read for the work table, sorted by eentry.
	 */
	public List<IdiomTypeBean> searchIdiomWork() throws Exception{
		List<IdiomTypeBean> idiomTypeList = DataFactory.getInstance().getIdiomTypeList();
		idiomTypeList.clear();
		
		open();
		try {
			String select [] = new String[] {EIDM_WORK_EENTRY , EIDM_WORK_ETHAI , EIDM_WORK_EEXAM};
			
			Cursor cursor = db.query(EIDM_WORK_TABLES, select, null, null, null, null, EIDM_WORK_EENTRY + " ASC");
			int eentryIndex = cursor.getColumnIndex(EIDM_WORK_EENTRY);
			int ethaiIndex = cursor.getColumnIndex(EIDM_WORK_ETHAI);
			int eexamIndex = cursor.getColumnIndex(EIDM_WORK_EEXAM);
			
			cursor.moveToFirst();
			
			while(!cursor.isAfterLast()){
				IdiomTypeBean bean = new IdiomTypeBean();
				bean.setEentry(cursor.getString(eentryIndex));
				bean.setEthai(cursor.getString(ethaiIndex));
				bean.setEexam(cursor.getString(eexamIndex));
				idiomTypeList.add(bean);
				cursor.moveToNext();
			}
			cursor.close();

		} catch (Exception e) {
		}finally{
			close();
		}

		return idiomTypeList;
	}
    
	/**
	 * Closes only non-null handles, so callers need no null check of their own.
	 */
	public static class DBUtil{
		public static void safeCloseDataBase(SQLiteDatabase db){
			if(db != null) db.close();
		}

		public static void safeCloseCursor(Cursor cursor){
			if(cursor != null) cursor.close();
		}
	}
    
}
