/*
 * Fetches a dictionary database update for the version passed in the curDictDBVer extra and lists
 * the returned entries. onCreate starts a slideshow that swaps one of four loading images every
 * second. It also starts an AsyncTask that posts the version and the stored FB_ID_KEY value to the
 * server, hands the JSON reply to CMAddDatabaseUtil.updateDictDatabase and keeps the resulting
 * list in the static mDataArray. When the task ends, the progress dialog and the slideshow are
 * hidden, and a non-null list is shown through a view-holder adapter. isDownloadFinished, set by
 * the task, stops the slideshow from rescheduling.
 */
package com.lanvenix.droidslator.dictbundle;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dictbundle.util.ServerHandler;
import com.lanvenix.util.CMAddDatabaseUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class AddDatabaseActivity extends CMBaseActivity implements
		ViewSwitcher.ViewFactory {

	private ProgressBar mProgressBar;
	private Dialog dialogProgress;

	private Button closeBtn;
	private ListView word_list;
	private EfficientAdapter adapter;

	private ImageSwitcher iSwitcher;
	private ArrayList<String> imageArray;
	private Handler mHandler;
	private boolean isDownloadFinished = false;

	/**
	 * Local database version from the launching intent's extras; it is sent as client_db_ver.
	 */
	public String curDictDBVer;
	/**
	 * Running counter for the slideshow. It is taken modulo the image count, so the images cycle
	 * 0, 1, 2, 3, 0, and so on.
	 */
	public int index;
	/**
	 * Static, so the last fetched list outlives this activity and is shared by every instance.
	 */
	public static ArrayList<JSONObject> mDataArray;

	@Override
	public View makeView() {
		// ImageSwitcher calls this factory twice when it is set, then alternates between the two
		// views it gets, sliding one in as the other slides out.
		ImageView i = new ImageView(this);
		i.setScaleType(ImageView.ScaleType.CENTER_CROP);
		i.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_datadase);

		Bundle extras = getIntent().getExtras();
		curDictDBVer = extras.getString("curDictDBVer");

		bindWidget();
		setWidgetEventListener();

		imageArray = new ArrayList<String>();

		iSwitcher = (ImageSwitcher) findViewById(R.id.loading_ImageSwitcher);
		iSwitcher.setFactory(this);
		iSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.slide_in_left));
		iSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.slide_out_right));

		// =========LOADING IMAGES===================
		imageArray.add("bg_load_db_1");
		imageArray.add("bg_load_db_2");
		imageArray.add("bg_load_db_3");
		imageArray.add("bg_load_db_4");

		// The first image is set right away with index 0, which leaves index at 1, so the first
		// timer tick shows bg_load_db_2.
		int resId = getResources().getIdentifier(
				imageArray.get(index++ % imageArray.size()), "drawable",
				getApplicationContext().getPackageName());
		Drawable drawable = getResources().getDrawable(resId);
		iSwitcher.setImageDrawable(drawable);
		// =========LOADING IMAGES===================

		prepareDialog();

		// Started before the task, so the slideshow is already running while the request is in
		// flight.
		backgroundService();

		UpdateDatabaseTask mTask = new UpdateDatabaseTask();
		mTask.execute("");
	}

	@Override
	protected void onDestroy() {
		// The progress dialog goes with the screen, even while the update task still runs.
		dialogProgress.dismiss();
		super.onDestroy();
	}

	private void backgroundService() {
		// The flag is checked only when scheduling. A tick already posted still swaps the image
		// once more after the flag is set, then stops.
		if (!isDownloadFinished) {
			mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					int resId = getResources().getIdentifier(
							imageArray.get(index++ % imageArray.size()),
							"drawable",
							getApplicationContext().getPackageName());
					Drawable drawable = getResources().getDrawable(resId);
					iSwitcher.setImageDrawable(drawable);

					backgroundService();
				}
			}, 1000);
		}
	}

	private void prepareDialog() {
		dialogProgress = new Dialog(this,
				R.style.ThemeDialog_Not_BG_Custom);
		dialogProgress.setContentView(R.layout.dialog_progress);

		// Cancelable, so Back can dismiss the dialog without stopping the task.
		dialogProgress.setCancelable(true);
		dialogProgress.getWindow().getAttributes().gravity = Gravity.TOP;

		TextView mDeteilTextView = (TextView) dialogProgress
				.findViewById(R.id.deteilTextView);
		mProgressBar = (ProgressBar) dialogProgress
				.findViewById(R.id.progressBar1);
		mProgressBar.setIndeterminate(false);
		// 100 matches the highest value the task publishes.
		mProgressBar.setMax(100);
		mDeteilTextView.setText("Database is being updated..");
	}

	private void bindWidget() {
		closeBtn = (Button) findViewById(R.id.closeBtn);
		word_list = (ListView) findViewById(R.id.word_list);

	}

	private void setWidgetEventListener() {

		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public JSONObject loadNewDatabase(String client_db_ver) {
		JSONObject jsonObject = null;
		try {
			// ************** Getting Parameters *******
			String fb_user_id = GlobalVariable.getPrefData(
					"FB_ID_KEY", getApplicationContext());
			// A missing stored ID is sent as an empty fbUserID field rather than left out.
			if (fb_user_id == null)
				fb_user_id = "";

			// ************ SERVER HANDLER *************
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(
					"https://dict-server.example/pro/CMMessaging/my_class/update_dict_db.php");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("fbUserID", fb_user_id));
			nameValuePairs.add(new BasicNameValuePair("client_db_ver",
					client_db_ver));
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8);
			post.setEntity(ent);

			HttpResponse responsePOST = client.execute(post);
			String _response = ServerHandler.loadContent(responsePOST);

			// Any network or JSON parse failure lands in the catch, and the method then returns
			// null.
			jsonObject = new JSONObject(_response);

		} catch (Exception e) {

		}
		return jsonObject;
	}

	private class UpdateDatabaseTask extends AsyncTask<String, Integer, String> {
		// Do the long-running work in here
		protected String doInBackground(String... params) {

			// Runs on a worker thread; a null reply is passed on to updateDictDatabase as it is.
			JSONObject rsArray = loadNewDatabase(curDictDBVer);

			mDataArray = CMAddDatabaseUtil.updateDictDatabase(rsArray,
					AddDatabaseActivity.this);
			// Setting the flag here stops the slideshow as soon as a list exists, before the
			// progress steps below.
			if (mDataArray != null) {
				isDownloadFinished = true;
			}

			int i = 0;
			// Publishes 1 through 100, one every 50 ms, so the bar takes about 5 seconds after the
			// update work, however long that work took.
			while (i++ < 100) {
				try {
					Thread.sleep(50);
					publishProgress(i);
				} catch (Exception e) {

				}
			}
			// Set again unconditionally, so the slideshow stops even when no list came back.
			isDownloadFinished = true;
			return null;
		}

		// Called before doInBackground() is started
		protected void onPreExecute() {
			super.onPreExecute();
			dialogProgress.show();
		}

		// Called whenever publishProgress is called
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			mProgressBar.setProgress(progress[0]);
		}

		// Called when doInBackground() has finished
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialogProgress.dismiss();
			// The slideshow is hidden whether or not any data arrived.
			iSwitcher.setVisibility(View.GONE);

			// A null result leaves the list view without an adapter.
			if (mDataArray != null) {
				adapter = new EfficientAdapter(AddDatabaseActivity.this,
						mDataArray);
				word_list.setAdapter(adapter);
			}
		}
	}

	private static class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<JSONObject> mArray;

		public EfficientAdapter(Context context, ArrayList<JSONObject> array) {
			mInflater = LayoutInflater.from(context);
			mArray = array;
		}

		@Override
		public int getCount() {
			return mArray.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the JSON row; getView reads rows straight from mArray.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when no recycled view is offered. Recycled rows reuse the
			// holder stored in their tag, which skips findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_item_add_database,
						null);

				holder = new ViewHolder();
				holder.vocabulary = (TextView) convertView
						.findViewById(R.id.vocabulary);
				holder.meaning = (TextView) convertView
						.findViewById(R.id.vocabulary_meaning);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// If a row lacks _id or tentry, getString throws and the catch ignores it. Any text
			// not yet set on that row keeps what the holder showed before.
			try {
				JSONObject object = mArray.get(position);
				holder.vocabulary.setText(object.getString("_id") + " : ");
				holder.meaning.setText(object.getString("tentry"));
			} catch (Exception e) {

			}

			return convertView;
		}

		static class ViewHolder {
			TextView vocabulary;
			TextView meaning;
		}
	}

}
