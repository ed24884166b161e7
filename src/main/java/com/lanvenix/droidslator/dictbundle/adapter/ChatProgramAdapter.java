/*
 * Summarises a learner's class program as a fixed list of seven rows, all read from one JSONObject
 * that ChatProgramActivity passes in. getView inflates or reuses a single row layout and picks
 * sections by position. Row 0 shows a header with the stored FB picture, names, email, status,
 * expiry and credit, plus chat and call usage in two columns. Row 1 shows translation usage in the
 * two columns, and rows 2 to 6 each show one evaluation with a star image chosen through rating().
 * When row 0 binds it stores the FB ID, and the offer button's click handler later puts that ID
 * into the page it asks the activity to open.
 */
package com.lanvenix.droidslator.dictbundle.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvenix.droidslator.dictbundle.ChatProgramActivity;
import com.lanvenix.droidslator.dictbundle.CustomToast;
import com.lanvenix.droidslator.dictbundle.R;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatProgramAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	/**
	 * Holds the last bucket written by rating(); each call resets it to empty before setting the
	 * new value.
	 */
	private String ratingNumText;
	/**
	 * Set from preferences when row 0 binds and read later by the offer button's click handler.
	 * The click uses whatever ID row 0 last loaded, and the field is null until row 0 first binds.
	 */
	private String mYourFbUserID;
	/**
	 * The same object as mChatProgramActivity, kept as a plain Activity for preference, resource,
	 * toast and package-name calls.
	 */
	private Activity mActivity;
	private final ChatProgramActivity mChatProgramActivity;
	
	/**
	 * One listener per adapter; its record of faded URLs is an instance field of the inner class,
	 * so it is not shared between adapters.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	public ImageLoader imageLoader;
	private DisplayImageOptions options;

	
	/**
	 * The program record every row reads. Nested usage and evaluation entries are fetched with
	 * getString and parsed again with new JSONObject on every bind.
	 */
	private JSONObject mMyProgramData;

	/**
	 * Takes the activity directly, so no cast is needed. The loader and default image options come
	 * from the activity's application, with facebook_photo passed as the default drawable.
	 */
	public ChatProgramAdapter(JSONObject programData, ChatProgramActivity activity) {
		mChatProgramActivity = activity;
		this.mInflater = LayoutInflater.from(activity);
		this.mMyProgramData = programData;
		this.mActivity = activity;
		imageLoader = activity.getCMApplication().getImageLoader();
		options = activity.getCMApplication().getImageDefaultOption(R.drawable.facebook_photo);
	}
		
	@Override
	public int getCount() {
		// Fixed at seven rows: the header row, the translation-usage row, and five evaluation
		// rows.
		return 7;
	}

	@Override
	public Object getItem(int i) {
		// Returns the boxed position, because rows read straight from mMyProgramData rather than
		// from item objects.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return (long) i;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		
		// The first inflation looks up every child once and tags the view with the holder; reused
		// views take the holder from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_chat_program_detail, null);
			holder = new ViewHolder();
			holder.mLinearLayoutHead = (LinearLayout)convertView.findViewById(R.id.LinearLayoutHead);
			holder.mProgramImageView = (ImageView)convertView.findViewById(R.id.Program_ImageView);
			holder.mProgramNameTextView = (TextView)convertView.findViewById(R.id.Program_nameTextView);
			holder.mProgramEmailTextView = (TextView)convertView.findViewById(R.id.Program_EmailTextView);
			holder.mProgram_LastNameTextView = (TextView)convertView.findViewById(R.id.Program_LastNameTextView);
			holder.class_statusTextView = (TextView)convertView.findViewById(R.id.class_statusTextView);
			holder.class_date_exp_TextView = (TextView)convertView.findViewById(R.id.class_date_exp_TextView);
			holder.class_cradit_TextView = (TextView)convertView.findViewById(R.id.class_cradit_TextView);
			holder.mButtonOffer = (ImageView)convertView.findViewById(R.id.specialOfferBtn);
			holder.classOneColumn = (RelativeLayout)convertView.findViewById(R.id.classOneColumn);
			holder.mOneColumn_Title = (TextView)convertView.findViewById(R.id.OneColumn_Title);
			holder.mOneColumn_RatingText = (TextView)convertView.findViewById(R.id.OneColumn_RatingText);
			holder.mOneColumn_commentText = (TextView)convertView.findViewById(R.id.OneColumn_commentText);
			holder.mOneColumn_ratingNum = (TextView)convertView.findViewById(R.id.OneColumn_ratingNum);
			holder.mOneColumn_rating = (ImageView)convertView.findViewById(R.id.OneColumn_rating);
			holder.classTwoColumn = (FrameLayout)convertView.findViewById(R.id.classTwoColumn);
			holder.line_horizontal_Left = (ImageView)convertView.findViewById(R.id.line_horizontal_Left);
			holder.mIconProgram = (ImageView)convertView.findViewById(R.id.iconProgram);
			holder.mTextTitleProgram = (TextView)convertView.findViewById(R.id.textTitleProgram);
			holder.mTextProgram = (TextView)convertView.findViewById(R.id.textProgram);
			holder.textTypeProgram = (TextView)convertView.findViewById(R.id.textTypeProgram);
			holder.line_horizontal_Right = (ImageView)convertView.findViewById(R.id.line_horizontal_Right);
			holder.mIconProgram_Right = (ImageView)convertView.findViewById(R.id.iconProgram_Right);
			holder.mTextTitleProgram_Right = (TextView)convertView.findViewById(R.id.textTitleProgram_Right);
			holder.mTextProgram_Right = (TextView)convertView.findViewById(R.id.textProgram_Right);
			holder.textTypeProgram_Right = (TextView)convertView.findViewById(R.id.textTypeProgram_Right);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A single try covers the whole binding. A missing key or malformed nested JSON throws
		// JSONException, which skips the rest of this row, including the offer button's listener,
		// and returns the view holding whatever it last showed.
		try{		

		
		// Every branch sets the head, one-column and two-column visibility, because a recycled
		// view keeps its last row's state. Only rows 0 and 1 set the two horizontal lines.
		if(position == 0){
			holder.line_horizontal_Left.setVisibility(View.GONE);
			holder.line_horizontal_Right.setVisibility(View.GONE);
			
			holder.mLinearLayoutHead.setVisibility(View.VISIBLE);
			holder.classOneColumn.setVisibility(View.GONE);
			holder.classTwoColumn.setVisibility(View.VISIBLE);	
			
			// Reads the FB ID from preferences on every bind of row 0 and keeps it in the field
			// the offer click uses.
			mYourFbUserID = GlobalVariable.getPrefData("FB_ID_KEY",mActivity);		
			String imageUrl = "http://graph.facebook.com/"+mYourFbUserID+"/picture?width=200&height=200";	
			imageLoader.displayImage(imageUrl, holder.mProgramImageView, options, animateFirstListener);
			
			String mCurrentName = mMyProgramData.getString("first_name");
			String mCurrentLastname = mMyProgramData.getString("last_name");
			String mCurrentEmail = mMyProgramData.getString("email");
			// toUpperCase with no locale argument uses the device's default locale.
			String mCurrentClassStatus = mMyProgramData.getString("registration_status").toUpperCase();
			String mCurrentClassDateExp = mMyProgramData.getString("expiry_date");
			String[] mDateExp_value = mCurrentClassDateExp.split(" ");			
			String mCurrentClassCradit = mMyProgramData.getString("credit_balance");
			
			holder.mProgramNameTextView.setText(mCurrentName);
			holder.mProgram_LastNameTextView.setText(mCurrentLastname);
			holder.mProgramEmailTextView.setText(mCurrentEmail);
			holder.class_statusTextView.setText(mCurrentClassStatus);
			// Keeps the part before the first space and replaces hyphens with slashes, so a value
			// shaped like YYYY-MM-DD hh:mm:ss shows as YYYY/MM/DD. A value with no space is kept
			// whole, because split then returns a single element.
			holder.class_date_exp_TextView.setText(mDateExp_value[0].replaceAll("-", "/"));
			holder.class_cradit_TextView.setText(mCurrentClassCradit);
			
			String mCurrentChatUsage = mMyProgramData.getString("chat_usage");
			// The nested chat_usage text is parsed into its own object, and only character_eng is
			// read from it. call_usage is handled the same way below, reading only call_count.
			JSONObject chatUsageJsonObject = new JSONObject(mCurrentChatUsage);	
			String character_eng = chatUsageJsonObject.getString("character_eng");
			holder.mIconProgram.setImageResource(R.drawable.class_chat_en_icon);
			holder.mTextTitleProgram.setText("Chat with english \n language");
			holder.mTextProgram.setText(character_eng);
			holder.textTypeProgram.setText("words");
			
			String mCallUsage = mMyProgramData.getString("call_usage");
			JSONObject mCallUsageJson = new JSONObject(mCallUsage);
			String call_count = mCallUsageJson.getString("call_count");
			holder.mIconProgram_Right.setImageResource(R.drawable.class_phone_learn_icon);
			holder.mTextTitleProgram_Right.setText("Learn conversation \n by phone");
			holder.mTextProgram_Right.setText(call_count);
			holder.textTypeProgram_Right.setText("times");
			
			
		} else if(position == 1){
			holder.line_horizontal_Left.setVisibility(View.VISIBLE);
			holder.line_horizontal_Right.setVisibility(View.VISIBLE);
			
			holder.mLinearLayoutHead.setVisibility(View.GONE);
			holder.classOneColumn.setVisibility(View.GONE);
			holder.classTwoColumn.setVisibility(View.VISIBLE);
			
			// Only request_count, shown on the left, and credits, shown on the right, are read
			// from the parsed translation_usage object.
			String mCurrentTranslationUsage = mMyProgramData.getString("translation_usage");
			JSONObject mTransUsageJson = new JSONObject(mCurrentTranslationUsage);
			
			String requestCountvalue = mTransUsageJson.getString("request_count");
			String creditUsed = mTransUsageJson.getString("credits");
			holder.mIconProgram.setImageResource(R.drawable.class_request_icon);
			holder.mTextTitleProgram.setText("Human translate \n requests");
			holder.mTextProgram.setText(requestCountvalue);
			holder.textTypeProgram.setText("times");

			holder.mIconProgram_Right.setImageResource(R.drawable.human_credit_icon);
			holder.mTextTitleProgram_Right.setText("Human translate \n used credit");
			holder.mTextProgram_Right.setText(creditUsed);
			holder.textTypeProgram_Right.setText("credits");
			
		} else if(position == 2){
			holder.mLinearLayoutHead.setVisibility(View.GONE);
			holder.classOneColumn.setVisibility(View.VISIBLE);
			holder.classTwoColumn.setVisibility(View.GONE);
			
			String speakingEvaluation = mMyProgramData.getString("speaking_evaluation");
			JSONObject speakingEvaluationJson = new JSONObject(speakingEvaluation);
			
			String rating = speakingEvaluationJson.getString("rating");
			String comment = speakingEvaluationJson.getString("comment");
			String title = speakingEvaluationJson.getString("title");
			
			holder.mOneColumn_Title.setText(title);
			// The rating text is shown as it arrives, so "3.7" reads "Rating: 3.7/5" while the
			// star image uses the floored bucket 3.
			holder.mOneColumn_RatingText.setText("Rating: "+rating+"/5");
			holder.mOneColumn_commentText.setText("Comment: "+comment+" times");
			holder.mOneColumn_ratingNum.setText(rating);
			
			// A rating that is not a number, as before the first evaluation, shows no stars.
			String ratingText = rating(rating);
			// The drawable is found by the name class_star_ plus the bucket at runtime.
			// getIdentifier returns 0 when no drawable has that name, so renaming those resources
			// is not caught at compile time.
			int resId = mActivity.getResources().getIdentifier("class_star_"+ratingText, "drawable", mActivity.getPackageName());
			holder.mOneColumn_rating.setImageResource(resId);
			
			// Each bind sets a new listener that replaces the previous one, so a recycled view
			// always clicks with the key of the row it now shows. The toast gets the evaluation
			// key and "3".
			holder.classOneColumn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					CustomToast.makeText(mActivity, "speaking_evaluation", "3");
					
				}
			});
			
		} else if(position == 3){
			holder.mLinearLayoutHead.setVisibility(View.GONE);
			holder.classOneColumn.setVisibility(View.VISIBLE);
			holder.classTwoColumn.setVisibility(View.GONE);
			
			// Rows 3 to 6 repeat row 2's steps; they differ only in the evaluation key that is
			// read and passed to the toast.
			String listeningEvaluation = mMyProgramData.getString("listening_evaluation");
			JSONObject listeningEvaluationJson = new JSONObject(listeningEvaluation);	
			
			String rating = listeningEvaluationJson.getString("rating");
			String comment = listeningEvaluationJson.getString("comment");
			String title = listeningEvaluationJson.getString("title");
			
			holder.mOneColumn_Title.setText(title);
			holder.mOneColumn_RatingText.setText("Rating: "+rating+"/5");
			holder.mOneColumn_commentText.setText("Comment: "+comment+" times");
			holder.mOneColumn_ratingNum.setText(rating);
			
			String ratingText = rating(rating);
			int resId = mActivity.getResources().getIdentifier("class_star_"+ratingText, "drawable", mActivity.getPackageName());
			holder.mOneColumn_rating.setImageResource(resId);

			holder.classOneColumn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					CustomToast.makeText(mActivity, "listening_evaluation", "3");
				}
			});
			
		} else if(position == 4){
			holder.mLinearLayoutHead.setVisibility(View.GONE);
			holder.classOneColumn.setVisibility(View.VISIBLE);
			holder.classTwoColumn.setVisibility(View.GONE);
			
			String writingEvaluation = mMyProgramData.getString("writing_evaluation");
			JSONObject writingEvaluationJson = new JSONObject(writingEvaluation);	

			String rating = writingEvaluationJson.getString("rating");
			String comment = writingEvaluationJson.getString("comment");
			String title = writingEvaluationJson.getString("title");
			
			holder.mOneColumn_Title.setText(title);
			holder.mOneColumn_RatingText.setText("Rating: "+rating+"/5");
			holder.mOneColumn_commentText.setText("Comment: "+comment+" times");
			holder.mOneColumn_ratingNum.setText(rating);
			
			String ratingText = rating(rating);
			int resId = mActivity.getResources().getIdentifier("class_star_"+ratingText, "drawable", mActivity.getPackageName());
			holder.mOneColumn_rating.setImageResource(resId);
			
			holder.classOneColumn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					CustomToast.makeText(mActivity, "writing_evaluation", "3");
					
				}
			});
			
		} else if(position == 5){
			holder.mLinearLayoutHead.setVisibility(View.GONE);
			holder.classOneColumn.setVisibility(View.VISIBLE);
			holder.classTwoColumn.setVisibility(View.GONE);
			
			String grammarEvaluation = mMyProgramData.getString("grammar_evaluation");
			JSONObject grammarEvaluationJson = new JSONObject(grammarEvaluation);		
			
			String rating = grammarEvaluationJson.getString("rating");
			String comment = grammarEvaluationJson.getString("comment");
			String title = grammarEvaluationJson.getString("title");
			
			holder.mOneColumn_Title.setText(title);
			holder.mOneColumn_RatingText.setText("Rating: "+rating+"/5");
			holder.mOneColumn_commentText.setText("Comment: "+comment+" times");
			holder.mOneColumn_ratingNum.setText(rating);
			
			String ratingText = rating(rating);
			int resId = mActivity.getResources().getIdentifier("class_star_"+ratingText, "drawable", mActivity.getPackageName());
			holder.mOneColumn_rating.setImageResource(resId);
			
			holder.classOneColumn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					CustomToast.makeText(mActivity, "grammar_evaluation", "3");
				}
			});
			
		} else if(position == 6){
			holder.mLinearLayoutHead.setVisibility(View.GONE);
			holder.classOneColumn.setVisibility(View.VISIBLE);
			holder.classTwoColumn.setVisibility(View.GONE);
			
			String vocabularyEvaluation = mMyProgramData.getString("vocabulary_evaluation");
			JSONObject vocabularyEvaluationJson = new JSONObject(vocabularyEvaluation);
			
			String rating = vocabularyEvaluationJson.getString("rating");
			String comment = vocabularyEvaluationJson.getString("comment");
			String title = vocabularyEvaluationJson.getString("title");
			
			holder.mOneColumn_Title.setText(title);
			holder.mOneColumn_RatingText.setText("Rating: "+rating+"/5");
			holder.mOneColumn_commentText.setText("Comment: "+comment+" times");
			holder.mOneColumn_ratingNum.setText(rating);
			
			String ratingText = rating(rating);
			int resId = mActivity.getResources().getIdentifier("class_star_"+ratingText, "drawable", mActivity.getPackageName());
			holder.mOneColumn_rating.setImageResource(resId);
			
			holder.classOneColumn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					CustomToast.makeText(mActivity, "vocabulary_evaluation", "3");
				}
			});
			
		} else{
			// Positions outside 0 to 6 hide all three sections; with getCount at 7 the list does
			// not request them.
			holder.mLinearLayoutHead.setVisibility(View.GONE);
			holder.classOneColumn.setVisibility(View.GONE);
			holder.classTwoColumn.setVisibility(View.GONE);			

		}
		
		// Set on every bind that gets through the JSON reads, whatever the position. The page
		// address is built only at click time, from a fresh StringUtil timestamp and the current
		// mYourFbUserID, and then passed to the activity's openWebView.
		holder.mButtonOffer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String time = StringUtil.getTimeStamp();
				final String specialOfferWeb =
						String.format("https://store.example/pro/messaging/shopping.php?dummy=%s&fbid=%s", time, mYourFbUserID);
				
				mChatProgramActivity.openWebView(specialOfferWeb);
				
			}
		});
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	/**
	 * Floors the rating into a whole-star bucket from 0 to 5, e.g. 0.9 gives "0", 3.7 gives "3",
	 * and 5 or more gives "5". Values below 1, including negatives, and ratings that are not a
	 * number, such as "", give "0". The result is also kept in ratingNumText.
	 */
	private String rating(String rating){
		ratingNumText = "";
		float ratingNum;
		try {
			// Float.valueOf trims surrounding whitespace, so " 4.5 " parses. Any other text that
			// is not a number throws and falls to 0.
			ratingNum = Float.valueOf(rating);
		} catch (NumberFormatException e) {
			ratingNum = 0;
		}
		// Thresholds are checked in ascending order, so the first one passed picks the bucket; for
		// example, 4.99 stops at the 5.0 test and gives "4".
		if(ratingNum < 1.0){
			ratingNumText = "0";
		} else if(ratingNum < 2.0){
			ratingNumText = "1";
		} else if(ratingNum < 3.0){
			ratingNumText = "2";
		} else if(ratingNum < 4.0){
			ratingNumText = "3";
		} else if(ratingNum < 5.0){
			ratingNumText = "4";
		} else{
			ratingNumText = "5";
		}
		
		return ratingNumText;
	}

	private Context getApplicationContext() {
		return null;
	}

	/**
	 * Caches the row's child views once per inflated view. The fields follow the layout's three
	 * areas: header, one-column evaluation and two-column usage.
	 */
	static class ViewHolder {
		public LinearLayout mLinearLayoutHead;
		public ImageView mProgramImageView;
		public TextView mProgramNameTextView;
		public TextView mProgramEmailTextView;
		public TextView mProgram_LastNameTextView;
		public TextView class_statusTextView;
		public TextView class_date_exp_TextView;
		public TextView class_cradit_TextView;
		public ImageView mButtonOffer;
		public RelativeLayout classOneColumn;
		public TextView mOneColumn_Title;
		public TextView mOneColumn_RatingText;
		public TextView mOneColumn_commentText;
		public TextView mOneColumn_ratingNum;
		public ImageView mOneColumn_rating;
		public FrameLayout classTwoColumn;

		public ImageView line_horizontal_Left;
		public ImageView mIconProgram;
		public TextView mTextTitleProgram;
		public TextView mTextProgram;
		public TextView textTypeProgram;
		public ImageView line_horizontal_Right;
		public ImageView mIconProgram_Right;
		public TextView mTextTitleProgram_Right;
		public TextView mTextProgram_Right;
		public TextView textTypeProgram_Right;
		
	}
	
	/**
	 * The list here is per adapter instance, so a new adapter fades in URLs that an earlier
	 * adapter already showed. A null bitmap from a failed load records nothing, so a later success
	 * still fades.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The second argument is the fade duration in milliseconds. The URI is
					// recorded only after the fade starts, so it fades at most once per adapter.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
