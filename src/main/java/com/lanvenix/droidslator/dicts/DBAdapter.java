package com.lanvenix.droidslator.dicts;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvenix.droidslator.dictbundle.beans.TanakaNumberBean;
import com.lanvenix.droidslator.dictbundle.util.DataFactory;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.util.DictUtil;

import java.util.List;

/**
 * The main dictionary (db1.cm). English headwords live in "etlex_" plus their first letter in lower
 * case (_id, tentry, ecat, ethai, esyn, eant, tanaka), Thai headwords in "telex_" plus the 1-based
 * place of their first letter in R.array.thai_letters (_id, eentry, tcat, tsample, tsyn, tant). A
 * lookup opens the database itself when it is not open, so it works again after close().
 */
public class DBAdapter {

	public static final String MEANING_FONT = "<font color='#8E44AD'>";
	public static final String MEANING_FONT_END = "</font>";
	private static final String ENGLISH = "^[A-Za-z0-9. ]+$";
	private static final int SUGGESTION_LIMIT = 30;

	private SQLiteDatabase db;

	public DBAdapter open() throws Exception {
		if (db == null || !db.isOpen()) {
			db = SQLiteDatabase.openDatabase(GlobalVariable.DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
		return this;
	}

	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	private static String englishTable(String word) {
		return "etlex_" + word.substring(0, 1).toLowerCase();
	}

	private static String thaiTable(String word) {
		return "telex_" + DictUtil.getThaiLettersHashTbl().get(word.substring(0, 1));
	}

	private Cursor query(String table, String where, String[] args) throws Exception {
		return query("*", table, where, args);
	}

	private Cursor query(String columns, String table, String where, String[] args) throws Exception {
		open();
		return db.rawQuery("SELECT " + columns + " FROM '" + table + "' WHERE " + where, args);
	}

	private static String column(Cursor c, String name) {
		String value = c.getString(c.getColumnIndex(name));
		return value == null ? "" : value.trim();
	}

	/** English to Thai, as HTML; a miss gives the empty meaning font. */
	public String searchETV1(String word, boolean isNotHtml) throws Exception {
		StringBuilder html = new StringBuilder();
		StringBuilder plain = new StringBuilder();
		GlobalVariable.isVerb = false;
		Cursor c = query(englishTable(word), "_id = ? COLLATE NOCASE AND _id <> 'cmthai_dict_version'", new String[] { word.trim() });
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			String cat = column(c, "ecat");
			if (cat.toUpperCase().startsWith("V")) {
				GlobalVariable.isVerb = true;
			}
			plain.append(plain.length() > 0 ? ", " : "").append(column(c, "tentry"));
			html.append(html.length() > 0 ? "<br>" : "");
			if (GlobalVariable.mISShowMeaningInFullFormat) {
				html.append("<b>(").append(cat.toLowerCase()).append(".)</b> ").append(column(c, "tentry"));
				appendRelated(html, "Syn", column(c, "esyn"));
				appendRelated(html, "Ant", column(c, "eant"));
			} else {
				html.append(column(c, "tentry"));
			}
		}
		c.close();
		if (plain.length() > 0) {
			DictHandler.cacheTranslation.put(word, plain.toString());
		}
		return isNotHtml ? plain.toString() : MEANING_FONT + html + MEANING_FONT_END;
	}

	private static void appendRelated(StringBuilder html, String label, String words) {
		if (words.length() > 0) {
			html.append("<br><i>").append(label).append(":</i> ").append(words);
		}
	}

	/** Thai to English, as HTML; a miss gives the empty meaning font. */
	public String searchTELex(String word) throws Exception {
		StringBuilder html = new StringBuilder();
		GlobalVariable.isVerb = false;
		Cursor c = query(thaiTable(word), "_id = ?", new String[] { word.trim() });
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			html.append(html.length() > 0 ? "<br>" : "");
			if (GlobalVariable.mISShowMeaningInFullFormat) {
				html.append("<b>(").append(column(c, "tcat").toLowerCase()).append(".)</b> ").append(column(c, "eentry"));
				appendRelated(html, "Syn", column(c, "tsyn"));
				appendRelated(html, "Ant", column(c, "tant"));
			} else {
				html.append(column(c, "eentry"));
			}
		}
		c.close();
		return MEANING_FONT + html + MEANING_FONT_END;
	}

	/** Thai to English as plain text, for speaking. */
	public String searchTELexNotHtml(String word) throws Exception {
		StringBuilder plain = new StringBuilder();
		GlobalVariable.isVerb = false;
		Cursor c = query(thaiTable(word), "_id = ?", new String[] { word.trim() });
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			plain.append(plain.length() > 0 ? ", " : "").append(column(c, "eentry"));
		}
		c.close();
		return plain.toString();
	}

	/** Adds "headword :meaning" for English headwords that start with the text, the exact one first. */
	public void preSearchETV1(String word, List<String> suggestedWords) throws Exception {
		preSearch(englishTable(word), "tentry", word, suggestedWords);
	}

	/** Adds "headword :meaning" for Thai headwords that start with the text, the exact one first. */
	public void preSearchTE(String word, List<String> suggestedWords) throws Exception {
		preSearch(thaiTable(word), "eentry", word, suggestedWords);
	}

	private void preSearch(String table, String meaningColumn, String word, List<String> suggestedWords) throws Exception {
		// One row a headword, its meanings of every category joined.
		Cursor c = query("_id, group_concat(" + meaningColumn + ", ', ') AS " + meaningColumn, table,
				"_id LIKE ? AND _id <> 'cmthai_dict_version' AND " + meaningColumn + " <> '' GROUP BY lower(_id)"
				+ " ORDER BY lower(_id) = lower(?) DESC, length(_id), _id LIMIT " + SUGGESTION_LIMIT,
				new String[] { word.trim() + "%", word.trim() });
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			suggestedWords.add(column(c, "_id") + " :" + column(c, meaningColumn));
		}
		c.close();
	}

	/**
	 * Adds "headwordCMTANAKA<count of examples>" for English headwords that start with the text, and
	 * refills the shared Tanaka lists in the same order with each headword's example keys.
	 */
	public void preSearchETV4EnglishExample(String word, List<String> suggestedExams) throws Exception {
		exampleSearch(word.trim(), false, suggestedExams);
	}

	/** The exact headword only, as "headword :meaningCMTANAKA<count of examples>". */
	public void searchETV4EnglishExample(String word, List<String> examData) throws Exception {
		exampleSearch(word.trim(), true, examData);
	}

	private void exampleSearch(String word, boolean exact, List<String> result) throws Exception {
		TanakaNumberBean tanaka = DataFactory.getInstance().getTanakaNumberBn();
		tanaka.getTanakaList().clear();
		tanaka.getTanakaHead().clear();
		Cursor c = query("_id, group_concat(tentry, ', ') AS tentry, max(tanaka) AS tanaka", englishTable(word),
				(exact ? "_id = ? COLLATE NOCASE" : "_id LIKE ?") + " AND _id <> 'cmthai_dict_version' GROUP BY lower(_id)"
				+ " ORDER BY length(_id), _id LIMIT " + SUGGESTION_LIMIT, new String[] { exact ? word : word + "%" });
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			String head = column(c, "_id");
			String keys = column(c, "tanaka");
			String[] keyList = keys.length() == 0 ? new String[0] : keys.split(",");
			for (int i = 0; i < keyList.length; i++) {
				keyList[i] = keyList[i].trim();
			}
			tanaka.getTanakaList().add(keyList);
			tanaka.getTanakaHead().add(head);
			result.add((exact ? head + " :" + column(c, "tentry") : head) + "CMTANAKA" + keyList.length);
		}
		c.close();
	}

	/** Refills the shared list of English entries of the headword, one bean a category. */
	public void searchET2(String word) throws Exception {
		List<ETLexBean> beans = DataFactory.getInstance().getEtLexBnList();
		beans.clear();
		Cursor c = query(englishTable(word), "_id = ? COLLATE NOCASE AND _id <> 'cmthai_dict_version'", new String[] { word.trim() });
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			ETLexBean bean = new ETLexBean();
			bean.setId(column(c, "_id"));
			bean.setEsearch(column(c, "_id"));
			bean.setEentry(column(c, "_id"));
			bean.setTentry(column(c, "tentry"));
			bean.setEcat(column(c, "ecat"));
			bean.setEthai(column(c, "ethai"));
			bean.setEsyn(column(c, "esyn"));
			bean.setEant(column(c, "eant"));
			bean.setTanaka(column(c, "tanaka"));
			beans.add(bean);
		}
		c.close();
	}
}
