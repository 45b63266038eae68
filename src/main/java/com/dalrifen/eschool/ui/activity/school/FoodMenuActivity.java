/*
 * Shows the school menu: a grid of dates from FoodMenuPresenter, plus the breakfast, lunch and
 * dinner text for the chosen day. onCreate creates the presenter before the views, because the
 * date adapter is given the presenter's date list, and then requests the menu. Tapping a date
 * passes its date string to selectedDate; refreshData is the public method that fills the three
 * meal texts and redraws the date grid.
 */
package com.dalrifen.eschool.ui.activity.school;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.FoodMenuDateAdapter;
import com.dalrifen.eschool.presenter.school.FoodMenuPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;

import java.util.Calendar;

/**
 * 显示食谱信息
 */
public class FoodMenuActivity extends BaseActivity {

    private View back;

    private TextView monthDate;
    private TextView morningFood;
    private TextView noonFood;
    private TextView nightFood;

    private GridView mDateList;
    private FoodMenuDateAdapter mAdapter;

    private FoodMenuPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_menu);
        mPresenter = new FoodMenuPresenter(this);
        initView();
        mPresenter.requestFoodMenu();
    }

    private void initView() {
        monthDate = (TextView) findViewById(R.id.food_menu_month);
        // Calendar.MONTH counts from 0, so 1 is added: in March the field holds 2 and the label
        // shows 3.
        monthDate.setText("" + (Calendar.getInstance().get(Calendar.MONTH) + 1));
        morningFood = (TextView) findViewById(R.id.food_menu_morning_food);
        noonFood = (TextView) findViewById(R.id.food_menu_noon_food);
        nightFood = (TextView) findViewById(R.id.food_menu_night_food);
        back = findViewById(R.id.food_menu_back);
        back.setOnClickListener(mOnClickListener);
        mDateList = (GridView) findViewById(R.id.food_menu_date_list);
        mAdapter = new FoodMenuDateAdapter(this, mPresenter.getmDateList());
        mDateList.setAdapter(mAdapter);
        mDateList.setOnItemClickListener(mOnItemClickListener);
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The date is read from the adapter item at the tapped index, so it matches the cell
            // the user sees.
            String date = mAdapter.getItem(i).getDate();
            mPresenter.selectedDate(date);
        }
    };

    public void refreshData(String morningf, String noonf, String nightf) {
        morningFood.setText(morningf);
        noonFood.setText(noonf);
        nightFood.setText(nightf);
        // The date grid is redrawn as well, so changes in the presenter's date list appear
        // together with the meals.
        mAdapter.notifyDataSetChanged();
    }


    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.food_menu_back) {
                finish();
            }
        }
    };

}
