/*
 * Shows the details of one training item, read from the static mBean, which must be set before
 * this activity starts. initView fills the banner, name, course count, popularity, phone and
 * address from the bean. It also builds a three-page ViewPager kept in step with three radio
 * buttons: a button click moves the pager, and a page change checks the matching button. The guide
 * button opens the AMap route page toward the bean's coordinates. The phone button leads to a
 * confirm dialog, then a CALL_PHONE permission check, then a direct call, with
 * onRequestPermissionsResult finishing the call when permission is granted later.
 */
package com.dalrifen.eschool.ui.activity.mine.training;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;
import com.bumptech.glide.Glide;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.MyPagerAdapter;
import com.dalrifen.eschool.bean.TrainingBean;
import com.dalrifen.eschool.dialog.MakeSurelDialog;
import com.dalrifen.eschool.myview.TrainingIntroductionPagerView;
import com.dalrifen.eschool.myview.TrainingListPaperView;
import com.dalrifen.eschool.presenter.mine.training.TrainingInfoPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.T;

import java.util.ArrayList;
import java.util.List;

public class TrainingInfoActivity extends BaseActivity {

    /**
     * Static and shared by every instance; it must be non-null before onCreate, or initView throws
     * a NullPointerException. The click handlers read it again at click time, so replacing it
     * while this screen is open changes which item they act on.
     */
    public static TrainingBean mBean = null;
    private TrainingInfoPresenter mPresenter;
    //UI
    private ImageView topImg;
    private View back;
    private TextView title;
    private View startGuide;
    private View makePhone;
    private TextView lessonCount;
    private TextView hotValue;
    private TextView phoneNum;
    private TextView position;
    /**
     * Index i is both the button and the ViewPager page: 0 recommended lessons, 1 lesson list, 2
     * introduction.
     */
    private RadioButton[] rb = new RadioButton[3];
    private ViewPager mViewPager;

    private MakeSurelDialog mMakePhoneCallDialog;
    /**
     * One listener serves the screen's views and also the dialog's yes and cancel buttons, because
     * it is passed to MakeSurelDialog below.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.training_info_back) {
                finish();
            } else if (v.getId() == R.id.training_info_guide) {
                //开始导航
                Poi end = new Poi("", new LatLng(mBean.latitude, mBean.longitude), "");
                // The first two AmapNaviParams arguments are null, and only the end Poi carries
                // data: the bean's latitude and longitude, in that order, with empty name and id.
                AmapNaviPage.getInstance().showRouteActivity(getApplicationContext(),
                        new AmapNaviParams(null, null, end, AmapNaviType.DRIVER, AmapPageType.NAVI),
                        mINaviInfoCallback);
            } else if (v.getId() == R.id.training_info_make_phone) {
                //打电话
                if (TextUtils.isEmpty(mBean.telephone)) {
                    // A null or empty telephone shows a toast and opens no dialog.
                    T.showShort(getString(R.string.wudianhuaxinxi));
                } else {
                    // A new dialog is made on each click, and the field keeps only the latest one,
                    // which the yes and cancel branches then dismiss.
                    mMakePhoneCallDialog = new MakeSurelDialog(TrainingInfoActivity.this, getString(R.string.shifouboda) + ":" + mBean.telephone, mOnClickListener);
                    mMakePhoneCallDialog.show();
                }
            } else if (v.getId() == R.id.training_info_recommend_lesson) {
                // setCurrentItem fires onPageSelected, which checks the same radio button.
                mViewPager.setCurrentItem(0);
            } else if (v.getId() == R.id.training_info_lesson_list) {
                mViewPager.setCurrentItem(1);
            } else if (v.getId() == R.id.training_info_introduction) {
                //培训机构介绍
                mViewPager.setCurrentItem(2);
            } else if (v.getId() == R.id.make_sure_dialog_yes) {//拨打电话
                // The permission check may start the call or leave the screen for settings; either
                // way the dialog is closed next.
                checkPhonePermmision();
                mMakePhoneCallDialog.dissmiss();
            } else if (v.getId() == R.id.make_sure_dialog_cancel) {//关闭拨打电话弹窗
                mMakePhoneCallDialog.dissmiss();
            }
        }
    };
    /**
     * 拨打电话请求权限码
     */
    private final int MAKE_PHONE_CALL_REQUEST_CODE = 1;
    /**
     * viewpager页卡切换事件
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // arg0 ranges over 0..2 because there are three pages. setChecked does not call the
            // OnClickListener, so this cannot loop back into setCurrentItem.
            rb[arg0].setChecked(true);
        }
    };
    /**
     * 高德导航回调接口
     */
    private INaviInfoCallback mINaviInfoCallback = new INaviInfoCallback() {
        @Override
        public void onInitNaviFailure() {

        }

        @Override
        public void onGetNavigationText(String s) {

        }

        @Override
        public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

        }

        @Override
        public void onArriveDestination(boolean b) {

        }

        @Override
        public void onStartNavi(int i) {

        }

        @Override
        public void onCalculateRouteSuccess(int[] ints) {

        }

        @Override
        public void onCalculateRouteFailure(int i) {

        }

        @Override
        public void onStopSpeaking() {

        }

        @Override
        public void onReCalculateRoute(int i) {

        }

        @Override
        public void onExitPage(int i) {

        }

        @Override
        public void onStrategyChanged(int i) {

        }

        @Override
        public View getCustomNaviBottomView() {
            // Returning null from both view getters supplies no custom views to the navigation
            // page.
            return null;
        }

        @Override
        public View getCustomNaviView() {
            return null;
        }

        @Override
        public void onArrivedWayPoint(int i) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_info);

        mPresenter = new TrainingInfoPresenter(this);

        initView();
    }

    private void initView() {
        topImg = (ImageView) findViewById(R.id.training_info_top_img);
        // The full image URL is Constant.IMAGE_URL followed by the bean's bannerImgUrl; centerCrop
        // fills the view, and crossFade fades the image in.
        Glide.with(this).load(Constant.IMAGE_URL + mBean.bannerImgUrl).centerCrop().crossFade().into(topImg);

        back = findViewById(R.id.training_info_back);
        back.setOnClickListener(mOnClickListener);

        title = (TextView) findViewById(R.id.training_info_title);
        title.setText(mBean.name);

        startGuide = findViewById(R.id.training_info_guide);
        startGuide.setOnClickListener(mOnClickListener);

        makePhone = findViewById(R.id.training_info_make_phone);
        makePhone.setOnClickListener(mOnClickListener);

        lessonCount = (TextView) findViewById(R.id.training_info_lesson_count);
        lessonCount.setText(mBean.totalCourseNum);

        hotValue = (TextView) findViewById(R.id.training_info_hot_value);
        hotValue.setText(mBean.popularity);

        phoneNum = (TextView) findViewById(R.id.training_info_telephone_num);
        phoneNum.setText(mBean.telephone);

        position = (TextView) findViewById(R.id.training_info_position);
        position.setText(mBean.address);

        // The order of these assignments must match the page order added to itemViewList below.
        rb[0] = (RadioButton) findViewById(R.id.training_info_recommend_lesson);
        rb[0].setOnClickListener(mOnClickListener);
        rb[1] = (RadioButton) findViewById(R.id.training_info_lesson_list);
        rb[1].setOnClickListener(mOnClickListener);
        rb[2] = (RadioButton) findViewById(R.id.training_info_introduction);
        rb[2].setOnClickListener(mOnClickListener);

        mViewPager = (ViewPager) findViewById(R.id.training_info_vp);
        // Attached before the adapter is set, so page changes are reported from the first swipe
        // on.
        mViewPager.addOnPageChangeListener(mPageChangeListener);

        List<View> itemViewList = new ArrayList<View>();
        // Both list pages get the same bean id and differ only in the 0 or 1 argument.
        itemViewList.add(new TrainingListPaperView(this, 0, mBean.id));
        itemViewList.add(new TrainingListPaperView(this, 1, mBean.id));
        itemViewList.add(new TrainingIntroductionPagerView(this, mBean.introduction));

        // The adapter shows the views in list order, so index 2 is the introduction page that
        // setCurrentItem(2) targets.
        MyPagerAdapter mAdapter = new MyPagerAdapter(itemViewList);
        mViewPager.setAdapter(mAdapter);
        mViewPager.requestLayout();



    }

    /**
     * 提交拨打电话权限
     */
    private void checkPhonePermmision() {
        // There are three outcomes. If permission is already granted, the call starts now. If the
        // system says to show a rationale, a toast appears and the app settings page opens, with
        // no call. Otherwise the system prompt opens, and its answer arrives in
        // onRequestPermissionsResult with request code 1.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CALL_PHONE)) {
                T.showShort(getString(R.string.qingshouquan));
                //跳转到设置页面，进行权限设置。
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package: URI naming this app makes the settings screen open this app's details
                // page.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        MAKE_PHONE_CALL_REQUEST_CODE);
            }
        } else {
            // The number comes from mBean.telephone, the same value shown in the dialog text.
            makePhoneCall(mBean.telephone);
        }
    }

    /**
     * 拨打电话
     */
    private void makePhoneCall(String callNo) {
        // ACTION_CALL starts the call directly rather than opening the dialer, which is why
        // CALL_PHONE is checked first.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        // trim drops only leading and trailing spaces, so " 123 " becomes tel:123.
        Uri data = Uri.parse("tel:" + callNo.trim());
        intent.setData(data);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 1 is handled; results for any other code are ignored.
        switch (requestCode) {
            case MAKE_PHONE_CALL_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The number is read from mBean again when the answer arrives.
                    makePhoneCall(mBean.telephone);
                } else {
                    T.showShort(getString(R.string.shouquanshibai));
                }

            }
        }
    }

}
