/*
 * Runs the main settings screen from the R.xml.setting preferences. bindPreference looks up each
 * Preference by its string key. setPreferenceListener then fills in summaries and attaches the
 * click and change handlers. All of these run inside a single try, so an exception at any step
 * shows an error toast and leaves every handler after that step unattached. The three clear
 * options share ConfirmDialog, which tells them apart by a type string. deleteDirectory removes
 * the cache folder recursively.
 */
package com.lanvenix.droidslator.dictbundle;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.util.DBImportCSVAdapter;

import java.io.File;

public class SettingPreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String tag = "SettingPreferenceActivity";

	private Preference clearHistory;
	private Preference dbVersionPref;
	private Preference upgradePref;
	private Preference chatSignOutPref;
	private Preference clearPref;
	private Preference clearTranslate;
	private Preference updatePref;
	private Preference onlineTTSPref;
	private Preference copyToTranslate;
	private String curDictDBVer;
	private String mSource;
	private Intent mIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.setting);
		mIntent = getIntent();
		// mSource holds the "BIG_NOTIFICATION" extra; afterwards the "source" extra is removed
		// from the held intent.
		mSource = mIntent.getStringExtra("BIG_NOTIFICATION");
		mIntent.removeExtra("source");

		bindPreference();
		setPreferenceListener();
	}

	private void bindPreference() {
		upgradePref = findPreference(getString(R.string.upgradePref));
		dbVersionPref = findPreference(getString(R.string.dbVersionPref));
		chatSignOutPref = findPreference(getString(R.string.chatSignOutPref));
		clearPref = findPreference(getString(R.string.clearPref));
		clearHistory = findPreference(getString(R.string.clearHistory));
		clearTranslate = findPreference(getString(R.string.clearTranslate));
		updatePref = findPreference(getString(R.string.updatePref));
		copyToTranslate = findPreference(getString(R.string.pushTranslatePref));
		onlineTTSPref = findPreference(getString(R.string.ttsPref));

		// Uses the preference's enabled state, not its checked value, to set the temporary offline
		// TTS flag.
		GlobalVariable.useOfflineTTS_Temporary = !onlineTTSPref.isEnabled();
	}

	private void setPreferenceListener() {
		try {
			// Both version strings must parse as integers. Otherwise Integer.valueOf throws
			// NumberFormatException, the catch below shows the toast, and no listener is attached.
			curDictDBVer = DBImportCSVAdapter.getCurrentDictDBRevision();
			final int dbVerInServer = Integer.valueOf(GlobalVariable.DATABASE_VERSION_IN_SERVER);
			final int dbVerInDevice = Integer.valueOf(curDictDBVer);

			// ***********************************************************
			// **** 						APP DB PART 				****
			// ***********************************************************

			// CHECK DATABASE VERSION
			if (dbVerInDevice < dbVerInServer) {
				dbVersionPref.setSummary(String.format("####### New Version Available! ########"));
			} else {
				// Appends ".9" to the device revision, so revision "12" is shown as "Updated Ver.
				// (12.9)".
				dbVersionPref.setSummary(String.format("Updated Ver. (%s)", curDictDBVer + ".9"));
			}

			// ***********************************************************
			// **** 						UPGRADE PART 				****
			// ***********************************************************
			String pro = GlobalVariable.getPrefData("purchase", getApplicationContext());

			// Only the exact string "ACTIVE" counts as upgraded.
			if (pro.equals("ACTIVE")) {
				upgradePref.setSummary("Already upgraded to Pro");
			} else {
				upgradePref.setSummary("Not yet upgraded");
			}

			// The cast below expects a Boolean, as a checkbox or switch preference supplies.
			// Returning true lets the preference store the new value.
			copyToTranslate.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, final Object newValue) {
					// After a 100 ms delay, this places a plain-text clip on the clipboard, with
					// the same on/off phrase as its label and its text.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							String copiedText = "";
							boolean isChecked = (Boolean) newValue;

							if (isChecked) {
								copiedText = "turn on copy-to-translate";
							} else {
								copiedText = "turn off copy-to-translate";
							}

							ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText(copiedText, copiedText);
							clipboard.setPrimaryClip(clip);

						}
					}, 100);

					return true;
				}
			});

			// Opens the upgrade screen and closes settings. Returning false leaves the click
			// unconsumed.
			upgradePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {

					Intent intent = new Intent(getApplicationContext(), UpgradeActivity.class);
					startActivity(intent);
					finish();

					return false;
				}
			});

			dbVersionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {

					// The two versions were captured when the screen was set up, so this check
					// compares them as they were then, not as they are now.
					if (dbVerInDevice >= dbVerInServer) {
						Toast.makeText(getApplicationContext(), "Your database is already up to date", Toast.LENGTH_LONG).show();
					} else {

						Intent intent = new Intent(getApplicationContext(), AddDatabaseActivity.class);
						// The device revision is passed along so the database screen knows the
						// starting revision.
						intent.putExtra("curDictDBVer", curDictDBVer);
						startActivity(intent);
						finish();

					}

					return false;
				}
			});

			// Asks for confirmation in a dialog built from a custom layout. On "Yes" it clears the
			// three stored account keys by writing null, shows a notice and closes settings.
			chatSignOutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				LayoutInflater inflater;

				public boolean onPreferenceClick(Preference preference) {

					inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.layout.dialog_layout_center, (ViewGroup) findViewById(R.id.layout_root));

					TextView titleTextView = (TextView) layout.findViewById(R.id.titleTextView);
					TextView descTextView = (TextView) layout.findViewById(R.id.descTextView);

					titleTextView.setText("Confirm");
					descTextView.setText(getString(R.string.signout_content));

					AlertDialog.Builder b = new AlertDialog.Builder(SettingPreferenceActivity.this);
					b.setView(layout);
					b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							GlobalVariable.setPreData("FB_ID_KEY", null, getApplicationContext());
							GlobalVariable.setPreData("FB_NAME_KEY", null, getApplicationContext());
							GlobalVariable.setPreData("FB_EMAIL_KEY", null, getApplicationContext());

							CustomToast.makeText(SettingPreferenceActivity.this, "Please close the application to complete Logoff", "");

							finish();

						}
					});

					b.setNegativeButton("No", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					b.create().show();

					return false;
				}
			});

			clearPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				public boolean onPreferenceClick(Preference preference) {

					// This string must match "Cachc Data" exactly, as written in ConfirmDialog, or
					// the OK button does nothing.
					ConfirmDialog("Cachc Data");

					return false;
				}
			});

			clearHistory.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				public boolean onPreferenceClick(Preference preference) {

					ConfirmDialog("History");

					return false;
				}
			});

			clearTranslate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				public boolean onPreferenceClick(Preference preference) {

					ConfirmDialog("Translate");

					return false;
				}
			});

			// ***********************************************************
			// **** 					UPDATE APPLICATION			   ****
			// ***********************************************************

			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// Shows the installed package's versionName. getPackageInfo can throw
			// NameNotFoundException, which the outer catch handles.
			updatePref.setSummary(String.format("Current Ver. (%s)", version));
			updatePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {

					Intent i;
					// Picks the store page according to DroidslatorActivity.isBlackBerry and opens
					// it with ACTION_VIEW.
					if (DroidslatorActivity.isBlackBerry) {
						i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://appworld.blackberry.com/webstore/search/7208"));
					} else {
						i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanvenix.droidslator.dictbundle"));
					}
					startActivity(i);

					return false;
				}
			});
		} catch (Exception e) {
			Toast.makeText(SettingPreferenceActivity.this, "Internal Error, please contact developer (developer@mail.example)", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Deletes depth-first: files and subfolders go before the folder itself. The return value
	 * reflects only whether the top folder was deleted; nested results are ignored. A folder that
	 * does not exist returns the result of File.delete on it. If listFiles returns null, the
	 * method returns true without deleting the folder.
	 */
	public static boolean deleteDirectory(File dir) {
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files == null) {
				return true;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return (dir.delete());
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences arg0, String arg1) {

	}

	@Override
	protected void onDestroy() {
		// Unregisters this activity as a listener on the default shared preferences before the
		// activity is torn down.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/**
	 * Each button on the dialog handles one type string: "History", "Translate" or "Cachc Data".
	 * They are three separate checks, so only a matching type does anything. Any other string
	 * leaves the OK button with no action.
	 */
	public void ConfirmDialog(final String _type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("Do you clear " + _type + " ?");

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				if (_type.equals("History")) {

					// Clears the history by storing null under the "history" key.
					GlobalVariable.setPreData("history", null, getApplicationContext());
					CustomToast.makeText(SettingPreferenceActivity.this, "Complete History", "");
					dialog.dismiss();
				}

				if (_type.equals("Translate")) {

					GlobalVariable.setPreDataArrayDelete(getApplicationContext(), "TRANS_HISTORY");
					CustomToast.makeText(SettingPreferenceActivity.this, "Complete Translate", "");
					dialog.dismiss();
				}

				if (_type.equals("Cachc Data")) {

					// Clears the cache by writing empty strings to "bookmark" and "isTempTTS",
					// then deleting the droidslator folder under DB_PATH.
					GlobalVariable.setPreData("bookmark", "", getApplicationContext());
					GlobalVariable.setPreData("isTempTTS", "", getApplicationContext());
					deleteDirectory(new File(GlobalVariable.DB_PATH + "/droidslator"));

					CustomToast.makeText(SettingPreferenceActivity.this, "Completed", "");
					dialog.dismiss();

				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
}
