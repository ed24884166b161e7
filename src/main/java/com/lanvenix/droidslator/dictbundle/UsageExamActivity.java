/*
 * Lets the user type or speak an English word, lists matching dictionary entries, and opens usage
 * examples for the entry they pick. Each edit to the input box refills the static likeWordsList
 * from DictHandler.listSimilarExam, and EfficientAdapter draws that same list, so the list, the
 * adapter and the query share one piece of state. Each entry holds a word and a count joined by
 * "CMTANAKA". Tapping an entry passes a quota check, then a worker thread loads the Tanaka data
 * and posts the start of UsageExamTypeListActivity back through a Handler. The last key typed is
 * saved in preferences when the screen stops and reused the next time it opens.
 */
package com.lanvenix.droidslator.dictbundle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import caffeine.utils.DisplayUtil;

import com.lanvenix.droidslator.dictbundle.beans.TanakaNumberBean;
import com.lanvenix.droidslator.dictbundle.util.AdmobUtil;
import com.lanvenix.droidslator.dictbundle.util.DataFactory;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dicts.DBAdapter;
import com.lanvenix.droidslator.dicts.DBAdapterTanaka;
import com.lanvenix.droidslator.dicts.DictHandler;
import com.lanvenix.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class UsageExamActivity extends Activity implements TextToSpeech.OnInitListener {
	protected static final String tag = "UsageExamActivity";
	/**
	 * Static and read directly by the adapter, so every instance of this screen shares it; it is
	 * cleared before each refill.
	 */
	public static List<String> likeWordsList= new ArrayList<String>();
	/**
	 * Created when the class loads, so runnables posted from the worker thread run on the looper
	 * of the thread that first loaded this class.
	 */
	private static Handler	mHandlerFeedTanaka		   		  = new Handler();
	/**
	 * Holds only the newest worker: each startFeedTanaka call replaces it, and earlier threads are
	 * never joined.
	 */
	private static Thread			mThreadFeedTanaka	= null;
	private static DBAdapterTanaka	mDBAdapterTanaka	= new DBAdapterTanaka();
	private static DBAdapter	mDBAdapter	= new DBAdapter();
	
	
	private ImageView backBtn;
	private RelativeLayout header;
	private ListView word_list;
	private EditText inputText;
	private ImageView speechRecogBtn;
	private ImageView clearBtn;
	private ImageView bannerEXAM;
	EfficientAdapter adapter;
	
	
	// speech to text
	private ArrayList<String> voiceWordArray;
	public static final int VOICE_RECOGNITION_REQUEST_CODE = 2;

	private AdmobUtil admobUtil;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The list is emptied after the interstitial call, so the next instance starts with no
		// stale rows.
		admobUtil.displayInterstitial(false,UsageExamActivity.this);

		
		//clear this screen's word list, not the main screen's
		likeWordsList.clear();		
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// finish when touched outside the window
		this.setFinishOnTouchOutside(true);
		
		// bindWidget must run first because the next three calls use the views and the adapter
		// that it assigns.
		bindWidget();
		prepareForTablets();
		setWidgetEventListener();
		setAdapters();

		// exit ads
		admobUtil = new AdmobUtil();
		admobUtil.showExitAds(UsageExamActivity.this);
		
		// If the extras or the key are absent, the exception is swallowed and the input stays
		// empty; a non-empty value set here already fires the text watcher that was just
		// registered.
		try{
					
					if (!getIntent().getExtras().getString("translated_output").equals("")){
						inputText.setText(getIntent().getExtras().getString("translated_output"));
					}
				} catch (Exception e){

				} 
		
		//capatible for blackberry, no google voice recog api
		if (GlobalVariable.BB_FLAG){speechRecogBtn.setVisibility(View.GONE);};
		
		// Focus is requested 500 ms later rather than at once.
		new Handler().postDelayed(new Runnable() { 
				public void run() {inputText.requestFocus();} 
				}, 500);
		
		
		//reopen activity, reset old key
		String inKey = GlobalVariable.getPrefData("LAST_USAGE_KEY",getApplicationContext());
		// With no saved key, the default "ab" is used for the first list.
		if (inKey== null || inKey.equals("")){inKey="ab";}
		likeWordsList.clear();
		
		//if nothing input, reopen use last key, else use input text
		if (inputText.getText().toString().equals("")){
			DictHandler.listSimilarExam(inKey,likeWordsList);
			adapter.notifyDataSetChanged();
		} else {
			
			DictHandler.listSimilarExam(inputText.getText().toString(),likeWordsList);
			if (likeWordsList.size() > 0){
				// Every entry whose word part equals the input, ignoring case, gets showDetail, so
				// two matches start two workers; for input "Run" and entry "runCMTANAKA12",
				// output[0] is "run" and showDetail(0) runs.
				for (int i = 0; i < likeWordsList.size(); i++) { 					
					String[] output = likeWordsList.get(i).split("CMTANAKA");
					Log.i("lanvenix", output[0]+"");
			        if( output[0].equalsIgnoreCase(inputText.getText().toString()) ) { 
			        	showDetail(i);
			        } 
				}
			}
		}
      
	}

	@Override
	protected void onStop() {
		super.onStop();
		String myChar = inputText.getText().toString();
		if (myChar!= null && !myChar.equals("") ){
			// A key is saved only when its first character is a letter, digit, period or space;
			// "Hello" is stored, while input starting with any other character keeps the previous
			// key.
			if (myChar.substring(0, 1).matches("^[A-Za-z0-9. ]+$")) { 
				GlobalVariable.setPreData("LAST_USAGE_KEY", inputText.getText().toString(),getApplicationContext());
			}
		}
	}

	private void setWidgetEventListener() {
		
		inputText.addTextChangedListener(new TextWatcher() {
          
          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
             
          }
          
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count,
                   int after) {
             
          }
          
          @Override
          public void afterTextChanged(Editable s) {
        	  try { 
						  
						  	// The database is opened again on every edit, after onPause may have
						  	// closed it.
						  	DictHandler.openDatabase();
						  	
			                if (s.length() > 0) {
				              // The warning appears only while a non-matching first character is
				              // in input shorter than 5 characters, so it stops once the text
				              // reaches 5.
				              if (!s.toString().substring(0, 1).matches("^[A-Za-z0-9. ]+$")) { 
					              
			            	  	if (s.length() < 5){
			            	  		Toast.makeText(getApplicationContext(), "Please key in English only", Toast.LENGTH_LONG).show();
				              		}
				              }
			                  clearBtn.setVisibility(View.VISIBLE);
			                  bannerEXAM.setVisibility(View.GONE);
			                 
			                }
			                if (s.length() == 0) {
			                	 clearBtn.setVisibility(View.GONE);	 	       	  	
			            	  	bannerEXAM.setVisibility(View.VISIBLE);
			            	  	
			            	  	if (GlobalVariable.BB_FLAG){
				            	  	speechRecogBtn.setVisibility(View.GONE);
			            	  	} else {
			            	  		speechRecogBtn.setVisibility(View.VISIBLE);
			            	  	}
				            }
			                
			    			// The list is rebuilt on every change, including the empty string
			    			// after a clear.
			    			likeWordsList.clear();
			    			DictHandler.listSimilarExam(inputText.getText().toString(),likeWordsList);
			    			adapter.notifyDataSetChanged();
			                
							
						}catch (Exception e) {
					}
             
          }
       });
		

		// setText("") also fires afterTextChanged, which refills the list for the empty query.
		clearBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v1) {
				
				inputText.setText("");
				clearBtn.setVisibility(View.GONE);
        	  	bannerEXAM.setVisibility(View.VISIBLE);
			}
		});
		
		
		
		speechRecogBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v1) {
				PackageManager pm = getPackageManager();
				List<ResolveInfo> activities = pm.queryIntentActivities(
						new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
				// When no app handles speech recognition, the tap does nothing.
				if (activities.size() == 0) {

				} else {
					startVoiceRecognitionActivity();         

				}
			}
		});
	
	}

	/**
	 * 音声入力によるインテント生成
	 */
	private void startVoiceRecognitionActivity() {
		// The recognizer's matches come back in onActivityResult under
		// VOICE_RECOGNITION_REQUEST_CODE.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");

		startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
	}

	
	private void bindWidget() {

		setContentView(R.layout.activity_usage_exam);
		
		// Back btn
		backBtn = (ImageView) findViewById(R.id.back_button);
		backBtn.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
              finish();
          }
		});
		
		header = (RelativeLayout) findViewById(R.id.under_header);
		word_list = (ListView) findViewById(R.id.word_list);
		inputText = (EditText) findViewById(R.id.inputText);
		// Stops the keyboard from opening its full-screen extract editor, so the list stays
		// visible while typing.
		inputText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		clearBtn = (ImageView) findViewById(R.id.search_text_clear_btn);
		speechRecogBtn = (ImageView) findViewById(R.id.search_speech_btn);
		bannerEXAM = (ImageView) findViewById(R.id.bannerEXAM);
		adapter = new EfficientAdapter(this);
	}

	private void prepareForTablets() {

		if (DisplayUtil.isTablet(this)) {
			
			inputText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
			header.getLayoutParams().height = (int) getResources().getDimension(R.dimen.droidslator_header_tablet_height);
			backBtn.getLayoutParams().height= (int) getResources().getDimension(R.dimen.droidslator_header_tablet_height);
			backBtn.getLayoutParams().width= (int) getResources().getDimension(R.dimen.droidslator_header_tablet_height);
			
			// Layout params are in pixels, so this width does not scale with screen density.
			speechRecogBtn.getLayoutParams().width=90;
		}

	}

	private void setAdapters() {
		
		word_list.setAdapter(adapter);
		word_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {				      
				       showDetail(position);//list position
				       
			}

			
		});
	}
	
	public void showDetail(int position){
		//freemium
		if (StringUtil.checkQuota(30,getApplicationContext()) && !GlobalVariable.getPrefData("purchase", getApplicationContext()).equals("ACTIVE")) {
			altUsageDialog("Droidslator", getResources().getString(R.string.alert_quota));
		} else {
			
			// output[1] is the count part; a count of "0" means there are no examples, so no
			// lookup starts.
			String[] output = likeWordsList.get(position).split("CMTANAKA");
			String vocab = output[0].trim();
			
			if (!output[1].equals("0")) {
				startFeedTanaka(position, vocab, UsageExamActivity.this);
			}
			
			
		}				
		
	
	}

	/**
	 * Runs off the main thread. It takes row _position from the bean's tanaka list and head list,
	 * so those lists must line up with likeWordsList. It stores the head in
	 * GlobalVariable.headDetail, then runs searchTanaka and searchET2, each between its own open
	 * and close. Any exception is printed and no screen opens.
	 */
	public static void startFeedTanaka(final int _position, final String _vocabStr, final Context ctx) {

		mThreadFeedTanaka = new Thread(new Runnable() {
			public void run() {
				try {
					TanakaNumberBean tanakaNumberBn = DataFactory.getInstance().getTanakaNumberBn();
					
					final String[] _tanakaSelected = tanakaNumberBn.getTanakaList().get(_position);
					GlobalVariable.headDetail =tanakaNumberBn.getTanakaHead().get(_position);
					mDBAdapterTanaka.open();
					mDBAdapterTanaka.searchTanaka(_tanakaSelected);	
				    mDBAdapterTanaka.close();
				    
				    mDBAdapter.open();
				    mDBAdapter.searchET2(_vocabStr);	
				    mDBAdapter.close();
				    
					// The next screen is started through the handler rather than from the worker
					// thread.
					mHandlerFeedTanaka.post(new Runnable() {
						public void run() {
							Intent intent = new Intent(ctx, UsageExamTypeListActivity.class);
							ctx.startActivity(intent);
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mThreadFeedTanaka.start();

	}
	
	public void altUsageDialog(String _title, String _msg) {
		final AlertDialog.Builder alert_dialog_builder = new AlertDialog.Builder(this);
		alert_dialog_builder.setTitle(_title);
		alert_dialog_builder.setMessage(_msg);
		alert_dialog_builder.setPositiveButton("Upgrade",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {

						// After opening the upgrade screen, this screen finishes, so back does not
						// return to it.
						Intent intent = new Intent(getApplicationContext(),UpgradeActivity.class);
						startActivity(intent);					 
						finish();							
						
					}
				});
		alert_dialog_builder.setNegativeButton("Dismiss",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = alert_dialog_builder.create();
		alert.show();
	}

	
	/**
	 * Static, so it holds no activity reference and reads the outer static list directly; getItem
	 * returns the position rather than the entry.
	 */
	private static class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return likeWordsList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the TextViews kept in its tag instead of calling findViewById
			// again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_item_usage_exam,null);
				holder = new ViewHolder();
				holder.vocabulary = (TextView) convertView.findViewById(R.id.vocabulary);
				holder.found = (TextView) convertView.findViewById(R.id.found);
				
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}


			// Applied on every bind, so recycled rows keep the tablet size.
			if (GlobalVariable.IS_FOR_TABLETS) {

				holder.found.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				
			}			
				 
				 // For "runCMTANAKA12", the row shows "run" and "(12)".
				 String[] output = likeWordsList.get(position).split("CMTANAKA");		
				 String wordStr = output[0];
				 String foundNum = output[1];
				 
				 holder.vocabulary.setText(Html.fromHtml("<font color='#c3000000'>"+wordStr+ "</font>"));
				 holder.found.setText(Html.fromHtml("("+foundNum+")"));

			return convertView;
		}

		static class ViewHolder {
			TextView vocabulary;
			TextView found;
			
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Closed on pause and reopened in onResume, which pairs with the open in afterTextChanged.
		DictHandler.closeDatabase();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The banner stays hidden while results from an earlier query are still listed.
		if (likeWordsList.size() > 0){
			bannerEXAM.setVisibility(View.GONE);
		}
		
		try {
			DictHandler.openDatabase();		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
			@Override
			protected void onActivityResult(int requestCode, int resultCode,
					Intent data) {
				
				super.onActivityResult(requestCode, resultCode, data);
				if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
					// voiceWordArray：発声データ
					voiceWordArray = data
							.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					
					// Only the top recognition match is used; setting it fires the text watcher,
					// which runs the search.
					inputText.setText(voiceWordArray.get(0));
				}
				
				
			}
		
			@Override
			public void onInit(int status) {
				
			}
			
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Ignores key repeats, so holding back finishes the screen only once.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					finish();
					return true;
				}		
				return super.onKeyDown(keyCode, event);
			}


			
}
