/*
 * Shows a list of trainings that TrainingListPresenter loads, supporting pull-down reload, pull-up
 * paging, a hot-order toggle and a two-level type filter, and lets the user phone a training's
 * contact. The presenter owns mList, mTypeList1 and mTypeList2, and the adapters read these lists
 * directly. Every reload passes the hot-order flag as "1" or "0" plus the ids of selectType1 and
 * selectType2, or null for a type that is not chosen. A call goes from makePhoneCall(View) to a
 * confirm dialog, then to a permission check, and ends in an ACTION_CALL intent, either at once or
 * from onRequestPermissionsResult.
 */
package com.dalrifen.eschool.ui.activity.mine.training;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.SearchTypeListAdapter;
import com.dalrifen.eschool.adapter.TrainingListAdapter;
import com.dalrifen.eschool.bean.SearchTypeBean;
import com.dalrifen.eschool.bean.TrainingBean;
import com.dalrifen.eschool.dialog.MakeSurelDialog;
import com.dalrifen.eschool.presenter.mine.training.TrainingListPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.ScreenUtils;
import com.dalrifen.eschool.util.T;
import com.dalrifen.eschool.util.UISwitchUtil;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshBase;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshListView;

public class TrainingListActivity extends BaseActivity{
	private TrainingListPresenter mPresenter;

	/**选择的培训所属的岗位类型 其他值为岗位**/
	public SearchTypeBean selectType1;
	/**选择的培训所属的岗位**/
	public SearchTypeBean selectType2;
	
	/**
	 * Tapping this view finishes the activity.
	 */
	private View back;
	
	private PullToRefreshListView mListView;
	/**
	 * Wraps the presenter's mList rather than a copy, so new data only appears once refreshData
	 * calls notifyDataSetChanged.
	 */
	private TrainingListAdapter mTrainingListAdapter;
	/**
	 * Pressing Enter here reloads the first page with the current order and type filter.
	 */
	public EditText search;
	/**
	 * Overlay that holds both type lists; tapping its background or pressing Back hides it.
	 */
	private View searchTypeParent;
	private ListView typeList1;
	private ListView typeList2;
	/**
	 * typeAdapter1 is built with mode 0 over mTypeList1; typeAdapter2 uses mode 1, and setData
	 * swaps in the sublist of whichever category is being viewed.
	 */
	private SearchTypeListAdapter typeAdapter1;
	private SearchTypeListAdapter typeAdapter2;
	
	private TextView searchType;
	private TextView hotOrder;
	private TextView black;
	
	/**
	 * orderIcon1 is shown while hot order is off and orderIcon2 while it is on.
	 */
	private Drawable orderIcon1;
	private Drawable orderIcon2;
	private Drawable searchTypeIcon;
	private Drawable blackIcon;
	
	/**
	 * Raw pixels, not dp, added to both top and bottom bounds so the icon sits 5 px lower without
	 * changing its height.
	 */
	private int iconMove = 5;
	
	/**
	 * Starts false, so the first request sends "0".
	 */
	private boolean isHotOrder;

	/**
	 * A new dialog is built on each makePhoneCall(View); its yes and cancel buttons report to
	 * mOnClickListener.
	 */
	private MakeSurelDialog mMakePhoneCallDialog;

	/**
	 * Set before the dialog shows and read again after the permission check, which may finish in
	 * onRequestPermissionsResult.
	 */
	private TrainingBean mSelectBean;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_training_list);
		
		// The presenter must exist before initView, because the adapters are built over its lists.
		mPresenter = new TrainingListPresenter(this);
		initView();
		// The first load starts at page one with no type ids.
		mPresenter.requestData(true, (isHotOrder ? "1" : "0"), null, null);
	}
	
	private void initView(){
		mListView = (PullToRefreshListView) findViewById(R.id.training_list_list);
		mListView.setOnRefreshListener(pullListener);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setOnItemClickListener(mOnTrainingClickListener);
		mTrainingListAdapter = new TrainingListAdapter(this, mPresenter.mList);
		mListView.setAdapter(mTrainingListAdapter);
		
		searchTypeIcon = getResources().getDrawable(R.drawable.search_type_icon);
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set first; at
		// a density of 2 this gives (0, 5, 10, 13).
		searchTypeIcon.setBounds(0, iconMove, ScreenUtils.dp2px(5, this), ScreenUtils.dp2px(4, this) + iconMove);
		orderIcon1 = getResources().getDrawable(R.drawable.hot_check_icon1);
		orderIcon1.setBounds(0, iconMove, ScreenUtils.dp2px(5, this), ScreenUtils.dp2px(9, this) + iconMove);
		orderIcon2 = getResources().getDrawable(R.drawable.hot_check_icon2);
		orderIcon2.setBounds(0, iconMove, ScreenUtils.dp2px(5, this), ScreenUtils.dp2px(9, this) + iconMove);
		blackIcon = getResources().getDrawable(R.drawable.more_black_training_icon);
		blackIcon.setBounds(0, 0, ScreenUtils.dp2px(9, this), ScreenUtils.dp2px(9, this));
		
		search = (EditText) findViewById(R.id.training_list_search);
		search.setOnKeyListener(mOnKeyListener);
		
		searchType = (TextView) findViewById(R.id.training_list_search_type);
		searchType.setOnKeyListener(mOnKeyListener);
		searchType.setCompoundDrawables(null, null, searchTypeIcon, null);
		searchType.setOnClickListener(mOnClickListener);
		hotOrder = (TextView) findViewById(R.id.training_list_hot_order);
		hotOrder.setOnKeyListener(mOnKeyListener);
		hotOrder.setCompoundDrawables(null, null, orderIcon1, null);
		hotOrder.setOnClickListener(mOnClickListener);
		
		typeList1 = (ListView) findViewById(R.id.training_list_type_list1);
		typeList1.setOnItemClickListener(mOnItemClickListener);
		typeAdapter1 = new SearchTypeListAdapter(this, mPresenter.mTypeList1, 0);
		typeList1.setAdapter(typeAdapter1);
		
		typeList2 = (ListView) findViewById(R.id.training_list_type_list2);
		typeList2.setOnItemClickListener(mOnItemClickListener);
		// seeTypeIndex1 is still 0 here, so mTypeList2 needs an entry at index 0 by the time
		// initView runs.
		typeAdapter2 = new SearchTypeListAdapter(this, mPresenter.mTypeList2.get(seeTypeIndex1), 1);
		typeList2.setAdapter(typeAdapter2);
		
		searchTypeParent = findViewById(R.id.training_list_type_list_parent);
		searchTypeParent.setOnClickListener(mOnClickListener);
		
		back = findViewById(R.id.training_list_back);
		back.setOnClickListener(mOnClickListener);
		
		black = (TextView) findViewById(R.id.training_list_black);
		black.setOnClickListener(mOnClickListener);
		black.setCompoundDrawables(blackIcon, null, null, null);
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the type overlay first and leaves the screen only when the overlay is
		// already hidden.
		if(searchTypeParent.getVisibility() == View.VISIBLE){
			searchTypeParent.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
	
	private OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.training_list_back){
				TrainingListActivity.this.finish();
			} else if(v.getId() == R.id.training_list_search_type){
				// Opening the panel resets the viewed category to the committed one, which
				// discards any browsing that was left without a choice.
				seeTypeIndex1 = selectTypeIndex1;
				typeAdapter1.notifyDataSetChanged();
				typeAdapter2.setData(mPresenter.mTypeList2.get(selectTypeIndex1));
				searchTypeParent.setVisibility(View.VISIBLE);
			} else if(v.getId() == R.id.training_list_type_list_parent){
				searchTypeParent.setVisibility(View.GONE);
			} else if(v.getId() == R.id.training_list_hot_order){
				isHotOrder = !isHotOrder;
				if(isHotOrder){
					hotOrder.setCompoundDrawables(null, null, orderIcon2, null);
				} else {
					hotOrder.setCompoundDrawables(null, null, orderIcon1, null);
				}
				// Each toggle flips the icon and reloads from page one with the current filters.
				mPresenter.requestData(true, (isHotOrder ? "1" : "0"), selectType1 == null ? null : selectType1.id, selectType2 == null ? null : selectType2.id);
			} else if (v.getId() == R.id.training_list_black) {
				UISwitchUtil.switcher(TrainingListActivity.this, BlackListActivity.class);
			} else if(v.getId() == R.id.make_sure_dialog_yes){
				// The permission check runs first, and the dialog is dismissed whatever the
				// outcome.
				checkPhonePermmision();
				mMakePhoneCallDialog.dissmiss();
			} else if(v.getId() == R.id.make_sure_dialog_cancel){
				mMakePhoneCallDialog.dissmiss();
			}
		}
	};
	
	private OnKeyListener mOnKeyListener = new OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the ACTION_DOWN of Enter triggers a request, so one key press sends one
			// request; returning true consumes it.
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
				mPresenter.requestData(true, (isHotOrder ? "1" : "0"), selectType1 == null ? null : selectType1.id, selectType2 == null ? null : selectType2.id);
				return true;
			}
			return false;
		}
	};
	
	/**查看的培训所属的岗位类型的索引**/
	public int seeTypeIndex1;
	
	/**选择的培训所属的岗位类型的索引**/
	public int selectTypeIndex1;
	
	private AdapterView.OnItemClickListener mOnTrainingClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions are offset by one, so row 1 maps to adapter item 0 because the list counts
			// one extra leading row.
			TrainingBean bean = mTrainingListAdapter.getItem(position - 1);
			// The bean is handed to the detail screen through its static field before the switch.
			TrainingInfoActivity.mBean = bean;
			UISwitchUtil.switcher(TrainingListActivity.this, TrainingInfoActivity.class);
		}
	};

	private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			if(adapter == typeList1){
				// A tap on the first list normally only browses, updating seeTypeIndex1 and
				// showing that category's sublist; position 0 alone commits at once, clearing
				// selectType2 and requesting with both ids null.
				seeTypeIndex1 = position;
				if(position == 0){
					selectType1 = mPresenter.mTypeList1.get(seeTypeIndex1);
					selectType2 = null;
					selectTypeIndex1 = seeTypeIndex1;
					mPresenter.requestData(true, (isHotOrder ? "1" : "0"), null, null);
					searchTypeParent.setVisibility(View.GONE);
					searchType.setText(selectType1.name);
				}
				typeAdapter2.setData(mPresenter.mTypeList2.get(seeTypeIndex1));
				typeAdapter1.notifyDataSetChanged();
			} else {
				// A tap on the second list commits both levels, taking the category from
				// seeTypeIndex1 and the sub-item at position, e.g. category 2 and item 3 give
				// mTypeList2.get(2).get(3).
				selectType1 = mPresenter.mTypeList1.get(seeTypeIndex1);
				selectType2 = mPresenter.mTypeList2.get(seeTypeIndex1).get(position);
				selectTypeIndex1 = seeTypeIndex1;
				
				typeAdapter2.notifyDataSetChanged();
				
				mPresenter.requestData(true, (isHotOrder ? "1" : "0"), selectType1 == null ? null : selectType1.id, selectType2 == null ? null : selectType2.id);
				searchTypeParent.setVisibility(View.GONE);
				// The label shows the category name, not the sub-item's.
				searchType.setText(selectType1.name);
			}
		}
	};
	
	private OnRefreshListener2<ListView> pullListener=new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			mPresenter.requestData(true, (isHotOrder ? "1" : "0"), selectType1 == null ? null : selectType1.id, selectType2 == null ? null : selectType2.id);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// At the end of the data it shows a toast but still asks for the next page, which is
			// passed as false.
			if(mPresenter.isEnd){
				T.showShort(getString(R.string.yijingdaodile));
			}
			mPresenter.requestData(false, (isHotOrder ? "1" : "0"), selectType1 == null ? null : selectType1.id, selectType2 == null ? null : selectType2.id);
		}
	};

	/**
	 * Redraws the list from the shared mList and stops the pull indicator; it is public so that
	 * code outside this class can call it after data changes.
	 */
	public void refreshData() {
		mTrainingListAdapter.notifyDataSetChanged();
		mListView.onRefreshComplete();
	}
	
	/**
	 * 申请权限请求码
	 * **/
	private final int MAKE_PHONE_CALL_REQUEST_CODE = 1;
	
	/**
	 * The clicked view's tag must be a TrainingBean; its telephone is shown in the confirm text.
	 */
	public void makePhoneCall(View v){
		mSelectBean = (TrainingBean) v.getTag();
		mMakePhoneCallDialog = new MakeSurelDialog(this, getString(R.string.shifouboda) + ":" + mSelectBean.telephone, mOnClickListener);
		mMakePhoneCallDialog.show();
	}
	
	//检查电话权限
	private void checkPhonePermmision() {
		// Once the permission is granted the call is placed. Otherwise, if a rationale is due, a
		// toast appears and the app's settings page opens; if not, the permission is requested
		// with MAKE_PHONE_CALL_REQUEST_CODE.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
	        // 先判断有没有权限
	        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {// 这个权限第一次请求的时候返回值为false，之后返回true，（注：当用户选择了“不再提示”才返回false）
					T.showShort(getString(R.string.qingshouquan));
					//下面是跳转自己app的设置界面
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					// A package URI with this app's package name opens this app's own details
					// page.
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					startActivity(intent);
	        } else {
	            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, MAKE_PHONE_CALL_REQUEST_CODE);// 进行请求    
	        }
	    } else {
			// The permission is already held, so the call is placed at once.
			makePhoneCall(mSelectBean.telephone);
		}
    }
	
	/**
	 * ACTION_CALL places the call directly rather than opening the dialer, which is why CALL_PHONE
	 * is needed.
	 */
	private void makePhoneCall(String callNo){
		// 系统拨打电话的类
		Intent intent = new Intent();
		// action 主要是进行系统的电话拨打
		intent.setAction(Intent.ACTION_CALL);
		// Surrounding spaces are trimmed, so " 12345 " becomes tel:12345.
		Uri data = Uri.parse("tel:" + callNo.trim());
		intent.setData(data);
		startActivity(intent);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case MAKE_PHONE_CALL_REQUEST_CODE:
				// grantResults can be empty when the request is interrupted, so the length is
				// checked before index 0 is read.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					makePhoneCall(mSelectBean.telephone);
				} else {
					T.showShort(getString(R.string.shouquanshibai));
				}
				break;
			default:
				break;
		}
	}
}
