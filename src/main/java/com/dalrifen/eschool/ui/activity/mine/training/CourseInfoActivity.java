/*
 * Screen that only inflates the activity_course_info layout when created; it attaches no listeners
 * and loads no data.
 */
package com.dalrifen.eschool.ui.activity.mine.training;

import android.os.Bundle;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;

public class CourseInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_info);
    }

}
