/*
 * Shows a class notice from the static mClassNoticeBean: the creator with a role suffix, the
 * formatted time, the indented title and body, the creator's avatar, and a list of attached
 * images. The image list gets its adapter first and is then sized by
 * ScreenUtils.setListViewHeightBasedOnChildren. Tapping an image opens ShowImageActivity with the
 * whole image list and the tapped position.
 */
package com.dalrifen.eschool.ui.activity.classcircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.ImageListAdapter;
import com.dalrifen.eschool.bean.ClassNoticeBean;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.ui.activity.homework.ShowImageActivity;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.ScreenUtils;

import java.util.ArrayList;

public class NoticeDetailActivity extends BaseActivity {

  /**
   * Static, so initView displays whatever notice was stored there before the activity started.
   */
  public static ClassNoticeBean mClassNoticeBean = new ClassNoticeBean();


  private View back;
  private TextView name;
  private TextView time;
  private TextView title;
  private TextView content;
  private ImageView headImage;
  private ImageListAdapter mAdapter;
  private ListView mList;
  private View.OnClickListener mOnClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      if (v.getId() == R.id.notice_detail_back) {
        finish();
      }
    }
  };


  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notice_detail);


    initView();
  }

  private void initView() {
    back = findViewById(R.id.notice_detail_back);
    back.setOnClickListener(mOnClickListener);
    name = (TextView) findViewById(R.id.notice_detail_name);
    name.setText(mClassNoticeBean.getCreator() + "/" + getString(R.string.banzhuren));
    time = (TextView) findViewById(R.id.notice_detail_time);
    // The date and the time are separated by three spaces.
    time.setText(mClassNoticeBean.getTime("yyyy.MM.dd   HH:mm"));
    title = (TextView) findViewById(R.id.notice_detail_info_title);
    // Four leading spaces indent the first line of the title; the body below gets the same indent.
    title.setText("    " + mClassNoticeBean.getTitle());
    content = (TextView) findViewById(R.id.notice_detail_content);
    content.setText("    " + mClassNoticeBean.getInfo());
    headImage = (ImageView) findViewById(R.id.notice_detail_head_image);

    String headurl = mClassNoticeBean.getCreatorHeadImage();
    Glide.with(this)
        .load(Constant.IMAGE_URL + headurl)
        .centerCrop()
        .placeholder(R.drawable.defalt_image)
        .crossFade()
        .into(headImage);

    mList = (ListView) findViewById(R.id.notice_detail_list);
    mAdapter = new ImageListAdapter(this, mClassNoticeBean.getImgList());
    mList.setAdapter(mAdapter);
    // Called after setAdapter so the adapter's items are available when the height is set.
    ScreenUtils.setListViewHeightBasedOnChildren(mList);
    mList.setOnItemClickListener(mOnItemClickListener);
  }

  private AdapterView.OnItemClickListener mOnItemClickListener =
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          Intent intent = new Intent();
          intent.setClass(NoticeDetailActivity.this, ShowImageActivity.class);
          // position is the tapped row's index, sent along with the same list the adapter was
          // built from.
          intent.putExtra("CURRENT_POSITION_TAG", position);
          // The cast needs getImgList to return an ArrayList at runtime; any other List type would
          // throw ClassCastException here.
          intent.putStringArrayListExtra("IMAGE_LIST_TAG",
              (ArrayList<String>) mClassNoticeBean.getImgList());
          startActivity(intent);
        }
      };
}
