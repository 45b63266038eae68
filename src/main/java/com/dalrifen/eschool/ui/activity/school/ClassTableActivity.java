/*
 * Shows a class timetable split into morning, afternoon and evening grids, filled from
 * ClassTablePresenter. onCreate creates the presenter, builds the views and requests the table;
 * refreshData then reveals the grids, sets their column and row counts, binds the presenter's
 * three lists and rebuilds the lesson picker. Teachers get a class switcher, whose choice sets the
 * presenter's current class and requests that class's table again. Cell taps are wired only when
 * refreshChangePermission finds the shown class among the teacher's own classes; a tap opens the
 * lesson picker, and the chosen lesson is sent to changeLesson with the grid type and cell
 * position.
 */
package com.dalrifen.eschool.ui.activity.school;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.dalrifen.eschool.MyApplication;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.ClassTableListAdapter;
import com.dalrifen.eschool.bean.ClassBean;
import com.dalrifen.eschool.bean.LessonBean;
import com.dalrifen.eschool.dialog.AddClassDialog;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.presenter.school.ClassTablePresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程表活动页,显示当前班级的课程表
 */
public class ClassTableActivity extends BaseActivity {

    private View back;
    private ClassTablePresenter mPresenter;

    private GridView morningTable;
    private GridView afternoonTable;
    private GridView nightTable;
    private ClassTableListAdapter morningAdapter;
    private ClassTableListAdapter afternoonAdapter;
    private ClassTableListAdapter nightAdapter;
    private TextView classSelect;
    private AddClassDialog mClassSelectDialog;
    private AddClassDialog mLessonsSelectDialog;

    private View tableParen;
    private TextView loadText;

    /**
     * Cell position and grid type (1 morning, 2 afternoon, 3 evening) of the last tapped cell,
     * kept so the lesson picker's listener knows which cell to change.
     */
    private int mPosition;
    private int type;

    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.class_table_back) {
                finish();
            } else if (v.getId() == R.id.class_table_selectclass) {
                // 点击了切换班级按钮,显示班级选择框
                mClassSelectDialog.show();
            }
        }
    };
    private OnItemClickListener classSelectListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            mClassSelectDialog.dissmiss();
            // The dialog index is used directly on getClasses(), so the name list given to the
            // dialog in initView must be in the same order.
            ClassBean cb = UserModel.getInstance().getClasses().get(i);

            // The presenter's class is set first so the request and the permission check that
            // follow both use the new class.
            mPresenter.setCurrentClass(cb);
            //设置切换班级按钮的内容
            classSelect.setText(cb.getName());
            //切换班级后重新获取该班级的课程表
            mPresenter.requestClassTable();
            //判断显示的课程表是不是自己带的班级来确定是否能够修改课程
            refreshChangePermission();
        }
    };

    private OnItemClickListener lessonSelectListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            mLessonsSelectDialog.dissmiss();
            // The picker was built in refreshData from getLessonsList() in the same order, so the
            // index maps straight to a lesson.
            String lessonId = mPresenter.getLessonsList().get(i).getId();
            //修改课程表中的课程
            mPresenter.changeLesson(type, mPosition, lessonId);
        }
    };

    /**
     * 点击课程表条目时触发，如果是本班教师登录则可以修改课程
     */
    private OnItemClickListener lessonTableSelectListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mPosition = position;
            // Cells in the first column are ignored, and in the morning grid the first row is
            // ignored too. With 6 columns, position 6 gives 6 % 6 = 0 and is skipped; position 3
            // gives row 3 / 6 = 0 and is skipped in the morning grid; position 7 gives column 1,
            // row 1 and opens the picker. The morning grid's column count serves for all three
            // grids because refreshData gives them the same count.
            if (position % morningTable.getNumColumns() != 0) {
                if (parent == morningTable) {
                    int y = position / morningTable.getNumColumns();
                    if (y == 0) {
                        return;
                    }
                    type = 1;
                } else if (parent == afternoonTable) {
                    type = 2;
                } else if (parent == nightTable) {
                    type = 3;
                }
                mLessonsSelectDialog.show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_table);
        mPresenter = new ClassTablePresenter(this);
        initView();
        mPresenter.requestClassTable();
    }

    private void initView() {
        mClassSelectDialog = new AddClassDialog(this, getString(R.string.xuanzebanji), 2, UserModel.getInstance().getClassNameList(),
                classSelectListener, null);
        classSelect = (TextView) findViewById(R.id.class_table_selectclass);
        // Only teachers see the class switcher; other users stay on the presenter's current class.
        if (MyApplication.isTeacher()) {
            classSelect.setVisibility(View.VISIBLE);
        } else {
            classSelect.setVisibility(View.GONE);
        }
        classSelect.setOnClickListener(mOnClickListener);
        // When the presenter has no current class, the switcher keeps the text from its layout.
        if (mPresenter.getCurrentClass() != null) {
            classSelect.setText(mPresenter.getCurrentClass().getName());
        }
        tableParen = findViewById(R.id.class_table_tableparent);
    loadText = (TextView) findViewById(R.id.class_table_load);

        back = findViewById(R.id.class_table_back);
        back.setOnClickListener(mOnClickListener);
        morningTable = (GridView) findViewById(R.id.class_table_morning);
        afternoonTable = (GridView) findViewById(R.id.class_table_afternoon);
        nightTable = (GridView) findViewById(R.id.class_table_night);

        morningAdapter = new ClassTableListAdapter(this, null, true);
        afternoonAdapter = new ClassTableListAdapter(this, null, false);
        nightAdapter = new ClassTableListAdapter(this, null, false);

        morningTable.setAdapter(morningAdapter);
        afternoonTable.setAdapter(afternoonAdapter);
        nightTable.setAdapter(nightAdapter);

        // Called here so the grids start with or without tap handling before any data arrives.
        refreshChangePermission();
    }

    public void refreshData(int morninglines, int afternoonlines, int nightlines, int column) {
        // The grids are revealed and the loading text hidden only once data has arrived.
        tableParen.setVisibility(View.VISIBLE);
    loadText.setVisibility(View.GONE);
        morningTable.setNumColumns(column);
        afternoonTable.setNumColumns(column);
        nightTable.setNumColumns(column);

        morningAdapter.setColumn(column, morninglines);
        afternoonAdapter.setColumn(column, afternoonlines);
        nightAdapter.setColumn(column, nightlines);
        morningAdapter.setList(mPresenter.getMorningList());
        afternoonAdapter.setList(mPresenter.getAfternoonList());
        nightAdapter.setList(mPresenter.getNightList());
        morningAdapter.notifyDataSetChanged();
        afternoonAdapter.notifyDataSetChanged();
        nightAdapter.notifyDataSetChanged();

        List<String> lessonNames = new ArrayList<>();
        List<LessonBean> list = mPresenter.getLessonsList();
        for (LessonBean bean : list) {
            lessonNames.add(bean.getLessonName());
        }
        // The lesson picker is rebuilt on each refresh, so its names and their indices follow the
        // current lesson list.
        mLessonsSelectDialog = new AddClassDialog(this, getString(R.string.xuanzekecheng), 4,
                lessonNames, lessonSelectListener, null);
    }

    /**
     * 判断显示的课程表是不是自己所带班级的课程表
     */
    private void refreshChangePermission() {
        // All four checks must pass: the user is a teacher, there is a current class, its id is
        // not null, and that id is found in the user's class ids. Anything else removes the
        // listeners, so switching to another class also turns editing off.
        if (MyApplication.isTeacher() && mPresenter.getCurrentClass() != null && mPresenter.getCurrentClass().getId() != null && UserModel.getInstance().getClassId().contains(mPresenter.getCurrentClass().getId())) {
            morningTable.setOnItemClickListener(lessonTableSelectListener);
            afternoonTable.setOnItemClickListener(lessonTableSelectListener);
            nightTable.setOnItemClickListener(lessonTableSelectListener);
        } else {
            morningTable.setOnItemClickListener(null);
            afternoonTable.setOnItemClickListener(null);
            nightTable.setOnItemClickListener(null);
        }
    }
}
