/*
 * Lists the card's enclosures, each with a name, center coordinates and radius, and lets the user
 * switch each one on or off. SetEnclosureActivity is opened to add a new enclosure or to edit a
 * tapped one. The adapter shows the presenter's list and refreshData redraws it, and the list is
 * fetched again on each resume so edits made in SetEnclosureActivity show up on return. Row views
 * carry their EnclosureBean as the view tag, which both the switch listener and onEnclosureClick
 * read.
 */
package com.dalrifen.eschool.ui.activity.mine.devicesetting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.EnclosureListAdapter;
import com.dalrifen.eschool.bean.EnclosureBean;
import com.dalrifen.eschool.presenter.mine.devicesetting.EnclosureListPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.UISwitchUtil;

import java.util.HashMap;
import java.util.Map;

public class EnclosureListActivity extends BaseActivity {
	private ListView mListView;
	private EnclosureListAdapter mAdapter;
	private EnclosureListPresenter mPresenter;

	private View mAdd;
	private View back;

	private View.OnClickListener mOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.enclosure_list_back){
				finish();
			}else if(v.getId() == R.id.enclosure_list_add){
				UISwitchUtil.switcher(EnclosureListActivity.this,SetEnclosureActivity.class);
			}
		}
	};
	
	/**
	 * A click listener despite its name: by click time the button has toggled, so its new state is
	 * sent as 1 or 0 with the enclosure id from the tag.
	 */
	private View.OnClickListener mOnCheckedChangeListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			final CompoundButton cb = (CompoundButton) v;
			EnclosureBean bean = (EnclosureBean) v.getTag();
			mPresenter.changeEnclosureStatus(bean.id, cb.isChecked()?"1":"0");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enclosure_list);
		// Created before initView, which hands the presenter's list to the adapter.
		mPresenter = new EnclosureListPresenter(this);

		initView();

	}
	
	@Override
	protected void onResume() {
		// Fetches on every resume, including the first, so the list reflects changes made in the
		// editing screen.
		mPresenter.getEnclosureList();
		
		super.onResume();
	}

	private void initView() {
		back = findViewById(R.id.enclosure_list_back);
		back.setOnClickListener(mOnClickListener);

		mAdd = findViewById(R.id.enclosure_list_add);
		mAdd.setOnClickListener(mOnClickListener);

		mListView = (ListView) findViewById(R.id.enclosure_list_list);
		mAdapter = new EnclosureListAdapter(this,mPresenter.getmList(),mOnCheckedChangeListener);
		mListView.setAdapter(mAdapter);
	}

	public void refreshData(){
		mAdapter.notifyDataSetChanged();
	}

	public void onEnclosureClick(View v) {
		// Passes the enclosure's name, position, radius and id as extras, whereas the add button
		// opens the same screen with none.
		EnclosureBean bean = (EnclosureBean) v.getTag();
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("NAME_EXTRA", bean.getName());
		map.put("LATITUDE_EXTRA", bean.getLatitude());
		map.put("LONGITUDE_EXTRA", bean.getLongitude());
		map.put("RADIUS_EXTRA", bean.getRadiu());
		map.put("ID_EXTRA", bean.id);
		
		UISwitchUtil.switcher(this,map,SetEnclosureActivity.class);
	}
}
