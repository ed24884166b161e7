/*
 * Shows the comment records held in the static FeedParser.quotesCommentBeanList as rows with an
 * avatar, an alias, a date and the comment text. The adapter keeps no copy of the data: getCount
 * and getView read the shared list on every call, so whoever fills that list has to call
 * notifyDataSetChanged before the rows match it. Each row view is inflated once and reused through
 * a ViewHolder stored in its tag.
 */
package com.lanvenix.droidslator.dictbundle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvenix.droidslator.dictbundle.R;
import com.lanvenix.droidslator.ductbundle.feeds.FeedParser;
import com.squareup.picasso.Picasso;

import org.json.JSONException;

public class QuotesCommentAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Kept for the Picasso loads in getView.
     */
    private final Context mContext;


    public QuotesCommentAdapter(Context context) {

        mInflater = LayoutInflater.from(context);
        this.mContext = context;

    }

    @Override
    public int getCount() {

        // A null list, as before any feed has been parsed, counts as empty, so the list shows no
        // rows and getView is not asked for any.
        if (FeedParser.quotesCommentBeanList == null) {
            return 0;
        }

        return FeedParser.quotesCommentBeanList.size();
    }

    @Override
    public Object getItem(int arg0) {

        // Returns the position itself, not the comment record; callers read the record from the
        // shared list by this position.
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Caches the four child views of one row so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        public TextView mQuotesNameComment;
        public TextView mQuotesDateComment;
        public TextView mQuotesTextComment;
        public ImageView mQuotesImagecomment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {

        ViewHolder holder;
        // Only a new row is inflated and looked up; a recycled convertView already carries its
        // holder in the tag set below.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.item_quotes_comment, null);
            holder = new ViewHolder();

            holder.mQuotesNameComment = (TextView) convertView
                    .findViewById(R.id.quotes_NameComment);
            holder.mQuotesDateComment = (TextView) convertView
                    .findViewById(R.id.quotes_dateComment);

            holder.mQuotesTextComment = (TextView) convertView
                    .findViewById(R.id.quotes_textComment);

            holder.mQuotesImagecomment = (ImageView) convertView
                    .findViewById(R.id.quotes_Imagecomment);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // Each field comes from the record at this position; a missing key raises
            // JSONException, which the catch below swallows, leaving the rest of this row unbound.
            String fbUserID = FeedParser.quotesCommentBeanList.get(position).get("fbUserID").toString();
            String alias = FeedParser.quotesCommentBeanList.get(position).get("alias").toString();
            String comment = FeedParser.quotesCommentBeanList.get(position).get("comment").toString();
            String timestamp = FeedParser.quotesCommentBeanList.get(position).get("timestamp").toString();


            // The avatar address is built from the user ID with a fixed 200 by 200 size request.
            String urlImage = "http://graph.facebook.com/" + fbUserID + "/picture?width=200&height=200";

            // Picasso shows the placeholder until the download ends, then puts the picture in this
            // row's ImageView, replacing what a recycled row showed.
            Picasso.with(mContext)
                    .load(urlImage).placeholder(R.drawable.default_image_icon)
                    .into(holder.mQuotesImagecomment);

            holder.mQuotesNameComment.setText(alias);

            // Every dash becomes a slash, so "x-y-z" is shown as "x/y/z".
            timestamp = timestamp.replaceAll("-", "/");

            holder.mQuotesDateComment.setText(timestamp);

            holder.mQuotesTextComment.setText(comment);


        } catch (JSONException e) {


        }

        return convertView;
    }


}
