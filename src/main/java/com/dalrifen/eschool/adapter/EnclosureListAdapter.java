/*
 * Lists enclosures as rows with a name and an on/off switch. Every switch click goes to the
 * listener given by the caller. Both the switch and the row's parent view carry the bean as their
 * tag, so the listener finds the touched entry without knowing the list position.
 */
package com.dalrifen.eschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.base.BaseAdapter;
import com.dalrifen.eschool.bean.EnclosureBean;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.List;

/**
 * The ListView item adapter for enclosures.
 */

public class EnclosureListAdapter extends BaseAdapter<EnclosureBean>{

    /**
     * One listener is shared by every row's switch.
     */
    private View.OnClickListener mOnClickListener;

    /**
     * Create EnclosureListAdapter.
     * @param ct The Context object.
     * @param list The List for ListView item.
     */
    public EnclosureListAdapter(Context ct, List<EnclosureBean> list,
                                View.OnClickListener l){
        super(ct, list);
        mOnClickListener = l;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        EnclosureBean bean = list.get(position);

        if(convertView == null){
            convertView = inflater.inflate(R.layout.enclosure_item, null);
        }

        TextView name = (TextView) ViewHolderUtil.get(convertView,
                R.id.enclosure_item_name);
        name.setText(bean.getName());

        Switch sw = (Switch) ViewHolderUtil.get(convertView,
                R.id.enclosure_item_sw);
        // Both branches set the checked state, so a recycled row never keeps the previous entry's
        // state.
        if(bean.isEnable()) sw.setChecked(true);
        else sw.setChecked(false);
        sw.setOnClickListener(mOnClickListener);
        // The tag is reset on every bind because rows are reused for different beans.
        sw.setTag(bean);

        View v = ViewHolderUtil.get(convertView,
                R.id.enclosure_item_parent);
        v.setTag(bean);

        return convertView;
    }
}
