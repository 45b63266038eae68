/*
 * Shows shipping progress for the purchased card. onCreate asks the presenter for the purchase
 * info. The public initData and refreshNoInfo are the two ways a result reaches the screen:
 * initData with a tracking number, refreshNoInfo with a pending-shipment notice. initData serves
 * tracking data from a three-hour cache in PreferenceManager, or fetches it through
 * MyUtil.getKuaidiInfo, whose reply comes back in mHandler. Both paths end in getRealData, which
 * parses the shared data string into the number, the company and the event list.
 */
package com.dalrifen.eschool.ui.activity.school;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.ExpressListAdapter;
import com.dalrifen.eschool.bean.ExpressBean;
import com.dalrifen.eschool.presenter.ExpressPositionPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.FastJsonUtils;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.MyUtil;
import com.dalrifen.eschool.util.PreferenceManager;
import com.dalrifen.eschool.util.T;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看快递信息,如果没有快递信息显示未发货
 */

public class ExpressPositionActivity extends BaseActivity{

    private ExpressPositionPresenter mPresenter;

    /**
     * Key prefixes for the cached response and its save time, with the tracking number appended to
     * each; EXPRESS_TAG is also the bundle key the fetched reply arrives under.
     */
    public static final String EXPRESS_TAG = "EXPRESS_TAG";
    public static final String EXPRESS_TIME_TAG = "EXPRESS_TIME_TAG";

    private View back;
    private TextView expressNum;
    private TextView expressCompany;
    private RecyclerView mList;

    private ExpressListAdapter mAdapter;
    private List<ExpressBean> list = new ArrayList<>();

    /**
     * Raw JSON of the last reply or cache hit, shared by initData, mHandler and getRealData.
     */
    private String data;
    /**
     * Set before any fetch so the handler stores the reply under this number's keys.
     */
    private String mExpressNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new ExpressPositionPresenter(this);
        setContentView(R.layout.activity_express_position);
        initView();
        //从后台请求快递编号,如果没有,则显示未发货
        mPresenter.requestBuyCardInfo();
    }



    private void initView() {
        back = findViewById(R.id.express_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        expressNum = (TextView) findViewById(R.id.express_no);
        expressCompany = (TextView) findViewById(R.id.express_company);

        mList = (RecyclerView) findViewById(R.id.express_list);
        mList.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ExpressListAdapter(list,this);
        mAdapter.setHasFooter(false);
        mList.setAdapter(mAdapter);

    }

    /**
     * 初始化快递信息,缓存超过3小时或没有缓存时重新请求
     * The cache is kept per tracking number, so another order does not show this one's data.
     *
     * @param expressNo 快递单号
     */
    public void initData(String expressNo) {
        mExpressNo = expressNo;
        PreferenceManager pm = PreferenceManager.getInstance();
        // A missing timestamp defaults to 0, so the current time minus 0 is far above the limit
        // and the first visit always fetches. The limit is 1000*60*60*3 = 10,800,000 ms, so a save
        // made 2 hours ago (7,200,000 ms) is served from the cache.
        long lastTime = pm.getSaveLongData(EXPRESS_TIME_TAG + expressNo, 0);
        if ((System.currentTimeMillis() - lastTime) > 1000 * 60 * 60 * 3) {
            //超过3小时则重新请求
            MyUtil.getKuaidiInfo(expressNo, mHandler);
        } else {
            data = pm.getSaveStringData(EXPRESS_TAG + expressNo, null);
            // A fresh timestamp with no stored string still falls back to fetching.
            if (data == null) {
                MyUtil.getKuaidiInfo(expressNo, mHandler);
            } else {
                getRealData();
            }
        }
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A message without the key gives null and is ignored, which leaves the screen as it
            // is.
            data = msg.getData().getString(EXPRESS_TAG);
            if (data != null) {
                String status = null;
                try {
                    status = new JSONObject(data).getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A parse failure leaves status null, which fails this check, so bad replies are
                // never cached; getRealData still runs and shows the error toast.
                if ("0".equals(status)){//只有请求到正确的数据才会保存
                    PreferenceManager.getInstance().saveData(EXPRESS_TAG + mExpressNo, data);
                    PreferenceManager.getInstance().saveData(EXPRESS_TIME_TAG + mExpressNo, System.currentTimeMillis());
                }
                getRealData();
            }
        }
    };

    private void getRealData() {
        try {
            L.d(data);
            JSONObject jb = new JSONObject(data);
            String status = jb.getString("status");
            if (!"0".equals(status)){//请求出错
                T.showShort("订单信息错误");
            }else{
                JSONObject resultJb = jb.getJSONObject("result");
                //运单号
                String expressNo = resultJb.getString("number");
                //物流详情列表
                JSONArray ja = resultJb.getJSONArray("list");
                //物流公司
                String company = resultJb.getString("expName");
                expressNum.setText(expressNo);
                expressCompany.setText(getString(R.string.guoneichengyunren) + ":" + company);
                list.clear();
                // "<br>" tags in the event text become line breaks before the array is mapped to
                // ExpressBean objects; the list is cleared and refilled before the adapter is
                // notified.
                list.addAll(FastJsonUtils.getBeans(ja.toString().replaceAll("<br>","\n"), ExpressBean.class));
                mAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            T.showShort("订单信息错误");
        }
    }


    public void refreshNoInfo() {
        expressNum.setText(getString(R.string.wu));
        expressCompany.setText(getString(R.string.daifahuo));
    }
}
