/*
 * A view pager adapter that builds one page per idiom entry, each page showing the entry in two
 * web views: a meaning view and an example view. What a page shows depends on the global current
 * idiom database: the basic database shows the Thai meaning and one example link, while any other
 * database splits the entry string on "|" and renders it through formOutputForEnglish or
 * formOutputForThai. Both web views on a page share one WebViewClient that catches every link tap.
 * A link with the "ex: " prefix opens an action dialog, and any other link is copied to the
 * clipboard and spoken through the activity. The fontSize chosen in the constructor goes into the
 * HTML font tags that the basic-database branch and the "ExN:" link pages build.
 */
package com.lanvenix.droidslator.dictbundle.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import caffeine.utils.DisplayUtil;

import com.lanvenix.droidslator.dictbundle.IdiomActivity;
import com.lanvenix.droidslator.dictbundle.OnTranslationServiceListener;
import com.lanvenix.droidslator.dictbundle.R;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dicts.IdiomTypeBean;
import com.lanvenix.util.CMTranslatorUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class PagerAdapterIdiom extends PagerAdapter {

	/**
	 * Backing list for the pages: getCount returns its size, and each position indexes straight
	 * into it.
	 */
	private List<IdiomTypeBean> mItemsList;
	private Activity mActivity;
	static class ViewHolder
	{
		private WebView exampleTxt;
		private WebView meaningTxt;
		private TextView exampleHead;
	}
	/**
	 * Relative HTML font size set once in the constructor, "+3" on tablets and "+1" otherwise, and
	 * put into the size attribute of the generated font tags.
	 */
	public String fontSize;
	@Override
	public int getCount() {
		return mItemsList.size();
	}


	public PagerAdapterIdiom(Activity activity,  List<IdiomTypeBean> translateDetailBeans) {
		super();
		this.mActivity = activity;
		this.mItemsList = translateDetailBeans;
		if (DisplayUtil.isTablet(mActivity)) {
			fontSize = "+3";
		}else{
			fontSize = "+1";
		}
	}


	@Override
	public CharSequence getPageTitle(int position)
	{
		String title="";
		// Titles are 1-based, so position 0 gives "1".
		title = String.valueOf(position+1);
		return title;
	}

	@Override
	public Object instantiateItem(View collection, int position)
	{
		// Stays null if inflating or filling the page throws, because the exception is swallowed
		// and the page is never added to the pager.
		View layout=null;
		try {
			ViewHolder holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(R.layout.item_seeidiom_details, null);

			// One client instance is set on both web views, so links in the meaning view and in
			// the example view are handled the same way; returning true also stops the web view
			// from navigating away from its loaded content.
			WebViewClient webclient = new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					// Only the "ExN:" labels built by the format methods carry the "ex: " prefix;
					// the bare example links do not, so they take the else branch.
					if (url.startsWith("ex: "))
					{
						final Dialog dialog = new Dialog(mActivity, R.style.ThemeDialogCustom);

						dialog.setCancelable(true);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.dialog_idiom);

						Button copyBtn = (Button)dialog.findViewById(R.id.copy_btn);
						Button translateBtn = (Button)dialog.findViewById(R.id.translate_btn);
						Button bookmarkBtn = (Button)dialog.findViewById(R.id.bookmark_btn);

						final Button cancelBtn = (Button)dialog.findViewById(R.id.btnCancel);
						final TextView inputHeadView = (TextView)dialog.findViewById(R.id.inputHead);

						dialog.show();
						final String inputMsg;
						// Removes every occurrence of "ex: ", so "ex: break a leg" becomes "break
						// a leg".
						inputMsg = url.replace("ex: ", "");
						inputHeadView.setText(inputMsg);

						copyBtn.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(mActivity.CLIPBOARD_SERVICE);
								clipboard.setText(inputMsg);
								Toast.makeText(mActivity, "Copied into clipboard.", Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							}
						});

						translateBtn.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// Machine translation from English to Thai; only the en field of
								// the result is shown, and the human-result callback does nothing.
								CMTranslatorUtil.translateByComputor(inputMsg, "en","th",mActivity, new OnTranslationServiceListener() {
									@Override
									public void onReceivedHumanTranslationResult(JSONObject result) {
									}

									@Override
									public void onReceivedComputerTranslationResult(String en, String enp, String th, String thp) {
										if ((en != null)){
											Toast.makeText(mActivity, en, Toast.LENGTH_SHORT).show();
										}
									}
								});

							}
						});

						bookmarkBtn.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								Toast.makeText(mActivity, "Sorry, this feature is still not available in this version.", Toast.LENGTH_SHORT).show();

							}
						});


						cancelBtn.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();

							}
						});


					}
					else
					{
						// A plain link copies its URL text and passes it to callTTS, which needs
						// the adapter's activity to be an IdiomActivity; this runs later on a tap,
						// outside instantiateItem's try block.
						ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(mActivity.CLIPBOARD_SERVICE);
						clipboard.setText(url);
						Toast.makeText(mActivity, "Copied into clipboard: "+url, Toast.LENGTH_SHORT).show();

						((IdiomActivity )mActivity).callTTS(true,url);
					}

					return true;
				}
			};

			holder.meaningTxt = (WebView) layout.findViewById(R.id.meaningTxt);
			holder.meaningTxt.setWebViewClient(webclient);

			holder.exampleHead = (TextView) layout.findViewById(R.id.exampleHead);
			holder.exampleTxt = (WebView) layout.findViewById(R.id.exampleTxt);
			holder.exampleTxt.setWebViewClient(webclient);

			// The tablet flag enlarges the example header to 30sp.
			if(GlobalVariable.IS_FOR_TABLETS){
				holder.exampleHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);

			}

			if(GlobalVariable.DB_IDIOM_CURRENT_NAME.equals(GlobalVariable.DB_IDIOM_NAME_BASIC)){


				// An example exists when getEexam is non-null and non-empty; it is then shown as a
				// single link whose href and text are both the example, so tapping it copies and
				// speaks it rather than opening the dialog.
				if(mItemsList.get(position).getEexam()!=null && !mItemsList.get(position).getEexam().toString().equals("")){
					String sampletext =mItemsList.get(position).getEthai();
					String htmlText = String.format("<font size=\"%s\">%s</font>", fontSize,sampletext);
					holder.meaningTxt.loadData(htmlText, "text/html; charset=UTF-8", null);

					sampletext =mItemsList.get(position).getEexam();
					htmlText = String.format("<font size=\"%s\"> <a href=\"%s\">", fontSize,sampletext)
							+ sampletext +"</a></font>";
					holder.exampleTxt.loadData(htmlText, "text/html; charset=UTF-8", null);
					holder.exampleTxt.setVisibility(View.VISIBLE);
				}else{
					// With no example, the header and the example view are hidden and only the
					// meaning is shown.
					holder.exampleHead.setVisibility(View.GONE);
					String sampletext =mItemsList.get(position).getEthai();
					String htmlText = String.format("<font size=\"%s\">%s</font>", fontSize,sampletext);
					holder.meaningTxt.loadData(htmlText, "text/html; charset=UTF-8", null);

					holder.exampleTxt.setVisibility(View.GONE);
				}



			}else{

				// For non-basic databases the example view gets no content; the meaning view is
				// cleared first and then overwritten with the formatted entry.
				holder.exampleHead.setVisibility(View.GONE);
				holder.meaningTxt.loadData("", "text/html; charset=UTF-8", null);

				// Split on a literal pipe, for example "head|a cat|b dog" gives ["head", "a cat",
				// "b dog"].
				String[] strArry = mItemsList.get(position).getEentry().toString().split("\\|");
				try {
					// Tests only the second character of the second part against ASCII letters,
					// digits, dot and space, so " a cat" goes to the English form. If there is no
					// second part or it is shorter than two characters, the index or substring
					// call throws and the catch falls back to the English form.
					if(strArry[1].substring(1, 2).matches("^[A-Za-z0-9. ]+$")){
						formOutputForEnglish(strArry,holder.meaningTxt);
					}
					else{
						formOutputForThai(strArry,holder.meaningTxt);
					}
				}catch (Exception e){
					formOutputForEnglish(strArry,holder.meaningTxt);
				}

			}



			((ViewPager) collection).addView(layout, 0);
		}catch (Exception e){}

		return layout;
	}

	// builds the example links from the split entry and loads them into the web view
	public void formOutputForEnglish(String[] readedStringArray,WebView tv)
	{
		String htmlText="";
		try {
			if(readedStringArray.length==1){
				htmlText = String.format("<b>Ex%d:</b> ", 1) + readedStringArray[1] + "<br><br>";
			}else{
				// Part 0 is skipped and each later part becomes a "ExN:" label linking with the
				// "ex: " prefix plus a plain link of the same text, where N is the array index.
				// For example, ["h", "a", "b"] gives Ex1 a and Ex2 b.
				for (int s = 1; s < readedStringArray.length; s++) {
					String sampletext = readedStringArray[s];

					htmlText = htmlText +
							String.format("<font size=\"%s\"><b><a href=\"ex: %s\">Ex%d:</a></b> ",fontSize,sampletext, s) +
							String.format(" <a href=\"%s\">",sampletext )+
							sampletext + "</a></font> <br><br>" ;
				}

				// Only the last "<br><br>" separator is trimmed.
				htmlText = "" + StringUtils.removeEnd(htmlText, "<br><br>");
			}
		}catch (Exception ex){}


		tv.loadData(htmlText, "text/html; charset=UTF-8", null);
	}

	// builds the entry lines, or the example links from the third part on, and loads them into the web view
	public void formOutputForThai(String[] readedStringArray,WebView tv)
	{
		String htmlText="";
		// With fewer than three parts, every part including the first becomes a bold "- text" line
		// with no links and no font size, and the trailing breaks are kept.
		if(readedStringArray.length<3){
			for (int s = 0; s < readedStringArray.length; s++) {
				String sampletext = readedStringArray[s];

				htmlText = htmlText +
						String.format("<b>- %s</b> ",sampletext) +
						"<br><br>" ;
			}
		}else{
			for (int s = 0; s < readedStringArray.length; s++) {
				// Parts 0 and 1 are skipped and numbering starts at 1, so index 2 becomes Ex1.
				if(s>1){
					String sampletext = readedStringArray[s];

					htmlText = htmlText +
							String.format("<font size=\"%s\"><b><a href=\"ex: %s\">Ex%d:</a></b> ",fontSize,sampletext, (s - 1)) +
							String.format(" <a href=\"%s\">",sampletext )+
							sampletext + "</a> </font><br><br>" ;
				}
			}

			htmlText = "" + StringUtils.removeEnd(htmlText, "<br><br>");
		}

		tv.loadData(htmlText, "text/html; charset=UTF-8", null);
	}



	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView((View) arg2);

	}

	@Override
	public void finishUpdate(View arg0) {
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// The page key is the view itself, so identity comparison is enough.
		return (arg0 == ((View) arg1));
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, and restoreState ignores whatever it is given.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}
}
