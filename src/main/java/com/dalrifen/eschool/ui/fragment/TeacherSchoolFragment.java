/*
 * Builds the school tab: the school name as title, an auto-scrolling banner with an indicator, and
 * a grid of entry points. onCreate asks the server for the banner list (OPT 310), and the response
 * callback appends each picUrl to bannerImagelist and rebuilds the banner adapter. Taps on the
 * grid go through one listener; the position entry is hidden for teachers and requires a bound
 * card and fine-location permission. Before the first draw, every fixed child height is shrunk by
 * the ratio of MainActivity.mViewPager's height to a 1235 pt reference, so the page fits the
 * pager.
 */
package com.dalrifen.eschool.ui.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.dalrifen.eschool.MyApplication;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.ViewPagerImageAdapter;
import com.dalrifen.eschool.dialog.BuyCardDialog;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.MainActivity;
import com.dalrifen.eschool.ui.activity.school.BuyCardActivity;
import com.dalrifen.eschool.ui.activity.school.ClassTableActivity;
import com.dalrifen.eschool.ui.activity.school.ExpressPositionActivity;
import com.dalrifen.eschool.ui.activity.school.FoodMenuActivity;
import com.dalrifen.eschool.ui.activity.school.InfoListActivity;
import com.dalrifen.eschool.ui.activity.school.RemoteLocationActivity;
import com.dalrifen.eschool.ui.activity.school.TeacherPowerListActivity;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.NetWorkUtils;
import com.dalrifen.eschool.util.T;
import com.dalrifen.eschool.util.UISwitchUtil;
import com.dalrifen.eschool.widget.loopindicator.AutoLoopViewPager;
import com.dalrifen.eschool.widget.loopindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherSchoolFragment extends Fragment {
    private View view;
    private TextView title;
    private View titleParent;
    private View shadowParent;
    private View positionView;
    private View showView;
    private View noticeView;
    private View teacherPowerView;
    private View classTableView;
    private View parentClassView;
    private View foodMenuView;
    private View TitleViewParent;
    private AutoLoopViewPager autoLoop;
    private CirclePageIndicator indy;
    /**
     * Ratio of pager height to the reference height. It stays 0 until autoScale runs, and the
     * pre-draw listener calls autoScale only while it is 0.
     */
    private float scaling;
    /**
     * The same list is given to every adapter built by initTitleViewData; the response callback
     * appends to it.
     */
    private List<String> bannerImagelist = new ArrayList<>();
    private ViewPagerImageAdapter imageAdapter;
    private BuyCardDialog mBuyCardDialog;
    /**
     * Request code for the fine-location permission request; because the request is made on the
     * activity, the result is delivered to the hosting activity with this code.
     */
    public final static int GO_TO_POSITION = 4;

    private View.OnClickListener mOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {

            if(v.getId() == R.id.school_position){

                // Same card check as in the mine tab: no IMEI leads to the purchase flow or its
                // dialog, depending on whether isBuyCard is "1".
                if(TextUtils.isEmpty(UserModel.getInstance().getSchoolCardBean().imeiNo)){
                    if("1".equals(UserModel.getInstance().isBuyCard)){
                        UISwitchUtil.switcher(getActivity(), ExpressPositionActivity.class);
                    }else{
                        mBuyCardDialog.show();
                    }
                }else{
                    // Even with a card bound, the location screen opens only if permission is
                    // already granted; otherwise this tap only issues the request.
                    if(checkPositionPermission()){
                        UISwitchUtil.switcher(getActivity(),RemoteLocationActivity.class);
                    }
                }


            }else if(v.getId() == R.id.school_show){
                // InfoListActivity serves three entries, told apart by the "type" extra: 2 here, 3
                // for notify and 1 for parent class.
                Map<String,Object> map = new HashMap<>();
                map.put("type",2);
                UISwitchUtil.switcher(getActivity(),map,InfoListActivity.class);

            }else if(v.getId() == R.id.school_notify){
                Map<String,Object> mapNotice = new HashMap<>();
                mapNotice.put("type",3);
                UISwitchUtil.switcher(getActivity(),mapNotice,InfoListActivity.class);


            }else if(v.getId() == R.id.school_teacher_power){

                UISwitchUtil.switcher(getActivity(),TeacherPowerListActivity.class);

            }else if(v.getId() == R.id.school_class_table){

                // Only a teacher's classes are listed; a parent's timetable is the child's class.
                if(MyApplication.isTeacher() && UserModel.getInstance().getClasses().size() == 0){
                    T.showShort(getString(R.string.wubanjjixinxi));
                    return;
                }
                UISwitchUtil.switcher(getActivity(),ClassTableActivity.class);

            }else if(v.getId() == R.id.school_parent_class){

                Map<String,Object> mapPC = new HashMap<>();
                mapPC.put("type",1);
                UISwitchUtil.switcher(getActivity(),mapPC,InfoListActivity.class);

            }else if(v.getId() == R.id.school_food_menu){

                UISwitchUtil.switcher(getActivity(),FoodMenuActivity.class);

            }else if(v.getId() == R.id.buy_card_dialog_yes){

                UISwitchUtil.switcher(getActivity(),BuyCardActivity.class);
                mBuyCardDialog.dissmiss();

            }else if(v.getId() == R.id.buy_card_dialog_no){

                mBuyCardDialog.dissmiss();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent once per fragment instance from onCreate, not on each onCreateView, so a reused
        // view does not trigger a second request.
        requstData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cached view is reused across onCreateView calls: it is detached from any previous
        // parent, and initView runs only on first inflation.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.school_fragment_content, container, false);
            initView(view);
        }
        // A listener is added on every onCreateView and removes itself on its first call. It
        // returns true so drawing proceeds, and it calls autoScale only while scaling is still 0.
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnPreDrawListener(attachListener);
        return view;
    }

    private void initView(View view) {
        mBuyCardDialog = new BuyCardDialog(getActivity(),getActivity().getString(R.string.yuanchengdingwei),mOnClickListener);

        title = (TextView) view.findViewById(R.id.school_title);
        // The school name is read only once, when the view is first built.
        title.setText(UserModel.getInstance().getSchoolName());
        titleParent = view.findViewById(R.id.school_title_parent);
        shadowParent = view.findViewById(R.id.school_shadow_parent);
        TitleViewParent = view.findViewById(R.id.school_autoLoop_parent);
        autoLoop = (AutoLoopViewPager) view.findViewById(R.id.school_autoLoop);
        indy = (CirclePageIndicator) view.findViewById(R.id.school_indy);

        // The first build runs on the still-empty banner list with no web URLs.
        initTitleViewData(null);


        positionView = view.findViewById(R.id.school_position);
        if(MyApplication.isTeacher()){
            // INVISIBLE rather than GONE keeps the entry's slot in the grid, so the other entries
            // do not shift for teachers.
            positionView.setVisibility(View.INVISIBLE);
        }
        positionView.setOnClickListener(mOnClickListener);
        showView = view.findViewById(R.id.school_show);
        showView.setOnClickListener(mOnClickListener);
        noticeView = view.findViewById(R.id.school_notify);
        noticeView.setOnClickListener(mOnClickListener);
        teacherPowerView = view.findViewById(R.id.school_teacher_power);
        teacherPowerView.setOnClickListener(mOnClickListener);
        classTableView = view.findViewById(R.id.school_class_table);
        classTableView.setOnClickListener(mOnClickListener);
        parentClassView = view.findViewById(R.id.school_parent_class);
        parentClassView.setOnClickListener(mOnClickListener);
        foodMenuView = view.findViewById(R.id.school_food_menu);
        foodMenuView.setOnClickListener(mOnClickListener);
    }

    private void initTitleViewData(List<String> urlList){
        // Each call replaces the adapter with a new one over bannerImagelist and restarts
        // auto-scroll, so newly appended URLs appear.
        imageAdapter = new ViewPagerImageAdapter(getActivity(),bannerImagelist);
        imageAdapter.setWebUrl(urlList);
        autoLoop.setAdapter(imageAdapter);
        //该属性开启ViewPager的缓存功能
        autoLoop.setBoundaryCaching(true);
        autoLoop.setAutoScrollDurationFactor(10.0);
        autoLoop.setInterval(5000L);
        autoLoop.startAutoScroll();

        indy.setCentered(true);
        // The indicator is bound after the pager has its adapter.
        indy.setViewPager(autoLoop);
    }

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack(){

        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            // Only responses that pass ContentCheckUtil are read; a missing resultData or picUrl
            // key throws JSONException out of response.
            if(ContentCheckUtil.isNetWorkSuccess(obj)){
                JSONArray bannerJA = obj.getJSONArray("resultData");
                for(int i = 0; i < bannerJA.length(); i++){
                    JSONObject bannerJB = bannerJA.getJSONObject(i);
                    bannerImagelist.add(bannerJB.getString("picUrl"));
                    initTitleViewData(null);
                }
            }
        }
    };

    private void requstData(){
        // Banner query: OPT "310", type "0" and the user's school id, sent through the no-dialog
        // GET with a null third argument.
        Map<String,String> map = new HashMap<>();
        map.put("OPT","310");
        map.put("type","0");
        map.put("schoolId",UserModel.getInstance().getSchoolId());
        NetWorkUtils.volleyHttpGetWithOutDialog(map,mResponseCallBack,null);
    }

    private ViewTreeObserver.OnPreDrawListener attachListener = new ViewTreeObserver.OnPreDrawListener() {

        @Override
        public boolean onPreDraw() {
            // Removed before anything else, so each registered listener acts on only one pre-draw
            // pass.
            view.getViewTreeObserver().removeOnPreDrawListener(this);

            if(scaling==0){
                autoScale();
            }

            return true;
        }
    };

    private void autoScale(){
        // The reference height is 1235 pt in pixels (pt is 1/72 inch of xdpi): at xdpi 320 that is
        // (int)(1235 / 72 * 320) = 5488. A pager 1600 px tall then gives scaling ≈ 0.29.
        int mheight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 1235, getActivity().getResources().getDisplayMetrics());
        int height = MainActivity.mViewPager.getHeight();
        scaling = (float)height/(float)mheight;
        // Heights are only shrunk: a ratio above 1 leaves the layout as inflated.
        if(!(scaling>1)){
            autoRefreshAllView(view);
            // The params were changed in place without setLayoutParams, so a new layout pass has
            // to be requested explicitly.
            view.requestLayout();
        }
    }

    /**
     * Recursively multiplies the fixed layout height of every descendant by scaling, truncating to
     * int; e.g. 200 px at 0.8 becomes 160 px. The root's own params and match-parent or
     * wrap-content heights are left untouched.
     */
    private void autoRefreshAllView(View view){
        if(view!=this.view){
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = params.height > 0 ? (int)(params.height*scaling) : params.height;
        }

        if(view instanceof ViewGroup){
            ViewGroup viewGroup = (ViewGroup)view;
            // Depth-first walk over the children, so nested groups are scaled as well.
            for (int i=0; i<viewGroup.getChildCount();i++){
                View tmpView = viewGroup.getChildAt(i);
                autoRefreshAllView(tmpView);
            }
        }
    }

    private boolean checkPositionPermission(){
        // Returns true only when the permission is already held; when a request is issued it
        // returns false, and the user's answer arrives later through the activity.
        boolean granted = false;
        if (ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    GO_TO_POSITION);

        } else {
            granted = true;
        }
        return granted;
    }
}
