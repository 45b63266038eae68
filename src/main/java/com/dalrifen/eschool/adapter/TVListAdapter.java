/*
 * Fills TV list rows with a channel's name, watch count and logo, and opens VideoPlayingActivity
 * when a row is tapped. getView reuses the recycled view when one is given and reads widgets
 * through ViewHolderUtil. It loads the logo with Glide from Constant.IMAGE_URL followed by the
 * bean's path. The tap listener captures the row's bean and passes its name, logo path, video URL,
 * watch count and id to UISwitchUtil.switcher under fixed keys.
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
import com.dalrifen.eschool.bean.TVBean;
import com.dalrifen.eschool.ui.activity.mine.mediaplay.VideoPlayingActivity;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.UISwitchUtil;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * TVBean 电视直播列表adapter
 */
public class TVListAdapter extends BaseAdapter<TVBean> {

    /**
     * This is the same context as the inherited ct, kept for Glide and for the screen switch.
     */
    private Context mContext;

    public TVListAdapter(Context ct, List<TVBean> list) {
        super(ct, list);
        mContext = ct;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TVBean tb = list.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tv_list_item,
                    null);
        }
        TextView title = ViewHolderUtil.get(convertView, R.id.tv_item_title);
        title.setText(tb.name);
        TextView time = ViewHolderUtil.get(convertView, R.id.tv_item_time);
        TextView count = ViewHolderUtil.get(convertView,
                R.id.tv_item_watch_count);
        // watchNum is placed before the renguankanguo string, so 120 gives 120 followed by that
        // text.
        count.setText(tb.watchNum + ct.getString(R.string.renguankanguo));
        ImageView img = ViewHolderUtil.get(convertView, R.id.tv_item_img);
        Glide.with(mContext).load(Constant.IMAGE_URL + tb.logoImgUrl).centerCrop()
                .placeholder(R.drawable.white_bg).crossFade().into(img);

        // A new listener is set on every bind, so a recycled row opens the bean now at this
        // position and not the one it held before.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The map keys are fixed strings, and whatever reads these values back has to use
                // exactly the same spellings.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("TITLE_EXTRA", tb.name);
                map.put("IMG_URL_EXTRA", tb.logoImgUrl);
                map.put("URL_EXTRA", tb.videoUrl);
                map.put("WATCH_NUM_EXTRA", tb.watchNum);
                map.put("ID_EXTRA", tb.id);
                UISwitchUtil.switcher(mContext, map, VideoPlayingActivity.class);
            }
        });
        return convertView;
    }
}
