/*
 * Shows a slideshow of four background images while it prepares a local data file. The steps run
 * in a fixed order: Nammu requests the account and phone-state permissions, a Google account
 * picker opens once they are granted, and only an OK result from the picker starts DownloadFile.
 * That task copies the droidslator2.zip asset on a background thread. A further thread then
 * unpacks the file named by the "_DESFILE" extra into its own folder and sets isDownloadFinished,
 * which stops the slideshow, before a post back to the main thread dismisses the dialog and closes
 * the activity.
 */
package com.lanvenix.droidslator.dictbundle;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.lanvenix.droidslator.dictbundle.util.CMCommonUtil;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.util.CMAssetBundle;
import com.google.android.gms.common.AccountPicker;

import java.util.ArrayList;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

public class CMDownloadFileActivity extends Activity implements ViewSwitcher.ViewFactory {

	private Handler mHandler;
	private boolean isDownloadFinished;
	private ImageSwitcher iSwitcher;
	private ArrayList<String> imageArray;
	/**
	 * This counter is shared by onCreate and the slideshow, and modulo the four names it picks the
	 * image. At 0 onCreate shows bg_load_db_1, the first tick at 1 shows bg_load_db_2, and 4 wraps
	 * back to bg_load_db_1.
	 */
	public int index;
	public String defaultErrorMsg;
	String mDesFile;

	private Dialog dialogProgress;
	private ProgressBar mProgressBar;

	int countDownload = 0;

	private String accountName;
	private int ACCOUNT_NAME_CODE = 1005;


	static DownloadManager mgr = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_cmdownloadfile);
		imageArray = new ArrayList<String>();
		defaultErrorMsg = "Error: Please check your internet connection.";
		iSwitcher = (ImageSwitcher) findViewById(R.id.login_ImageSwitcher);
		// The factory must be set before any image, because setFactory creates the switcher's two
		// child ImageViews through makeView.
		iSwitcher.setFactory(this);
		iSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
		iSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right));
		imageArray.add("bg_load_db_1");
		imageArray.add("bg_load_db_2");
		imageArray.add("bg_load_db_3");
		imageArray.add("bg_load_db_4");
		int drawableResourceId = this.getResources().getIdentifier(imageArray.get(index++ % imageArray.size()), "drawable", this.getPackageName());
		Drawable base = getResources().getDrawable(drawableResourceId);
		iSwitcher.setImageDrawable(base);
		// Starts the 5-second image rotation, which stops once isDownloadFinished becomes true or
		// the activity is destroyed.
		backgroundService();
		// The dialog and its bar are built here, before any task exists, because DownloadFile
		// shows the dialog in onPreExecute and writes to mProgressBar in onProgressUpdate.
		showProgressDialog();
		mDesFile = getIntent().getStringExtra("_DESFILE");
		CheckPermissions();
	}

	public void CheckPermissions(){
		String[] permissionsAll = {
				Manifest.permission.GET_ACCOUNTS,

				Manifest.permission.READ_PHONE_STATE
		};

		Nammu.init(this);
		Nammu.askForPermission(this, permissionsAll, new PermissionCallback() {
			@Override
			public void permissionGranted() {
                // Only accounts of type com.google are offered, and the choice returns to
                // onActivityResult under ACCOUNT_NAME_CODE.
                startActivityForResult(
                        AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"},
                                false, null, null, null, null), ACCOUNT_NAME_CODE);
            }

			@Override
			public void permissionRefused() {
				finish();

				Nammu.getIgnoredPermissions();

				Toast.makeText(getApplicationContext(), "Required Permission are not allowed", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Hands the system's answer to Nammu so it can call the matching PermissionCallback.
		Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any other outcome, such as a cancelled picker, starts no copy and leaves the slideshow
		// running.
		if (requestCode == ACCOUNT_NAME_CODE && resultCode == RESULT_OK) {
			accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

			new DownloadFile().execute("");
		}
	}



    private void backgroundService() {

        // Each run posts the next one, so the loop ends after the unzip thread sets the flag or
        // once the activity is destroyed.
        if (!isDownloadFinished && !isDestroyed()) {
            // A new Handler is made on each pass. Every pass runs on the main thread, first from
            // onCreate and then from the posted Runnable, so the image change happens on the UI
            // thread.
            mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    int drawableResourceId = getResources().getIdentifier(imageArray.get(index++ % imageArray.size()), "drawable", getPackageName());
                    Drawable base = getResources().getDrawable(drawableResourceId);
                    iSwitcher.setImageDrawable(base);
                    backgroundService();

                }
            }, 5000);
        }
    }

	private class DownloadFile extends AsyncTask<String, Integer, String> {
		private CMAssetBundle cmBundle;

		@Override
		protected String doInBackground(String... params) {
			if (cmBundle == null) {
				cmBundle = new CMAssetBundle();
			}

			cmBundle.copyAssetFile(GlobalVariable.SDCARD_DROIDSLATOR_PATH, "droidslator2.zip", GlobalVariable.SDCARD_DROIDSLATOR_PATH + "droidslator2.zip", true, getApplicationContext());

			// The bar jumps straight to 95 once the copy returns, and the unpack that follows does
			// not move it.
			publishProgress(95);

			return "success";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialogProgress.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			mProgressBar.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
                Toast.makeText(getApplicationContext(), defaultErrorMsg, Toast.LENGTH_LONG).show();
                finish();
			} else {
				// The Handler is created here on the main thread, so the Runnable posted from the
				// unpack thread runs there, where the dialog and finish() must be called.
				final Handler handler = new Handler();
				new Thread(new Runnable() {
					public void run() {
						final String strippedfile = getFileName(mDesFile);

						// For a "_DESFILE" of "/sdcard/app/db.zip", getFileName gives "db.zip" and
						// getPathFile gives "/sdcard/app", so unpackZip gets "/sdcard/app/" and
						// "db.zip".
						CMCommonUtil.unpackZip(getPathFile(mDesFile) + "/", strippedfile);


						// The flag is set before the post, so the slideshow loop sees it at its
						// next check and stops rescheduling.
						isDownloadFinished = true;
						handler.post(new Runnable() {
							@Override
							public void run() {
								// An exception from dismissing is swallowed so that finish() still
								// runs.
								try {
									dialogProgress.dismiss();
								} catch (Exception e) {
								}
								finish();
							}
						});
					}
				}).start(); // start execution
			}
		}
	}

	private String getFileName(String des) {
		String[] spliter = des.split("/");
		return spliter[spliter.length - 1];
	}

	/**
	 * Drops the last "/"-separated segment together with its slash; a path with no slash comes
	 * back unchanged.
	 */
	private static String getPathFile(String des) {
		String[] spliter = des.split("/");
		String path = spliter[spliter.length - 1];
		return des.replace("/" + path, "");
	}

	private void showProgressDialog() {
		dialogProgress = new Dialog(this, R.style.ThemeDialog_Not_BG_Custom);
		dialogProgress.setContentView(R.layout.dialog_progress);
		dialogProgress.setCancelable(true);
		dialogProgress.getWindow().getAttributes().gravity = Gravity.TOP;
		TextView detailTxt = (TextView) dialogProgress.findViewById(R.id.deteilTextView);
		mProgressBar = (ProgressBar) dialogProgress.findViewById(R.id.progressBar1);
		mProgressBar.setIndeterminate(false);
		mProgressBar.setMax(100);
		detailTxt.setText("Please wait a few seconds");
	}

	@Override
	public View makeView() {
		ImageView iView = new ImageView(this);
		iView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iView.setLayoutParams(new ImageSwitcher.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return iView;
	}
}
