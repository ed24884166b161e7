/*
 * Shows a list of strings one per row in the symbolTxt view of row_item_symbol rows, reusing row
 * views through a ViewHolder. It reads the list passed to the constructor on every call, so
 * changes to that list show after notifyDataSetChanged.
 */
package com.lanvenix.droidslator.dictbundle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvenix.droidslator.dictbundle.R;

import java.util.List;

public class UpdateListviewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<String> itemList;
    private Context context;

    public UpdateListviewAdapter(Context context, List<String> list) {
        this.itemList = list;
        this.context = context;

    }

    @Override
    public int getCount() {

        return itemList.size();
    }

    @Override
    public Object getItem(int pos) {

        return itemList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0.
        return 0;
    }

    static class ViewHolder {
        public TextView text;

    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {

        ViewHolder vh;

        if (view == null) {

            vh = new ViewHolder();
            // The inflater is made when the first row is inflated and kept for later rows.
            mInflater = LayoutInflater.from(context);
            view = mInflater.inflate(R.layout.row_item_symbol, null);

            vh.text = (TextView) view.findViewById(R.id.symbolTxt);

            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        view.setClickable(true);

        // Recycled rows get their text replaced here on every bind.
        vh.text.setText(itemList.get(position));

        return view;
    }

}
