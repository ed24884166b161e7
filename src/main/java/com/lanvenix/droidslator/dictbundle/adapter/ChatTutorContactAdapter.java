/*
 * Shows a fixed four-row contact list for one tutor, taken from the ChatMainBean given to the
 * constructor: the Facebook alias, email, mobile number and province, each with its own icon.
 * Inflated rows are reused through ViewHolder tags.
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
import com.lanvenix.droidslator.dictbundle.beans.ChatMainBean;

public class ChatTutorContactAdapter extends BaseAdapter {

	private ChatMainBean mChatBn;
	private LayoutInflater mInflater;

	public ChatTutorContactAdapter(Context mContext,ChatMainBean mBean) {
		mInflater = LayoutInflater.from(mContext);
		mChatBn = mBean;
	}

	@Override
	public int getCount() {
		// Always four rows, matching the four positions handled in getView, so adding a row means
		// changing both places.
		return 4;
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
			convertView = mInflater.inflate(R.layout.item_chat_tutor_detail_contact, null);
			holder = new ViewHolder();
			holder.mImageContact = (ImageView) convertView.findViewById(R.id.ImageContact);
			holder.mdeteilContact = (TextView) convertView.findViewById(R.id.deteilContact);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Recycled views keep their old content, so each of positions 0 to 3 sets both the icon
		// and the text; a position outside that range would keep whatever the reused view last
		// showed.
		if (position == 0) {
			holder.mImageContact.setImageResource(R.drawable.tutor_contact_facebook);
			holder.mdeteilContact.setText(mChatBn.getAlias());
		} else if (position == 1) {
			holder.mImageContact.setImageResource(R.drawable.tutor_contact_mail);
			holder.mdeteilContact.setText(mChatBn.getEmail());
		} else if (position == 2) {
			holder.mImageContact.setImageResource(R.drawable.tutor_contact_phone);
			holder.mdeteilContact.setText(mChatBn.getMobile_number());
		} else if (position == 3) {
			holder.mImageContact.setImageResource(R.drawable.tutor_contact_add);
			holder.mdeteilContact.setText(mChatBn.getProvince());
		}
		return convertView;
	}

	static class ViewHolder {
		public ImageView mImageContact;
		public TextView  mdeteilContact;
	}
}
