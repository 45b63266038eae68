/*
 * Renders homework rows with an optional date, a subject icon, up to three teacher images, the
 * info title and a coloured status. The icon URL comes from a scan of UserModel's lesson list for
 * a lesson whose id equals the homework's work type. Because rows are recycled, the image views
 * are hidden on each bind before being filled again.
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
import com.dalrifen.eschool.bean.HomeworkBean;
import com.dalrifen.eschool.bean.LessonBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.List;

/**
 * The ListView item adapter for homework.
 */

public class HomeworkListAdapter extends BaseAdapter<HomeworkBean> {

    private Context mContext;
    /**
     * Fixed at construction; when false, the date view is hidden on every row.
     */
    private boolean isShowTime;

    /**
     * Create HomeworkListAdapter.
     *
     * @param ct   The Context object.
     * @param list The List for ListView item.
     */
    public HomeworkListAdapter(Context ct, List<HomeworkBean> list, boolean showTime) {
        super(ct, list);
        mContext = ct;
        isShowTime = showTime;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeworkBean bean = list.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.homework_item, null);
        }

        View imageParent = ViewHolderUtil.get(convertView,
                R.id.homework_item_image_parent);
        TextView time = (TextView) ViewHolderUtil.get(convertView,
                R.id.homework_item_time);
        if(!isShowTime) time.setVisibility(View.GONE);
        else {
            time.setVisibility(View.VISIBLE);
            time.setText(bean.getTime("yyyy.MM.dd"));
        }

        ImageView type = (ImageView) ViewHolderUtil.get(convertView,
                R.id.homework_item_type);
        // If no lesson matches, IMAGE_URL alone is loaded and the white placeholder stays. The
        // loop does not stop at a match, so the last matching lesson wins.
        String url = "";
        for(LessonBean b: UserModel.getInstance().getLessonList()){
            if(b.getId().equals(bean.getWorkType())){
                url = b.getLittleImageUrl();
            }
        }
        Glide.with(mContext).load(Constant.IMAGE_URL+url).fitCenter()
                .placeholder(R.drawable.white_bg)
                .crossFade().into(type);
        ImageView image1 = (ImageView) ViewHolderUtil.get(convertView,
                R.id.homework_item_image1);
        // Hidden on each bind; the loop below shows only as many views as there are images.
        image1.setVisibility(View.INVISIBLE);
        ImageView image2 = (ImageView) ViewHolderUtil.get(convertView,
                R.id.homework_item_image2);
        image2.setVisibility(View.INVISIBLE);
        ImageView image3 = (ImageView) ViewHolderUtil.get(convertView,
                R.id.homework_item_image3);
        image3.setVisibility(View.INVISIBLE);
        ImageView[] images = {image1, image2, image3};

        // With no teacher images the whole image area collapses.
        if (bean.getTeacherImageList().size() == 0) imageParent.setVisibility(View.GONE);
        else imageParent.setVisibility(View.VISIBLE);

        // i != 3 caps the views at three. Example: 5 images show the first three, and 2 images
        // leave the third hidden.
        for (int i = 0; i < bean.getTeacherImageList().size() && i != 3; i++) {
            images[i].setVisibility(View.VISIBLE);
            String teacherUrl = bean.getTeacherImageList().get(i);
            Glide.with(mContext).load(Constant.IMAGE_URL+teacherUrl).centerCrop()
                    .placeholder(R.drawable.defalt_image)
                    .crossFade()
                    .into(images[i]);
        }

        TextView info = (TextView) ViewHolderUtil.get(convertView,
                R.id.homework_item_title);
        // A status matching none of the four strings, including null, sets neither text nor
        // colour, so a recycled row keeps its earlier status.
        TextView status = (TextView) ViewHolderUtil.get(convertView,
                R.id.homework_item_status);
        // 状态：-1：未提交；0：完成未检查；1：审核通过；2：审核未通过
        if ("-1".equals(bean.getStatus())) {
            status.setText(ct.getResources().getString(R.string.weitijia));
            status.setTextColor(mContext.getColor(R.color.text_color_dark_red));
        } else if ("0".equals(bean.getStatus())) {
            status.setText(ct.getResources().getString(R.string.yitijiao));
            status.setTextColor(mContext.getColor(R.color.dark_yellow));
        } else if ("1".equals(bean.getStatus())) {
            status.setText(ct.getResources().getString(R.string.tongguo));
            status.setTextColor(mContext.getColor(R.color.blue_color));
        } else if ("2".equals(bean.getStatus())) {
            status.setText(ct.getResources().getString(R.string.weitongguo));
            status.setTextColor(mContext.getColor(R.color.text_color_dark_red));
        }
        info.setText(bean.getInfo());


        return convertView;
    }
}
