/*
 * Builds the slide-out menu list. Row 0 is an account header showing the Facebook picture, name
 * and email read from stored preferences, and every other row pairs a title string with the icon
 * at the same index. The constructor loads the titles, icons and account data once; updateAcc
 * re-reads the account preferences, and the list must then be refreshed for getView to show the
 * change. The ImageLoader and options are static, so the most recently constructed adapter's
 * loader serves every instance. The first title also carries the dictionary's purchase state and a
 * stored count.
 */
package com.lanvenix.droidslator.dictbundle.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import caffeine.utils.DisplayUtil;

import com.lanvenix.droidslator.dictbundle.R;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MenuAdapter extends ArrayAdapter<Object> {

	private LayoutInflater mInflater;
	private String[] mTitle;
	private int[] mImage;
	/**
	 * fbImageURL stays null when no Facebook ID is stored, and getView uses that to show the login
	 * placeholder instead of the account.
	 */
	private String fbImageURL, fbEmail = null,fbUserName;
	private Context mContext;
	/**
	 * Static fields, so each new MenuAdapter overwrites them for all instances.
	 */
	public static ImageLoader imageLoader;
	public static DisplayImageOptions options;

	public MenuAdapter(Context context,ImageLoader mImageLoader,DisplayImageOptions mOptions) {

		this.mContext = context;
		// Only ever set to true here; getView reads this global flag to choose the tablet row
		// layout.
		if (DisplayUtil.isTablet(mContext))
			GlobalVariable.IS_FOR_TABLETS = true;

    String fb_id 	  = GlobalVariable.getPrefData("FB_ID_KEY", mContext);
		fbEmail           = GlobalVariable.getPrefData("FB_EMAIL_KEY", mContext);
		fbUserName        = GlobalVariable.getPrefData("FB_NAME_KEY", mContext);
		imageLoader       = mImageLoader;
		options           = mOptions;
		
		// A picture URL is built only from a non-empty stored ID.
		if (!fb_id.equals("")) {
			fbImageURL = "http://graph.facebook.com/" + fb_id + "/picture?type=normal";
		}
		
		mInflater = LayoutInflater.from(context);

		String history      = context.getResources().getString(R.string.history);
		String bookmark     = context.getResources().getString(R.string.bookmark);
		String searchTop20  = context.getResources().getString(R.string.searchTop20);
		String idiom        = context.getResources().getString(R.string.idiom);
		String usageExample = context.getResources().getString(R.string.usage_example);
		String learning     = context.getResources().getString(R.string.learning);

		String translate    = context.getResources().getString(R.string.translate);
		String fanpage      = context.getResources().getString(R.string.fanpage);
		String setting      = context.getResources().getString(R.string.setting);
		String info         = context.getResources().getString(R.string.info);
		String exit         = context.getResources().getString(R.string.exit);
		String reset         = context.getResources().getString(R.string.reset);
		String guideline         = context.getResources().getString(R.string.guideline);

		// mTitle and mImage are index-aligned with fourteen entries each, and getCount uses
		// mTitle's length; an entry added to one array needs a partner at the same index in the
		// other, or getView reads past the end of the shorter one.
		mTitle      = new String[] 
					  {
						  setDictValue(context),
						  bookmark,
						  history,
						  searchTop20,
						  idiom, 
						  usageExample,
						  learning, 
						  translate, 
						  fanpage, 
						  setting, 
						  info, 
						  exit,
						  reset,
						  guideline
					  };
		mImage      = new int[] 
					  {
						  R.drawable.slide_menu_dict,
						  R.drawable.slide_menu_bookmark,
						  R.drawable.slide_menu_history,
						  R.drawable.slide_menu_topsearch,
						  R.drawable.slide_menu_vocab,
						  R.drawable.slide_menu_example,
						  R.drawable.slide_menu_article, 
						  R.drawable.slide_menu_translate, 
						  R.drawable.slide_menu_fanpage, 
						  R.drawable.slide_menu_setting, 
						  R.drawable.slide_menu_mail, 
						  R.drawable.slide_menu_quit,
						  R.drawable.reset_button,
						  R.drawable.guidelines
					  };

	}
	
	public void updateAcc(){
    String fb_id      = GlobalVariable.getPrefData("FB_ID_KEY", mContext);
		fbEmail           = GlobalVariable.getPrefData("FB_EMAIL_KEY", mContext);
		fbUserName        = GlobalVariable.getPrefData("FB_NAME_KEY", mContext);
		// Cleared first so that an account removed from preferences falls back to the login
		// placeholder instead of keeping the old picture URL.
		fbImageURL = null;
		if (!fb_id.equals("")) {
			fbImageURL = "http://graph.facebook.com/" + fb_id + "/picture?type=normal";
		}
	}

	@Override
	public int getCount() {
		return mTitle.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			
			// The layout is chosen only when a new row is inflated; recycled rows keep the layout
			// they were created with.
			if(GlobalVariable.IS_FOR_TABLETS)
				convertView = mInflater.inflate(R.layout.row_item_list_menu_tablet, null);
			else
				convertView = mInflater.inflate(R.layout.row_item_list_menu, null);
				
			holder = new ViewHolder();
			holder.userAccount = (TextView) convertView.findViewById(R.id.fb_name);
			holder.userImage = (ImageView) convertView.findViewById(R.id.fb_photo);

			holder.image = (RoundedImageView) convertView.findViewById(R.id.imageView);
			holder.image.setCornerRadius(10);

			holder.userEmail = (TextView) convertView.findViewById(R.id.accountTextView);

			holder.title = (TextView) convertView.findViewById(R.id.titleTxt);
			holder.accountLayout = (RelativeLayout) convertView.findViewById(R.id.account_layout);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		// Recycled views can come from either branch, so each branch sets the visibility of both
		// the icon and title pair and the account block. Position 0 shows only the account block.
		if (position == 0) {

			setVisibilityViewHolder(View.GONE, holder);

			holder.accountLayout.setVisibility(View.VISIBLE);

			// The placeholder branch also sets the image, so a recycled header never keeps a
			// previously loaded profile picture.
			if (fbImageURL != null) {
				imageLoader.displayImage(fbImageURL, holder.userImage, options);
				holder.userAccount.setText(fbUserName);
				holder.userEmail.setText(fbEmail);
			} else {
				holder.userAccount.setText("Facebook Login");
				holder.userEmail.setText("Email");
				holder.userImage.setImageResource(R.drawable.profile_icon);
			}

		} else {
			setVisibilityViewHolder(View.VISIBLE, holder);
			
			holder.accountLayout.setVisibility(View.GONE);
			holder.image.setImageResource(mImage[position]);
			// The title is wrapped in an HTML font tag and rendered with Html.fromHtml to colour
			// it, so any markup inside a title string is interpreted as well.
			holder.title.setText(Html.fromHtml("<font color='#c3000000'>" + mTitle[position] + "</font>"));

		}

		return convertView;
	}

	public void setVisibilityViewHolder(int status, ViewHolder holder) {
		holder.image.setVisibility(status);
		holder.title.setVisibility(status);
	}

	/**
	 * Picks the dictionary label from the stored purchase status: exactly "ACTIVE" gives
	 * R.string.dict, and any other value gives the trial label. A non-empty stored count is
	 * appended in braces, so a count of "3" yields the trial label, three spaces and "{3}", while
	 * the active label uses four spaces. The result is stored in mTitle at construction and
	 * updateAcc does not refresh it.
	 */
	public String setDictValue(Context context) {
		String buyActiveStatus = "ACTIVE";
		String getStatus = GlobalVariable.getPrefData("purchase", context);
		if (!getStatus.equals(buyActiveStatus)) {
			if (GlobalVariable.getPrefData("count", context).equals("")) {
				return context.getResources().getString(R.string.dict_trial);
			} else {
				return context.getResources().getString(R.string.dict_trial) + "   {" + GlobalVariable.getPrefData("count", context) + "}";
			}
		} else {
			if (GlobalVariable.getPrefData("count", context).equals("")) {
				return context.getResources().getString(R.string.dict);
			} else {
				return context.getResources().getString(R.string.dict) + "    {" + GlobalVariable.getPrefData("count", context) + "}";
			}
		}
	}

	static class ViewHolder {
		public TextView title;
		public RoundedImageView image;
		public ImageView userImage;
		public TextView userEmail;
		public TextView userAccount;
		public RelativeLayout accountLayout;
	}

}
