/*
 * Shows one student's homework submission to a teacher and lets the teacher mark it as passed or
 * not passed. The homework comes from the static selectedStudnetHW, which the list screen fills
 * before starting this activity, so it must be set before onCreate runs. A
 * TeacherHomeworkDetailPresenter sends the grading request and handles the voice message, and it
 * calls back into refreshData, correctFinish, setAudioTime and setAudioButton. Its observers are
 * registered in onCreate and unregistered in onDestroy. One click listener serves both the
 * screen's buttons and the buttons of the correction dialog.
 */
package com.dalrifen.eschool.ui.activity.homework;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.HomeworkImageListAdapter;
import com.dalrifen.eschool.bean.HomeworkBean;
import com.dalrifen.eschool.dialog.CorrectHomeworkDialog;
import com.dalrifen.eschool.presenter.homework.TeacherHomeworkDetailPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.T;

import java.util.ArrayList;

public class TeacherHomeworkDetailActivity extends BaseActivity{
    /**
     * Hand-off slot shared with the manager screen, which stores the tapped list item here; most
     * methods in this class read it rather than intent extras.
     */
    public static HomeworkBean selectedStudnetHW;

    private TextView infoTV;
    private View studentImageParent;
    private View teacherImageParent;
    private TextView timeTV;
    private GridView studentPicList;
    private GridView teacherPicList;
    private HomeworkImageListAdapter studentPicAdapter;
    private HomeworkImageListAdapter teacherPicAdapter;
    private View back;
    private View correctHomework;
    private CorrectHomeworkDialog mCorrectHomeworkDialog;
    private TeacherHomeworkDetailPresenter mPresenter;
    private TextView audioText;
    private View audioButton;

    /**
     * Dispatches by view id; the correction dialog is built with this same listener, so its pass
     * and not-pass buttons arrive here too.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.teacher_hw_detail_back){
                finish();
            }else if(v.getId() == R.id.teacher_hw_detail_correct){
                mCorrectHomeworkDialog.show();
            }else if(v.getId() == R.id.correct_hw_dialog_pass){
                // Pass sends status code "1" with the reason typed in the dialog, and not-pass
                // below sends "2"; the dialog closes as soon as the request starts, without
                // waiting for its result.
                mPresenter.correctHomework(selectedStudnetHW.getStudentHwId(), "1", mCorrectHomeworkDialog.getReason());
                mCorrectHomeworkDialog.dissmiss();
            }else if(v.getId() == R.id.correct_hw_dialog_notpass){
                mPresenter.correctHomework(selectedStudnetHW.getStudentHwId(), "2", mCorrectHomeworkDialog.getReason());
                mCorrectHomeworkDialog.dissmiss();
            }else if (v.getId() == R.id.teacher_hw_detail_audio_button) {
                mPresenter.onAudioClick(AudioManager.STREAM_MUSIC);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new TeacherHomeworkDetailPresenter(this);
        // Paired with registerObservers(false) in onDestroy, so the presenter stops reporting to
        // this activity once it is destroyed.
        mPresenter.registerObservers(true);
        setContentView(R.layout.activity_teacher_homework_detail);
        initView();
        // The stored voice message is requested only when the homework has a non-empty IM voice
        // id; otherwise no audio request is made.
        if(!TextUtils.isEmpty(selectedStudnetHW.getImVoiceId())){
            mPresenter.getHistoryMessage(selectedStudnetHW.getImVoiceId());
        }

    }

    private void initView() {
        audioText = (TextView) findViewById(R.id.teacher_hw_detail_audio_text);
        audioButton = findViewById(R.id.teacher_hw_detail_audio_button);
        audioButton.setOnClickListener(mOnClickListener);
        studentImageParent = findViewById(R.id.teacher_hw_detail_studentpic_list_parent);
        teacherImageParent = findViewById(R.id.teacher_hw_detail_teacherpic_list_parent);
        mCorrectHomeworkDialog = new CorrectHomeworkDialog(this, mOnClickListener);
        back = findViewById(R.id.teacher_hw_detail_back);
        back.setOnClickListener(mOnClickListener);
        correctHomework = findViewById(R.id.teacher_hw_detail_correct);
        correctHomework.setOnClickListener(mOnClickListener);
        // The correct button stays visible only when the status is exactly "0"; any other value,
        // including null, hides it.
        if(!"0".equals(selectedStudnetHW.getStatus())){
            correctHomework.setVisibility(View.GONE);
        }
        // The teacher image block is hidden when its list is empty, but the adapter below is still
        // attached to the hidden grid.
        if(selectedStudnetHW.getTeacherImageList().size() == 0){
            teacherImageParent.setVisibility(View.GONE);
        }
        // Student images are hidden only for status "-1".
        if("-1".equals(selectedStudnetHW.getStatus())){
            studentImageParent.setVisibility(View.GONE);
        }
        infoTV = (TextView) findViewById(R.id.teacher_hw_detail_info);
        infoTV.setText(selectedStudnetHW.getInfo());
        timeTV = (TextView) findViewById(R.id.teacher_hw_detail_publish_time);
        // Formats the publish time as month.day, two spaces, then 24-hour hour:minute.
        timeTV.setText(selectedStudnetHW.getTime("MM.dd  HH:mm"));
        teacherPicList = (GridView) findViewById(R.id.teacher_hw_detail_teacherpic_list);
        studentPicList = (GridView) findViewById(R.id.teacher_hw_detail_studentpic_list);
        // Both grids take their lists straight from the homework bean; refreshData never passes
        // new lists and only calls notifyDataSetChanged on these adapters.
        teacherPicAdapter = new HomeworkImageListAdapter(this, selectedStudnetHW.getTeacherImageList(),true, null);
        teacherPicList.setAdapter(teacherPicAdapter);
        teacherPicList.setOnItemClickListener(mOnItemClickListener);
        studentPicAdapter = new HomeworkImageListAdapter(this,selectedStudnetHW.getStudentImageList(),true,null);
        studentPicList.setAdapter(studentPicAdapter);
        studentPicList.setOnItemClickListener(mOnItemClickListener);
    }

    public void refreshData(String info ,String date){
        infoTV.setText(info);
        timeTV.setText(date);
        teacherPicAdapter.notifyDataSetChanged();
        studentPicAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the full-screen viewer on the tapped picture, sending the grid's whole list and the
     * tapped index so the viewer can page through it; the two branches differ only in which list
     * they send.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(parent == teacherPicList){
                Intent intent = new Intent();
                intent.setClass(TeacherHomeworkDetailActivity.this, ShowImageActivity.class);
                intent.putExtra("CURRENT_POSITION_TAG", position);
                // putStringArrayListExtra accepts only an ArrayList, hence the raw cast of the
                // bean's list.
                intent.putStringArrayListExtra("IMAGE_LIST_TAG", (ArrayList)selectedStudnetHW.getTeacherImageList());
                startActivity(intent);
            }else if(parent == studentPicList){
                Intent intent = new Intent();
                intent.setClass(TeacherHomeworkDetailActivity.this, ShowImageActivity.class);
                intent.putExtra("CURRENT_POSITION_TAG", position);
                intent.putStringArrayListExtra("IMAGE_LIST_TAG", (ArrayList)selectedStudnetHW.getStudentImageList());
                startActivity(intent);
            }
        }
    };

    /**
     * Presenter callback after a grade is saved: shows a short toast and closes, returning to the
     * manager list, which reloads in its onResume.
     */
    public void correctFinish() {
        T.showShort(getString(R.string.shenpiwancheng));
        finish();
    }

    public void setAudioTime(long time) {
        // Shows whole seconds by truncating and then adding one: 2500 ms gives 2 + 1 = 3s, and
        // exactly 3000 ms gives 4s.
        audioText.setText(TeacherHomeworkDetailActivity.this.getString(R.string.yuyinxiaoxi)+(time/1000+1)+"s");
    }

    /**
     * GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
     */
    public void setAudioButton(boolean visiable) {
        if (visiable) {
            audioButton.setVisibility(View.VISIBLE);
        } else {
            audioButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.registerObservers(false);
    }

}
