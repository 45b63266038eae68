/*
 * Shows one row per offline map entry, labelled with its city name.
 */
package com.dalrifen.eschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.base.BaseAdapter;
import com.dalrifen.eschool.bean.OfflineMapBean;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.List;

public class CityListAdapter extends BaseAdapter<OfflineMapBean> {

    public CityListAdapter(Context ct, List<OfflineMapBean> list) {
        super(ct, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered. After that, only the name is
        // bound again for each position.
        OfflineMapBean bean = list.get(position);
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.city_list_item, null);
        }
        TextView name = ViewHolderUtil.get(view, R.id.city_list_item_name);
        name.setText(bean.getCityName());

        ImageView iv = ViewHolderUtil.get(view, R.id.city_list_item_download);

        return view;
    }
}
