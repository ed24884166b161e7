/*
 * Builds one ViewPager page for each JSON item by inflating a detail layout, filling in the date
 * and description, and turning bracketed tags in the description into a preview image and a
 * sponsor block. The item's link sets the action icon and what a tap on it does: YouTube, PDF
 * reader, in-app web view, or an mp3 stream played through one shared MediaPlayer. The adapter is
 * also the click listener for its pages. It picks the action by view id and reads the URL back
 * from the tag that instantiateItem stored on the view. playAudio, killMediaPlayer and onClick all
 * share the mediaPlayer field.
 */
package com.lanvenix.droidslator.dictbundle.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanvenix.droidslator.dictbundle.CustomSpanWord;
import com.lanvenix.droidslator.dictbundle.R;
import com.lanvenix.droidslator.dictbundle.WebViewActivity;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.util.PDFReader;
import com.google.android.youtube.player.YouTubeIntents;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PagerAdapter_Learning extends PagerAdapter implements View.OnClickListener {
    private Activity mActivity;
    /**
     * The caller's list is kept by reference, and getCount reads its size on every call.
     */
    private ArrayList<JSONObject> mItemsList;
    /**
     * Null when no clip is active; playAudio replaces it only after releasing the old one, so each
     * adapter holds at most one player.
     */
    private MediaPlayer mediaPlayer;

    public PagerAdapter_Learning(Activity activity, ArrayList<JSONObject> objects) {
        mActivity = activity;
        mItemsList = objects;
    }

    @SuppressLint("ViewHolder")
    @Override
    public Object instantiateItem(View container, int position) {
        View itemView = null;
        ViewHolder holder = null;
        try {
            // The holder is never stored as the view's tag; it only groups the view lookups for
            // this one call.
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.page_learning_detail, null);

            holder.scrollViewLayout = (ScrollView) itemView.findViewById(R.id.scrollViewLayout);
            holder.descriptionText = (TextView) itemView.findViewById(R.id.descriptionText);

            holder.dateText = (TextView) itemView.findViewById(R.id.dateText);
            holder.moreInfoImg = (ImageView) itemView.findViewById(R.id.sharefacebook);
            holder.clockImg = (ImageView) itemView.findViewById(R.id.clockImg);
            holder.youtubeSSImg = (ImageView) itemView.findViewById(R.id.youtubeSSImageView);

            holder.sponsorLayout = (RelativeLayout)itemView.findViewById(R.id.sponsor_layout);
            holder.sponsorImage = (ImageView)itemView.findViewById(R.id.sponsor_image);
            holder.sponsorTitle = (TextView)itemView.findViewById(R.id.sponsor_title);
            holder.sponsorContact = (TextView)itemView.findViewById(R.id.sponsor_contact);
            holder.sponsorWebsite = (TextView)itemView.findViewById(R.id.sponsor_website);

            holder.youtubePlayer = (ImageView) itemView.findViewById(R.id.youtube_icon_player);

            /* Field */
            String date;
            String des;
            String link;

            date = mItemsList.get(position).getString(GlobalVariable.TAG_FEED_TITLE);
            des = mItemsList.get(position).getString(GlobalVariable.TAG_FEED_DESCRIPTION);
            date = mItemsList.get(position).getString(GlobalVariable.TAG_FEED_RELEASE_DATE);
            link = mItemsList.get(position).getString(GlobalVariable.TAG_FEED_LINK_URL);

            holder.dateText.setText(date);
            // A description of "-" leaves the text view as the layout defines it, but des is still
            // searched for tags below.
            if (!des.equals("-")) {

                // Shows the text without its bracketed tags, such as "[image:...]" or
                // "[sponsor_title:...]", which des keeps for the searches below; the trailing blank
                // lines leave room below the text when it is scrolled to the end.
                holder.descriptionText.setText(des.replaceAll("\\[(.*?)\\]", "") + "\n\n\n");
            }

            /* Set More info */
            String youtubeLink = null;
            // With no link, the action icon is hidden, while the YouTube player icon keeps its
            // layout visibility.
            if (link != null && !link.equalsIgnoreCase("")) {
                if (link.contains(".youtube")) {
                    String youtubeId = link.substring(link.indexOf("v=") + 2).split("&")[0];
                    youtubeLink = "http://img.youtube.com/vi/" + youtubeId.split("&")[0] + "/mqdefault.jpg";

                    Picasso.with(mActivity).load(youtubeLink).into(holder.youtubeSSImg);
                    holder.youtubePlayer.setVisibility(View.VISIBLE);

                    // Tapping the player icon tries the YouTube app first. If that throws, it
                    // opens the store listing through the market scheme, falls back to the web
                    // store page when no app handles that, and then shows the toast.
                    holder.youtubePlayer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(mActivity, youtubeId, false, false);
                                mActivity.startActivity(intent);
                            } catch (Exception e) {

                                try {
                                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.youtube")));
                                } catch (ActivityNotFoundException ex) {
                                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.youtube")));
                                }
                                Toast.makeText(mActivity, "You have to install youtube app first", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                    // The checks run in this order, and onClick uses the same order, so a link
                    // containing both ".youtube" and ".pdf" gets the YouTube icon and the YouTube
                    // action.
                    holder.moreInfoImg.setImageResource(R.drawable.youtube_icon);
                } else if (link.contains(".pdf")) {
                    holder.moreInfoImg.setImageResource(R.drawable.menu_icon_pdf);
                } else if (link.contains(".mp3")) {
                    holder.moreInfoImg.setImageResource(R.drawable.play_normal);
                } else {
                    holder.moreInfoImg.setImageResource(R.drawable.web_browser_icon);
                }
            } else {
                holder.moreInfoImg.setVisibility(View.INVISIBLE);
            }

            // An [image:...] tag is used only when no YouTube thumbnail was loaded, and only the
            // first tag counts; "[image:pic.png]" gives group "image:pic.png", which becomes
            // "pic.png".
            if (youtubeLink == null) {
                try {
                    Pattern pattern = Pattern.compile("\\[(image:.*?)\\]");
                    Matcher matcher = pattern.matcher(des);
                    if (matcher.find()) {
                        holder.youtubeSSImg.setVisibility(View.VISIBLE);
                        holder.youtubePlayer.setVisibility(View.GONE);
                        String srcImage = matcher.group(1).replace("image:", "");
                        Picasso.with(mActivity).load(srcImage).into(holder.youtubeSSImg);
                    } else {
                        holder.youtubeSSImg.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                }
            }

            /* Sponsor section*/
            try {
                // The sponsor block shows only when a sponsor_title tag exists. The image, contact
                // and website tags are each optional, and any exception here leaves the rest of
                // the page intact.
                Pattern pattern = Pattern.compile("\\[(sponsor_title:.*?)\\]");
                Matcher matcher = pattern.matcher(des);
                if (matcher.find()) {
                    // Title
                    String sponsorTitle = matcher.group(1).replace("sponsor_title:", "");
                    holder.sponsorTitle.setText(sponsorTitle);

                    //Image
                    pattern = Pattern.compile("\\[(sponsor_image:.*?)\\]");
                    matcher = pattern.matcher(des);
                    if(matcher.find()) {
                        String sponsorImage = matcher.group(1).replace("sponsor_image:", "");
                        Picasso.with(mActivity).load(sponsorImage).placeholder(R.drawable.learning_default).into(holder.sponsorImage);
                    }

                    // Contact
                    pattern = Pattern.compile("\\[(sponsor_contact:.*?)\\]");
                    matcher = pattern.matcher(des);
                    if(matcher.find()) {
                        String sponsorContact = matcher.group(1).replace("sponsor_contact:", "");
                        holder.sponsorContact.setText(sponsorContact);
                    }

                    // Website
                    pattern = Pattern.compile("\\[(sponsor_website:.*?)\\]");
                    matcher = pattern.matcher(des);
                    if(matcher.find()) {
                        String sponsorWebsite = matcher.group(1).replace("sponsor_website:", "");
                        holder.sponsorWebsite.setText(sponsorWebsite);
                        // The URL goes on the view's tag because onClick reads it from there
                        // rather than looking up the item.
                        holder.sponsorWebsite.setTag(sponsorWebsite);
                        holder.sponsorWebsite.setOnClickListener(this);
                    }

                } else {
                    holder.sponsorLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }

            /* Attach listener */
            holder.moreInfoImg.setTag(link);
            // The link tag set just above is what the sharefacebook case in onClick converts back
            // to a string.
            holder.descriptionText.setOnClickListener(this);
            holder.moreInfoImg.setOnClickListener(this);


            CustomSpanWord.breakIt(mActivity, holder.descriptionText, "#c3000000");
            ((ViewPager) container).addView(itemView, 0);

        } catch (Exception e) {
            // Returning here skips addView, so a page whose data failed partway is never attached
            // to the pager.
            return itemView;
        }


        return itemView;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so after notifyDataSetChanged the pager destroys and
        // rebuilds all pages from the current list.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Compares by identity with the view that instantiateItem returned, because that view is
        // also the page's key object.
        return view == ((View) object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means no pager state is kept for restoreState, which ignores whatever it
        // is given.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public int getCount() {
        return mItemsList.size();
    }

    /**
     * Any earlier player is released first so at most one clip plays at a time. The stream is
     * prepared in the background and starts once it is ready; errors are ignored silently.
     */
    public void playAudio(String url) {
        try {
            killMediaPlayer();

            // setDataSource can throw for a bad URL; the catch then leaves a new, unprepared
            // player in the field, which the next killMediaPlayer releases.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Preparing asynchronously keeps network buffering off the calling thread, and
            // playback starts in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
        }
    }

    /**
     * Setting the field to null lets onClick treat the next tap as a fresh start. The screen also
     * calls it when it is destroyed.
     */
    public void killMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                // The field is cleared only after release succeeds, so if release throws, the old
                // reference stays in place.
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // sharefacebook is the id of the action icon set up in instantiateItem, whatever
            // picture it shows.
            case R.id.sharefacebook:
                String link = v.getTag().toString();

                if (link.contains(".youtube")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    mActivity.startActivity(intent);
                } else if (link.contains(".pdf")) {
                    PDFReader.openManual(mActivity, link);
                } else if (link.contains(".mp3")) {
                    ImageView currentImageView = (ImageView) v;
                    // Works as a toggle. While a clip is playing, a tap stops it, releases the
                    // player and restores the play icon. Otherwise the tap starts a new stream and
                    // shows the stop icon, and a clip still preparing or one that has finished
                    // also counts as not playing.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        currentImageView.setImageResource(R.drawable.play_normal);
                        mediaPlayer.stop();
                        killMediaPlayer();
                    } else {
                        playAudio(link);
                        currentImageView.setImageResource(R.drawable.stop_voice);
                    }
                } else {

                    // Any link that is not YouTube, PDF or mp3 opens in WebViewActivity under the
                    // "link" extra.
                    Intent intent = new Intent(mActivity, WebViewActivity.class);
                    intent.putExtra("link", link);
                    mActivity.startActivity(intent);

                }
                break;

            case R.id.sponsor_website:
                String sponsorURL = v.getTag().toString();
                if(sponsorURL.contains("http://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sponsorURL));
                    mActivity.startActivity(intent);
                }
                break;
        }

    }

    /**
     * Holds the page's view references for the span of one instantiateItem call.
     */
    static class ViewHolder {
        public ScrollView scrollViewLayout;

        private TextView descriptionText;
        private TextView dateText;
        private ImageView moreInfoImg;
        private ImageView clockImg;
        private ImageView youtubeSSImg;
        private ImageView youtubePlayer;


        private RelativeLayout sponsorLayout;
        private ImageView sponsorImage;
        private TextView sponsorTitle;
        private TextView sponsorContact;
        private TextView sponsorWebsite;
    }

}
