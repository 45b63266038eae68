/*
 * Renders class notices. Each row shows the creator's name with a suffix string, the time, the
 * creator's avatar, up to three attached images, and an indented title and body. The bean's image
 * paths are joined to Constant.IMAGE_URL before Glide loads them, center-cropped, with a
 * placeholder and a cross-fade.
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
import com.dalrifen.eschool.bean.ClassNoticeBean;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.List;

public class ClassNoticeListAdapter extends BaseAdapter<ClassNoticeBean> {
    private Context mContext;

    public ClassNoticeListAdapter(Context ct, List<ClassNoticeBean> list) {
        super(ct, list);
        this.mContext = ct;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassNoticeBean bean = list.get(position);
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.class_notice_item, null);
        }

        TextView name = ViewHolderUtil.get(view, R.id.notice_item_name);
        // The suffix comes from resources and is appended directly to the creator's name with no
        // separator.
        name.setText(bean.getCreator() + mContext.getResources().getString(R.string.banzhuren));

        TextView time = ViewHolderUtil.get(view, R.id.notice_item_time);
        time.setText(bean.getTime("yyyy.MM.dd   HH:mm"));

        ImageView headImage = ViewHolderUtil.get(view, R.id.notice_item_head_image);

        String headurl = bean.getCreatorHeadImage();
        Glide.with(mContext)
                .load(Constant.IMAGE_URL + headurl)
                .centerCrop()
                .placeholder(R.drawable.defalt_image)
                .crossFade()
                .into(headImage);

        // All three slots are hidden first so a recycled row does not show images from a previous
        // notice. The loop below makes visible only the slots it fills.
        ImageView image1 = ViewHolderUtil.get(view, R.id.notice_item_image1);
        image1.setVisibility(View.INVISIBLE);
        ImageView image2 = ViewHolderUtil.get(view, R.id.notice_item_image2);
        image2.setVisibility(View.INVISIBLE);
        ImageView image3 = ViewHolderUtil.get(view, R.id.notice_item_image3);
        image3.setVisibility(View.INVISIBLE);

        ImageView[] images = {image1, image2, image3};
        View imgParent = ViewHolderUtil.get(view, R.id.notice_item_image_parent);
        // The whole image strip is GONE when there are no images, so it takes no space. Otherwise
        // it is shown again, because a recycled row may have hidden it.
        if (bean.getImgList().size() == 0) {
            imgParent.setVisibility(View.GONE);
        } else {
            imgParent.setVisibility(View.VISIBLE);
        }
        // At most three images are shown. For example, with 5 images only indices 0–2 load, and
        // the loop stops at i == 3. With one image, slots 2 and 3 stay INVISIBLE, so they keep
        // their space.
        for (int i = 0; i < bean.getImgList().size(); i++) {
            if (i == 3) {
                break;
            }
            images[i].setVisibility(View.VISIBLE);
            String url = bean.getImgList().get(i);
            Glide.with(mContext)
                    .load(Constant.IMAGE_URL + url)
                    .centerCrop()
                    .placeholder(R.drawable.defalt_image)
                    .crossFade()
                    .into(images[i]);
        }
        TextView title = ViewHolderUtil.get(view, R.id.notice_item_title);
        // Four leading spaces indent the first line of both the title and the body.
        title.setText("    " + bean.getTitle());
        TextView info = ViewHolderUtil.get(view, R.id.notice_item_content);
        info.setText("    " + bean.getInfo());
        return view;
    }
}
