/*
 * Shows the translation history as rows that each hold a JSON string, laid out as text, picture or
 * voice according to its type field, with the status and credit views shown or hidden by status.
 * getCount rereads GlobalVariable.historyArray on each call and stores it in mHistoryArray, which
 * getView then parses by position, so the list given to the constructor is replaced at the first
 * count. Voice rows get a play button whose tag carries the audio link; a tap resolves the file
 * through CMFileCache and plays it with one MediaPlayer field shared by every row. isDialogPlaying
 * decides whether a tap starts or stops playback.
 */
package com.lanvenix.droidslator.dictbundle.adapter;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvenix.droidslator.dictbundle.R;
import com.lanvenix.droidslator.dictbundle.TranslatorActivity;
import com.lanvenix.droidslator.dictbundle.util.CMFileCache;
import com.lanvenix.droidslator.dictbundle.util.CMFileCacheListener;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TranslatorAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private TranslatorActivity mActivity;

    //Média Vars
    private String mLinkFile;
    /**
     * One player for the whole adapter, replaced at each new play and released on completion or
     * stop.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * True from a play tap until playback completes, fails or is stopped by another tap.
     */
    private boolean isDialogPlaying = false;
    private CMFileCache cmFileCache;


    private ArrayList<String> mHistoryArray;

    public TranslatorAdapter(TranslatorActivity activity, ArrayList<String> historyArray) {
        // Resolves voice links to local Uris for MediaPlayer.
        cmFileCache = new CMFileCache(activity);
        mInflater = LayoutInflater.from(activity);
        mActivity = activity;
        mHistoryArray = historyArray;
    }

    @Override
    public int getCount() {
        // The shared global list replaces the field on every count, so getView reads whatever list
        // was counted last.
        mHistoryArray = GlobalVariable.historyArray;
        if (mHistoryArray == null) {
            return 0;
        } else if (mHistoryArray.size() <= 0) {
            return 0;
        }

        return mHistoryArray.size();
    }

    @Override
    public Object getItem(int pos) {

        // Returns the position itself; the JSON entry is read from the history list by this
        // position.
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * One inflated row holds the text, picture and voice layouts at once; getView shows one of
     * them and hides the other two.
     */
    static class ViewHolder {
        //Content Layout
        public View mTranstaleItemLayout;
        public TextView mCreditTextView;
        public TextView mSubTextview;
        public ImageView mComHumanIcon;
        public TextView text_StatusTextView;

        //imageViewLayout
        public TextView image_CreditTextView;
        public TextView image_StatusTextView;
        public ImageView image_viewImageView;

        //VoiceViewLayout
        public TextView voice_CreditTextView;
        public TextView voice_StatusTextView;
        public ImageView voice_play_button;
        //Button
        public ImageView mSoundButtom;

        //Layout
        public RelativeLayout text_ItemLayout;
        public RelativeLayout image_ItemLayout;
        public RelativeLayout voice_ItemLayout;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup arg2) {

        ViewHolder holder;

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.raw_item_translator, null);

            holder = new ViewHolder();
            holder.mTranstaleItemLayout = convertView.findViewById(R.id.transtaleItemLayout);

            //Text
            holder.text_ItemLayout = (RelativeLayout) convertView.findViewById(R.id.text_ItemLayout);

            holder.mComHumanIcon = (ImageView) convertView
                    .findViewById(R.id.com_HumanIcon);

            holder.mSubTextview = (TextView) convertView
                    .findViewById(R.id.subTextview);
            holder.mCreditTextView = (TextView) convertView
                    .findViewById(R.id.CreditTextView);

            holder.text_StatusTextView = (TextView) convertView.findViewById(R.id.text_StatusTextView);

            //Image
            holder.image_ItemLayout = (RelativeLayout) convertView.findViewById(R.id.image_ItemLayout);
            holder.image_viewImageView = (ImageView) convertView.findViewById(R.id.image_viewImageView);
            holder.image_CreditTextView = (TextView) convertView.findViewById(R.id.image_CreditTextView);
            holder.image_StatusTextView = (TextView) convertView.findViewById(R.id.image_StatusTextView);

            //Voice
            holder.voice_ItemLayout = (RelativeLayout) convertView.findViewById(R.id.voice_ItemLayout);
            holder.voice_play_button = (ImageView) convertView.findViewById(R.id.voice_play_button);
            holder.voice_StatusTextView = (TextView) convertView.findViewById(R.id.voice_StatusTextView);
            holder.voice_CreditTextView = (TextView) convertView.findViewById(R.id.voice_CreditTextView);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Odd rows get a light grey background and even rows white; it is set on every bind, as a
        // recycled row keeps its previous background.
        if (pos % 2 == 1) {

            holder.mTranstaleItemLayout
                    .setBackgroundColor(Color.parseColor("#f9f9f9"));

        } else {
            holder.mTranstaleItemLayout.setBackgroundColor(Color.WHITE);
        }

        //Data Process
        try {
            // Each entry is parsed anew at every bind; a missing key throws JSONException, which
            // is logged and skips the rest of the binding, the play listener included.
            JSONObject jsonObject = new JSONObject(mHistoryArray.get(pos));
            String type = jsonObject.getString("type");
            String status = jsonObject.getString("status");

            // "PENDING"  "OFFER" "WAIT_CUSTOMER" "WAIT_ANSWER"  "COMPLETE"
            // Display text for the status; the raw status still drives visibility below
            String statusText = status;
            // "OFFER" and "WAIT_CUSTOMER" both read "Offered"; "COMPLETE" and any value not listed
            // keep the raw status text.
            if (status.equals("PENDING")) {
                statusText = "In Review";
            } else if (status.equals("WAIT_CUSTOMER") || status.equals("OFFER")) {
                statusText = "Offered";
            } else if (status.equals("WAIT_ANSWER")) {
                statusText = "Answering";

            }
            if (type.equals("VOICE")) {
                //TextLayout
                holder.text_ItemLayout.setVisibility(View.GONE);
                //image
                holder.image_ItemLayout.setVisibility(View.GONE);
                //voice
                holder.voice_ItemLayout.setVisibility(View.VISIBLE);
                // Both views are made visible first, then PENDING hides the credit and COMPLETE
                // hides both; the reset is needed because a recycled row keeps the visibility of
                // its last bind.
                holder.voice_StatusTextView.setVisibility(View.VISIBLE);
                holder.voice_CreditTextView.setVisibility(View.VISIBLE);
                if (status.equals("PENDING")) {
                    holder.voice_CreditTextView.setVisibility(View.GONE);
                } else if (status.equals("COMPLETE")) {
                    holder.voice_StatusTextView.setVisibility(View.GONE);
                    holder.voice_CreditTextView.setVisibility(View.GONE);
                }
                holder.voice_StatusTextView.setText(statusText);
                // The link goes on the button's tag so a tap plays this row's file; mLinkFile is
                // overwritten by every later voice bind.
                mLinkFile = jsonObject.getString("link");
                holder.voice_play_button.setTag(mLinkFile);
            } else if (type.equals("PICTURE")) {
                //TextLayout
                holder.text_ItemLayout.setVisibility(View.GONE);

                //image
                holder.image_ItemLayout.setVisibility(View.VISIBLE);

                //voice
                holder.voice_ItemLayout.setVisibility(View.GONE);

                holder.image_StatusTextView.setVisibility(View.VISIBLE);
                holder.image_CreditTextView.setVisibility(View.VISIBLE);
                if (status.equals("PENDING")) {
                    holder.image_CreditTextView.setVisibility(View.GONE);
                } else if (status.equals("COMPLETE")) {
                    holder.image_StatusTextView.setVisibility(View.GONE);
                    holder.image_CreditTextView.setVisibility(View.GONE);
                }
                // Picasso shows the placeholder until the picture loads into this row's view.
                final String url = jsonObject.getString("link");
                Picasso.with(mActivity)
                        .load(url).placeholder(R.drawable.facebook_photo)
                        .into(holder.image_viewImageView);
                holder.image_StatusTextView.setText(statusText);
                String credit = jsonObject.getString("estimate_credit");
                // Shown as, for example, "Credit:5".
                holder.image_CreditTextView.setText("Credit:" + credit);

            } else {
                //TextLayout
                holder.text_ItemLayout.setVisibility(View.VISIBLE);

                //image
                holder.image_ItemLayout.setVisibility(View.GONE);

                //voice
                holder.voice_ItemLayout.setVisibility(View.GONE);

                holder.text_StatusTextView.setVisibility(View.VISIBLE);
                holder.mCreditTextView.setVisibility(View.VISIBLE);

                if (status.equals("PENDING")) {
                    holder.mCreditTextView.setVisibility(View.GONE);
                } else if (status.equals("COMPLETE")) {
                    holder.text_StatusTextView.setVisibility(View.GONE);
                    holder.mCreditTextView.setVisibility(View.GONE);
                }

                String translateby = jsonObject.getString("translateBy");

                // Only the exact value "human" picks the human icon; any other value shows the
                // computer icon.
                if (translateby.equals("human")) {

                    holder.mComHumanIcon
                            .setImageResource(R.drawable.page_transtale_human);
                } else {

                    holder.mComHumanIcon
                            .setImageResource(R.drawable.page_transtale_computer);
                }

                String question = jsonObject.getString("question");

                holder.mSubTextview.setText(question);

                holder.text_StatusTextView.setText(statusText);

                String credit = jsonObject.getString("estimate_credit");
                holder.mCreditTextView.setText("Credit:" + credit);

            }

            //Sound Play Click Button
            holder.voice_play_button.setOnClickListener(new View.OnClickListener( ) {
                @Override
                public void onClick(final View v) {
                    // isDialogPlaying is shared by all rows, so a tap on any voice row while one
                    // plays stops it instead of starting another file.
                    if (!isDialogPlaying) {
                        isDialogPlaying = true;
                        // No player is known until this file's path arrives.
                        mMediaPlayer = null;
                        try {
                            // The listener receives the local Uri for the link stored in this
                            // button's tag.
                            cmFileCache.getFile(v.getTag().toString(), new CMFileCacheListener() {
                                @Override
                                public void onDidFinishFindingPath(Uri path) {
                                    try {
                                        isDialogPlaying = true;
                                        // MediaPlayer.create returns null when no player can be
                                        // made, so the next call throws and the catch below resets
                                        // the button.
                                        mMediaPlayer = MediaPlayer.create(mActivity, path);
                                        mMediaPlayer.setVolume(0.8f, 0.8f);
                                        mMediaPlayer.start();
                                        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener( ) {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                // On completion the player is released and this
                                                // button shows play again.
                                                mMediaPlayer.release();
                                                isDialogPlaying = false;
                                                ((ImageView) v).setImageResource(R.drawable.play_voice);
                                            }
                                        });
                                    } catch (Exception e) {
                                        // No player could be made for the file, so the row shows
                                        // play again.
                                        isDialogPlaying = false;
                                        ((ImageView) v).setImageResource(R.drawable.play_voice);
                                    }

                                }
                            });
                            // The stop icon is set as soon as getFile returns.
                            holder.voice_play_button.setImageResource(R.drawable.stop_voice);
                        } catch (Exception e) {
                            e.printStackTrace( );
                        }
                    } else {
                        isDialogPlaying = false;
                        // Stops and releases the player of this play, once its path has arrived.
                        if (mMediaPlayer != null) {
                            // Stopped before release so playback ends at once.
                            mMediaPlayer.stop( );
                            mMediaPlayer.release( );
                        }
                        holder.voice_play_button.setImageResource(R.drawable.play_voice);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace( );
        }

        return convertView;
    }

}
