/*
 * Shows a parent's homework screen: a title with the student's class name, a horizontal strip of
 * the student's lessons, and a pull-to-refresh homework list that a ParentHomeWorkPresenter fills.
 * The presenter is built in onCreate with this fragment, and initView binds the homework adapter
 * to the presenter's work list, so the presenter must exist before the view is created. Each
 * resume and each pull-down asks the presenter for homework with true, and a pull-up asks with
 * false. refreshData then redraws the list and stops the refresh indicator, and taps open either a
 * lesson's homework list or one homework's detail screen.
 */
package com.dalrifen.eschool.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.ClassSubjectListAdapter;
import com.dalrifen.eschool.adapter.HomeworkListAdapter;
import com.dalrifen.eschool.bean.LessonBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.myview.HorizontalListView;
import com.dalrifen.eschool.presenter.homework.ParentHomeWorkPresenter;
import com.dalrifen.eschool.ui.activity.homework.StudentHomeworkDetailActivity;
import com.dalrifen.eschool.ui.activity.homework.StudentHomeworkListActivity;
import com.dalrifen.eschool.util.UISwitchUtil;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshBase;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class ParentHomeworkFragment extends Fragment {

    /**
     * Root view kept across onCreateView calls, so the layout is inflated and wired only once per
     * fragment instance.
     */
    private View view;

    private ParentHomeWorkPresenter mPresenter;

    private HorizontalListView mLessonTypeList;

    private ClassSubjectListAdapter mLessonAdapter;

    private HomeworkListAdapter mWorkAdapter;

    private PullToRefreshListView workList;

    private TextView title;

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes mLessonAdapter directly with no offset, and the lesson's
            // homework name and id reach the list screen under the keys TITLE and COURSE_ID_TAG.
            LessonBean bean = mLessonAdapter.getItem(position);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("TITLE", bean.getLessonHomeworkName());
            map.put("COURSE_ID_TAG", bean.getId());
            UISwitchUtil.switcher(getActivity(), map, StudentHomeworkListActivity.class);
        }

    };

    private AdapterView.OnItemClickListener mOnWorkListClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped row's position is one ahead of the adapter index, so tapping position 1
            // hands item 0 to the detail screen; the item travels through a static field set
            // before the switch, not through a map as lessons do.
            StudentHomeworkDetailActivity.bean = mWorkAdapter.getItem(position - 1);
            UISwitchUtil.switcher(getActivity(), StudentHomeworkDetailActivity.class);
        }

    };

    private PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull-down sends the same true request that onResume sends.
            mPresenter.requestHomework(true);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull-up is the only path that sends false to the presenter.
            mPresenter.requestHomework(false);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView, because initView reads mPresenter.getWorkList() and
        // the refresh listeners call the presenter.
        mPresenter = new ParentHomeWorkPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a later call the cached view may still be attached to the previous container; Android
        // lets a view have only one parent, so it is detached before being returned again.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.parent_homework_fragment_content, container, false);
            initView(view);
        }
        return view;
    }

    private void initView(View view) {
        title = (TextView) view.findViewById(R.id.parent_hw_title);
        // The title is read from the UserModel singleton once, when the view is built, and is not
        // updated afterwards.
        title.setText(UserModel.getInstance().getStudentClassName());
        mLessonTypeList = (HorizontalListView) view.findViewById(R.id.parent_hw_subject_list);
        mLessonAdapter = new ClassSubjectListAdapter(getActivity(), UserModel.getInstance().getLessonList());
        mLessonTypeList.setAdapter(mLessonAdapter);
        mLessonTypeList.setOnItemClickListener(mOnItemClickListener);
        workList = (PullToRefreshListView) view.findViewById(R.id.parent_hw_work_list);
        mWorkAdapter = new HomeworkListAdapter(getActivity(), mPresenter.getWorkList(), true);
        workList.setAdapter(mWorkAdapter);
        workList.setOnItemClickListener(mOnWorkListClickListener);
        workList.setOnRefreshListener(pullListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads homework on every resume, including the first, and renotifies the lesson adapter
        // so the strip redraws from its data.
        mPresenter.requestHomework(true);
        mLessonAdapter.notifyDataSetChanged();
    }

    /**
     * Loads nothing itself: it only notifies the homework adapter and closes the pull-to-refresh
     * indicator, so the list must already hold the new items when this is called.
     */
    public void refreshData() {
        mWorkAdapter.notifyDataSetChanged();
        workList.onRefreshComplete();
    }
}
