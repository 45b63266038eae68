/*
 * Fills parent-class training lesson rows with the teacher name, title, type, hour count and
 * teacher head image, and opens TrainingLessonInfoActivity on tap. The tap writes the row's bean
 * into the static TrainingLessonInfoActivity.mBean. It also puts the lesson id in the map given to
 * UISwitchUtil.switcher. This means the bean reaches that screen through shared static state,
 * while only the id travels in the map.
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
import com.dalrifen.eschool.bean.TrainingLessonBean;
import com.dalrifen.eschool.ui.activity.mine.training.TrainingLessonInfoActivity;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.UISwitchUtil;
import com.dalrifen.eschool.util.ViewHolderUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * TrainingLessonBean 培训家长课堂adapter
 */
public class TrainingLessonListAdapter
        extends BaseAdapter<TrainingLessonBean> {

    /**
     * This is the same context as the inherited ct, used by Glide and by the screen switch.
     */
    private Context mContext;

    public TrainingLessonListAdapter(Context ct,
            List<TrainingLessonBean> list) {
        super(ct, list);
        mContext = ct;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TrainingLessonBean tlb = list.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.training_lesson_list_item,
                    null);
        }
        TextView teacherName = ViewHolderUtil.get(convertView,
                R.id.training_lesson_item_teacher_name);
        teacherName.setText(tlb.teacherName);
        TextView title = ViewHolderUtil.get(convertView,
                R.id.training_lesson_item_title);
        title.setText(tlb.name);
        TextView type = ViewHolderUtil.get(convertView,
                R.id.training_lesson_item_type);
        type.setText(tlb.typeName);
        TextView count = ViewHolderUtil.get(convertView,
                R.id.training_lesson_item_count);
        // The hours sit between the gong and jiekeshi strings, so 12 gives the gong text, then 12,
        // then the jiekeshi text.
        count.setText(ct.getString(R.string.gong) + tlb.hours
                + ct.getString(R.string.jiekeshi));
        ImageView head = ViewHolderUtil.get(convertView,
                R.id.training_lesson_item_teacher_head);
        // default_head_icon shows as the placeholder while the head image loads.
        Glide.with(mContext).load(Constant.IMAGE_URL + tlb.headerImgUrl).centerCrop().
                placeholder(R.drawable.default_head_icon).crossFade().
                into(head);
        
        // The listener is set on every bind, so it captures the bean now at this position.
        convertView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The static field is written before switcher is called, so it already holds this
                // row's bean when the switch begins. A later tap on another row replaces it.
                TrainingLessonInfoActivity.mBean = tlb;
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("COURSE_ID_EXTRA", tlb.id);
                UISwitchUtil.switcher(mContext, map, TrainingLessonInfoActivity.class);
            }
        });
        return convertView;
    }
}
