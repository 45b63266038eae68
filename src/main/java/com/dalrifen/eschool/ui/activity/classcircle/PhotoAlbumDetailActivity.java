/*
 * Shows one photo album taken from the static mPhotoAlbumBean: its formatted time, its first
 * picture as a cropped header image, and all its pictures in a grid. Tapping a grid cell opens
 * ShowImageActivity with the tapped position and the whole picture list, and the grid's column
 * count depends on how many pictures there are.
 */
package com.dalrifen.eschool.ui.activity.classcircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.PhotoAlbumListAdapter;
import com.dalrifen.eschool.bean.PhotoAlbumBean;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.ui.activity.homework.ShowImageActivity;
import com.dalrifen.eschool.util.Constant;

import java.util.ArrayList;

public class PhotoAlbumDetailActivity extends BaseActivity {

    private View back;
    private TextView time;
    private ImageView topImage;
    private GridView imageList;
    private PhotoAlbumListAdapter mAdapter;
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.photo_detail_back) {
                finish();
            }
        }
    };
    /**
     * Must be set before this activity starts; when it is not, as after the process was killed,
     * the activity closes.
     */
    public static PhotoAlbumBean mPhotoAlbumBean;
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Sends both the grid position and the album's full picture list, so the viewer can
            // start at the tapped picture and move through the rest.
            Intent tempIntent = new Intent();
            tempIntent.setClass(PhotoAlbumDetailActivity.this, ShowImageActivity.class);
            tempIntent.putExtra("CURRENT_POSITION_TAG", position);
            tempIntent.putStringArrayListExtra("IMAGE_LIST_TAG", (ArrayList<String>) mPhotoAlbumBean.getPicList());
            startActivity(tempIntent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView, so initView never runs without an album.
        if (mPhotoAlbumBean == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_photo_album_detail);
        initView();
    }

    private void initView() {
        time = (TextView) findViewById(R.id.photo_detail_time);
        // Pattern gives year.month.day, two spaces, then a 24-hour hours:minutes time.
        time.setText(mPhotoAlbumBean.getTime("yyyy.MM.dd  HH:mm"));
        back = findViewById(R.id.photo_detail_back);
        back.setOnClickListener(mOnClickListener);
        topImage = (ImageView) findViewById(R.id.photo_detail_top_image);
        // With no pictures the header keeps what the layout shows; otherwise the first picture
        // loads from Constant.IMAGE_URL plus its path, with a placeholder while it loads.
        if (mPhotoAlbumBean.getPicList().size() > 0) {
            Glide.with(this)
                    .load(Constant.IMAGE_URL + mPhotoAlbumBean.getPicList().get(0))
                    .centerCrop()
                    .placeholder(R.drawable.defalt_image)
                    .crossFade()
                    .into(topImage);
        }
        imageList = (GridView) findViewById(R.id.photo_detail_list);
        imageList.setOnItemClickListener(mOnItemClickListener);
        mAdapter = new PhotoAlbumListAdapter(this, mPhotoAlbumBean.getPicList());
        imageList.setAdapter(mAdapter);
        // One picture gives one column and three pictures give two; from five pictures up the
        // layout's own column count is kept.
        if (mPhotoAlbumBean.getPicList().size() < 2) {
            imageList.setNumColumns(1);
        } else if (mPhotoAlbumBean.getPicList().size() < 5) {
            imageList.setNumColumns(2);
        }
    }
}
