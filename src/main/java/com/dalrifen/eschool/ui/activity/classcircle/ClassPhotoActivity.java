/*
 * Lists class photo albums in a pull-to-refresh list backed by the presenter's list. Teachers
 * choose a class and load its albums; other users load theirs without a class id. onResume,
 * pull-down and a class change request with true, pull-up requests with false, and refreshData
 * redraws the list and ends the refresh indicator. Tapping an album passes its bean to
 * PhotoAlbumDetailActivity through a static field, and the add-photo button appears only for
 * classes in the user's own class ids.
 */
package com.dalrifen.eschool.ui.activity.classcircle;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrifen.eschool.MyApplication;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.ClassPhotoListAdapter;
import com.dalrifen.eschool.bean.ClassBean;
import com.dalrifen.eschool.bean.PhotoAlbumBean;
import com.dalrifen.eschool.dialog.AddClassDialog;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.presenter.classcircle.ClassPhotoPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.UISwitchUtil;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshBase;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshListView;

public class ClassPhotoActivity extends BaseActivity {
    private View back;
    private ClassPhotoPresenter mPresenter;
    private PullToRefreshListView photoList;
    private ClassPhotoListAdapter mAdapter;
    private View addPhoto;
    private TextView classSelectTV;
    private AddClassDialog mClassSelectDialog;
    /**
     * Starts as an empty bean rather than null, so requsetDataInfo and refreshAddIcon can call
     * getId() even when no class was picked; teachers with classes get the first one.
     */
    private ClassBean selectedClass = new ClassBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_photo);
        mPresenter = new ClassPhotoPresenter(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the start each time the screen returns, for example after AddPhotoActivity.
        requsetDataInfo(true);
    }

    private void initView() {
        // The dialog lists names from UserModel, and classSelectListener maps the tapped position
        // back to getClasses(), so both must share one order.
        mClassSelectDialog = new AddClassDialog(this, getString(R.string.xuanzebanji),
                2, UserModel.getInstance().getClassNameList(), classSelectListener, null);
        back = findViewById(R.id.class_photo_back);
        back.setOnClickListener(mOnClickListener);
        addPhoto = findViewById(R.id.class_photo_add_photo);
        addPhoto.setOnClickListener(mOnClickListener);
        classSelectTV = (TextView) findViewById(R.id.class_photo_class_select);
        classSelectTV.setOnClickListener(mOnClickListener);
        // For non-teachers the selector keeps its layout visibility and refreshAddIcon is not
        // called here.
        if (MyApplication.isTeacher()){
            classSelectTV.setVisibility(View.VISIBLE);
            if (UserModel.getInstance().getClasses().size()>0){
                selectedClass = UserModel.getInstance().getClasses().get(0);
                classSelectTV.setText(selectedClass.getName());
                refreshAddIcon();
            }
        }
        photoList = (PullToRefreshListView) findViewById(R.id.class_photo_list);
        photoList.setOnRefreshListener(pullListener);
        // Shares the presenter's list, so refreshData only has to notify it.
        mAdapter = new ClassPhotoListAdapter(ClassPhotoActivity.this, mPresenter.getmList());
        photoList.setAdapter(mAdapter);
        photoList.setOnItemClickListener(mOnItemClickListener);
    }

    private void requsetDataInfo(boolean isNew) {
        if (MyApplication.isTeacher()){
            // Teachers send the selected class id, which is the empty bean's id when they have no
            // classes.
            mPresenter.teacherRequestPhotoInfo(isNew, selectedClass.getId());
        }else {
            mPresenter.studentRequestPhotoInfo(isNew);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.class_photo_back){
                finish();
            }else if (v.getId() == R.id.class_photo_add_photo){
                UISwitchUtil.switcher(ClassPhotoActivity.this,AddPhotoActivity.class);
            }else if (v.getId() == R.id.class_photo_class_select){
                mClassSelectDialog.show();
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            requsetDataInfo(true);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            requsetDataInfo(false);
        }
    };

    private AdapterView.OnItemClickListener classSelectListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedClass = UserModel.getInstance().getClasses().get(position);
            classSelectTV.setText(selectedClass.getName());
            mClassSelectDialog.dissmiss();
            // Reloads with isNew true for the newly chosen class.
            requsetDataInfo(true);
            // Rechecks whether photos can be added for the newly chosen class.
            refreshAddIcon();
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position is offset by the pull-to-refresh header
            PhotoAlbumBean bean = mAdapter.getItem(position-1);
            // PhotoAlbumDetailActivity reads this static field, so it is set before the switch.
            PhotoAlbumDetailActivity.mPhotoAlbumBean = bean;
            UISwitchUtil.switcher(ClassPhotoActivity.this,PhotoAlbumDetailActivity.class);
        }
    };

    public void refreshData() {
        mAdapter.notifyDataSetChanged();
        // Stops the indicator shown during a pull-down or pull-up.
        photoList.onRefreshComplete();
    }

    private void refreshAddIcon() {
        // The add button is shown only when the user's own class ids contain the selected class's
        // id, and hidden otherwise.
        if (UserModel.getInstance().getClassId().contains(selectedClass.getId())){
            addPhoto.setVisibility(View.VISIBLE);
        }else {
            addPhoto.setVisibility(View.GONE);
        }
    }
}
