/*
 * Edits up to four parent phone numbers for the school card. The four fields are filled in order
 * from the card bean's familyNumber. Posting joins the trimmed field texts with commas and hands
 * the string to the presenter.
 */
package com.dalrifen.eschool.ui.activity.mine.devicesetting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.presenter.mine.devicesetting.FamilyNumberPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;

/**
 * 家长号码设置
 */
public class FamilyNumberActivity extends BaseActivity{
	private View back;
	private View post;
	private EditText[] numbers = new EditText[4];
	
	private FamilyNumberPresenter mPresenter;
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.family_number_back){
				finish();
			}else if(v.getId() == R.id.family_number_post){
				// The result always has four slots joined by three commas, empty ones included;
				// for example, 123, empty, 456 and 789 give 123,,456,789.
				StringBuilder sb = new StringBuilder();
				int i = 0;
				for(EditText et : numbers){
					i++;
					sb.append(et.getText().toString().trim());
					if(i < 4){
						sb.append(",");
					}
				}
				mPresenter.setFamilyNumList(sb.toString());
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_number);
		
		mPresenter = new FamilyNumberPresenter(this);

		initView();
	}
	
	private void initView() {
		back = findViewById(R.id.family_number_back);
		back.setOnClickListener(mOnClickListener);
		post = findViewById(R.id.family_number_post);
		post.setOnClickListener(mOnClickListener);

		numbers[0] = (EditText) findViewById(R.id.family_number1);
		numbers[1] = (EditText) findViewById(R.id.family_number2);
		numbers[2] = (EditText) findViewById(R.id.family_number3);
		numbers[3] = (EditText) findViewById(R.id.family_number4);
		
		int i = 0;
		// familyNumber must hold at most four entries, one per field; fewer entries leave the
		// remaining fields empty, and a fifth would run past the array.
		for(String s : UserModel.getInstance().getSchoolCardBean().familyNumber){
			numbers[i].setText(s);
			i++;
		}
	}
}
