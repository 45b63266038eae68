/*
 * Fills each conversation row from the MessageInfoBean at that position: avatar, name, last
 * message, time, a state icon and an unread badge. getView inflates message_list_item only when no
 * recycled view is passed in, then sets every child from the current bean, so a reused row shows
 * nothing from its earlier use.
 */
package com.dalrifen.eschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.base.BaseAdapter;
import com.dalrifen.eschool.bean.MessageInfoBean;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.List;

public class MessageListAdapter extends BaseAdapter<MessageInfoBean> {

    private Context mContext;

    public MessageListAdapter(Context ct, List<MessageInfoBean> list) {
        super(ct, list);
        mContext = ct;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MessageInfoBean bean = list.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.message_list_item, null);
        }

        ImageView headIv = ViewHolderUtil.get(convertView, R.id.message_list_item_head);
        // The bean's avatar path is appended to Constant.IMAGE_URL, and the default head icon
        // fills the view while the image loads.
        Glide.with(mContext)
                .load(Constant.IMAGE_URL + bean.getHeadUrl())
                .centerCrop()
                .placeholder(R.drawable.default_head_icon)
                .crossFade()
                .into(headIv);

        TextView nameTv = ViewHolderUtil.get(convertView, R.id.message_list_item_name);
        nameTv.setText(bean.getName());

        TextView lastMessageTv = ViewHolderUtil.get(convertView, R.id.message_list_item_last_message);
        lastMessageTv.setText(bean.getLastMessage());

        TextView timeTv = ViewHolderUtil.get(convertView, R.id.message_list_item_time);
        timeTv.setText(bean.getTime("HH:mm"));

        ImageView messageState = ViewHolderUtil.get(convertView, R.id.message_list_item_message_state);
        // The tag lets any code that holds the icon reach this row's bean without knowing the
        // position.
        messageState.setTag(bean);
        // Only state 0 picks message_no; every other value, including unexpected ones, picks
        // message_off.
        if (bean.getState() == 0) {//免打扰
            messageState.setImageResource(R.drawable.message_no);
        } else {//接收消息
            messageState.setImageResource(R.drawable.message_off);
        }

        TextView unreadCountTv = ViewHolderUtil.get(convertView, R.id.message_list_item_unread_count);
        // A count of zero or below hides the badge with GONE, so it takes no space. Writing "" +
        // count makes setText get a String, not an int that would be read as a resource id.
        if (bean.getUnreadCount() > 0) {
            unreadCountTv.setText("" + bean.getUnreadCount());
            unreadCountTv.setVisibility(View.VISIBLE);
        } else {
            unreadCountTv.setVisibility(View.GONE);
        }
        return convertView;
    }

}
