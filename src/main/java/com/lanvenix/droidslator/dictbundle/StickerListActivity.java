/*
 * Lists the sticker packs held in FeedChatParser's shared list and opens the detail screen for a
 * tapped one. onCreate wires the views, then starts FeedChatParser.feedSticker with this activity
 * as the callback. didFinishedChatFeeding hides the loading view and refreshes the adapter, while
 * didFailedChatFeeding shows an alert that closes the screen. The adapter keeps no copy of the
 * data: the count and the rows are read from the singleton on every call, so the list shows
 * whatever that list holds at refresh time.
 */
package com.lanvenix.droidslator.dictbundle;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenix.droidslator.dictbundle.chat.ChatSocket;
import com.lanvenix.droidslator.dictbundle.util.ChatImageDownloader;
import com.lanvenix.droidslator.ductbundle.feeds.FeedChatParser;
import com.lanvenix.droidslator.ductbundle.feeds.FeedChatParserCallBack;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerListActivity extends Activity implements FeedChatParserCallBack {

    private ListView stickerListView;
    private LinearLayout loading;

    private EfficientAdapter mEfficientAdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_list);
        bindWidgets();
        setWidgetListener();
        
        // The adapter is already attached, so until the callback arrives the list shows whatever
        // the shared list holds, possibly nothing.
        FeedChatParser.feedSticker(StickerListActivity.this, this);
    }
    
    /**
     * Looks only at the most recent task and returns true when its top activity belongs to another
     * package, meaning the user has left the app rather than moved to another of its screens.
     * Returns false if no task is reported.
     */
    private boolean isApplicationBroughtToBackground() {
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ActivityManager.RunningTaskInfo topActivity = tasks.get(0);
            if (!topActivity.topActivity.getPackageName().equals(this.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The chat connection is closed only when leaving the app, so moving between this app's
        // screens keeps it open.
        if (isApplicationBroughtToBackground()) {
            ChatSocket.getInstance().closeConnection();
        }
    }
    
    private void bindWidgets() {
        stickerListView = (ListView) findViewById(R.id.stickerListView);
        loading = (LinearLayout) findViewById(R.id.loading);
        
        mEfficientAdapter = new EfficientAdapter(StickerListActivity.this);
        stickerListView.setAdapter(mEfficientAdapter);
        
    }

    private void setWidgetListener() {
        stickerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The tapped row's JSONObject becomes the shared sticker bean, and the detail
            	// activity is started without extras; the pack is handed over only through
            	// FeedChatParser.
            	JSONObject sticker = FeedChatParser.getInstance().getStickerBeanList().get(position);
            	FeedChatParser.getInstance().setStickerBean(sticker);
                Intent i = new Intent(StickerListActivity.this, StickerDetailActivity.class);
                startActivity(i);
            }
        });
    }

    public void backClick(View view) {
        finish();
    }

    @Override
    public void didFinishedChatFeeding(int status) {
        loading.setVisibility(View.INVISIBLE);
        mEfficientAdapter.notifyDataSetChanged();
    }

	@Override
	public void didFailedChatFeeding(int status) {
        // OK also finishes the activity. Because the dialog is cancelable, Back closes only the
        // dialog and leaves the screen open.
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( "Warning" );
        builder.setMessage( "Connection failed. Please try again later." );
        builder.setCancelable( true );
        builder.setNeutralButton( android.R.string.ok,
            new DialogInterface.OnClickListener() {
                public void onClick( DialogInterface dialog, int id) {
                	dialog.cancel();
                	finish();
                }
            }
        );
        builder.create().show();	
	}
    
    
    /**
     * Declared static, so it reaches the data only through the FeedChatParser singleton and the
     * context passed in.
     */
    private static class EfficientAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context mContext;
        private ChatImageDownloader imageLoader;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mContext = context;
            imageLoader = new ChatImageDownloader(mContext);
        }

        @Override
        public int getCount() {
        	return FeedChatParser.getInstance().getStickerBeanList().size();
        }

        /**
         * Returns the position, not the JSON object; code that needs the sticker reads the shared
         * list itself, as the item click listener does.
         */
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

            // Rows are recycled. A row is inflated, and its child views are cached in a ViewHolder
            // tag, only when convertView is null; otherwise the cached views are reused and each
            // field is overwritten below.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.item_sticker, null);
                holder = new ViewHolder();

                holder.sticker_imageView = (ImageView) convertView.findViewById(R.id.sticker_imageView);
                holder.ownerTextView = (TextView) convertView.findViewById(R.id.ownerTextView);
                holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
                holder.priceTextView = (TextView) convertView.findViewById(R.id.priceTextView);

                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();
            }


            try {

            	JSONObject sticker = FeedChatParser.getInstance().getStickerBeanList().get(position);
                
            	String imageURL = sticker.getString("base_url");
            	String id = sticker.getString("id");
            	// The thumbnail URL is base_url + id + "/thumbnail.png?id=" + id + "&size=" +
            	// size; for base_url "B/", id "12" and size "3" this gives
            	// "B/12/thumbnail.png?id=12&size=3".
            	imageURL += id + "/thumbnail.png?id=" + id + "&size=" + sticker.getString("size");
            	Picasso.with(mContext)
            	.load(imageURL)
            	.into(holder.sticker_imageView);
                
                holder.ownerTextView.setText(sticker.getString("creator"));
                holder.nameTextView.setText(sticker.getString("title"));
                
                // Any type other than "free" gets the blue pro text.
                if(sticker.getString("type").equals("free")) {
                	holder.priceTextView.setTextColor(Color.RED);
                	holder.priceTextView.setText("Free");
                }
                else {
                	holder.priceTextView.setTextColor(Color.BLUE);
                	holder.priceTextView.setText("Pro Version, Get This Free!");
                }

            } catch (JSONException e) {
                // getString throws when a key is absent. The row then keeps the fields set before
                // that key, and the rest show the values of the row it was recycled from.
                e.printStackTrace();
            }
            
            return convertView;
        }

        static class ViewHolder {
            ImageView sticker_imageView;
            TextView ownerTextView;
            TextView nameTextView;
            TextView priceTextView;
        }
    }
}
