/*
 * Lists the card's two fly-mode time slots and turns them on or off by sending one schedule string
 * to FlyModeListPresenter. The presenter also holds the two current halves, enable1 and enable2,
 * which this screen reads. The string is two 19-character halves joined by "|": the first half
 * belongs to the entry with index 1, the second to the other entry. A single click listener serves
 * the back and add views, the master switch and, through the adapter, each row's switch. Tapping a
 * row or the add view opens FlyModeSettingActivity.
 */
package com.dalrifen.eschool.ui.activity.mine.devicesetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.FlyModeListAdapter;
import com.dalrifen.eschool.bean.FlyModeBean;
import com.dalrifen.eschool.presenter.mine.devicesetting.FlyModeListPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.T;
import com.dalrifen.eschool.util.UISwitchUtil;

public class FlyModeListActivity extends BaseActivity {

    private View back;

    private View addMode;

    private Switch modeOn;

    private ListView modeList;

    private FlyModeListAdapter mAdapter;

    /**
     * Opens the setting screen with no extras, so it starts with its own defaults: index 1 and
     * times formatted from 0.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UISwitchUtil.switcher(FlyModeListActivity.this, FlyModeSettingActivity.class);
        }
    };

    /**
     * Also handed to FlyModeListAdapter, so row switches with id fly_mode_item_sw reach this
     * method with their FlyModeBean as the view tag.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.fly_mode_list_back) {
                finish();
            } else if (v.getId() == R.id.fly_mode_list_add_mode) {
                //进入添加模式
                UISwitchUtil.switcher(FlyModeListActivity.this, FlyModeSettingActivity.class);
            } else if (v.getId() == R.id.fly_mode_list_on_sw) {
                // Checking the switch only shows the list and sends nothing. Unchecking hides it and
                // sends both halves as all zeros, which turns every entry off.
                CompoundButton cb = (CompoundButton) v;
                if (cb.isChecked()) {
                    modeList.setVisibility(View.VISIBLE);
                } else {//模式关闭
                    //将模式全部置0
                    modeList.setVisibility(View.GONE);
                    mPresenter.setFlyMode( "0000000000000000000|0000000000000000000");
                }
            } else if (v.getId() == R.id.fly_mode_item_sw) {
                // Only the touched entry's half changes, and the other half is copied from the
                // presenter. For index 1 checked, the value is flytime1, a bar, then enable2. For
                // index 1 unchecked, it is 19 zeros, a bar, then enable2. Any other index mirrors
                // this on the right half.
                CompoundButton cb = (CompoundButton) v;
                FlyModeBean bean = (FlyModeBean) v.getTag();
                if (cb.isChecked()) {
                    if (bean.index == 1) {
                        mPresenter.setFlyMode(mPresenter.flytime1+"|"+mPresenter.enable2);
                    } else {
                        mPresenter.setFlyMode(mPresenter.enable1+"|"+mPresenter.flytime2);
                    }
                } else {
                    if (bean.index == 1) {
                        mPresenter.setFlyMode("0000000000000000000|"+mPresenter.enable2);
                    } else {
                        mPresenter.setFlyMode(mPresenter.enable1+"|0000000000000000000");
                    }
                }
            }
        }
    };

    private FlyModeListPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fly_mode_list);
        // The presenter must exist before initView, which reads its list and its enable1 and
        // enable2 halves.
        mPresenter = new FlyModeListPresenter(this);
        initView();
    }

    private void initView() {
        back = findViewById(R.id.fly_mode_list_back);
        back.setOnClickListener(mOnClickListener);
        addMode = findViewById(R.id.fly_mode_list_add_mode);
        addMode.setOnClickListener(mOnClickListener);
        modeList = (ListView) findViewById(R.id.fly_mode_list);
        modeList.setOnItemClickListener(mOnItemClickListener);
        mAdapter = new FlyModeListAdapter(this,mPresenter.getmList(),mOnClickListener);
        modeList.setAdapter(mAdapter);

        modeOn = (Switch) findViewById(R.id.fly_mode_list_on_sw);
        modeOn.setOnClickListener(mOnClickListener);
        // The switch is set off and the list hidden only when both halves are all zeros; otherwise
        // the switch keeps the state the layout gives it.
        if(mPresenter.enable1.equals("0000000000000000000") && mPresenter.enable2.equals("0000000000000000000")){
            modeOn.setChecked(false);
            modeList.setVisibility(View.GONE);
        }

    }

    /**
     * Unlike a plain row tap, this passes the entry's start and end times, weekdays and index, so
     * the setting screen edits that entry's half.
     */
    public void onFlyModeClick(View v){
        FlyModeBean bean = (FlyModeBean) v.getTag();
        Intent intent = new Intent();
        intent.setClass(this,FlyModeSettingActivity.class);
        intent.putExtra(FlyModeSettingActivity.START_TIME_EXTRA,bean.getStartTime());
        intent.putExtra(FlyModeSettingActivity.END_TIME_EXTRA,bean.getEndTime());
        intent.putIntegerArrayListExtra(FlyModeSettingActivity.WEEK_LIST_EXTRA,bean.getWeekList());
        intent.putExtra(FlyModeSettingActivity.INDEX_EXTRA,bean.index);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
    }


    /**
     * Shows the success toast and closes this screen.
     */
    public void setSuccess(){
        T.showShort(getString(R.string.shezhichenggong));
        finish();
    }

    @Override
    protected void onDestroy() {
        L.d("list  onDestroy");
        super.onDestroy();
    }
}
