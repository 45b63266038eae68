/*
 * Displays one homework from a shared static bean. When the student may still submit, it collects
 * photos from the camera or gallery and a held-down voice recording before posting. Views built in
 * initView send taps to one click listener and one item listener, which call the presenter or
 * start other activities. Results return in onActivityResult and are appended to the bean's
 * student image list, which the grid adapter reads. The presenter is created and registered first
 * and unregistered in onDestroy, and the public methods near the end update the audio row and the
 * image grid.
 */
package com.dalrifen.eschool.ui.activity.homework;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.HomeworkImageListAdapter;
import com.dalrifen.eschool.bean.HomeworkBean;
import com.dalrifen.eschool.dialog.TakePictureDialog;
import com.dalrifen.eschool.presenter.homework.StudentHomeworkDetailPresenter;
import com.dalrifen.eschool.ui.activity.MainActivity;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.FileUtil;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.T;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Shows one homework taken from the static bean, which must be set before this activity starts.
 * Status "-1" lets the student add images and audio and post. Any other status is read-only, and
 * status "2" also shows the teacher's opinion. Without the bean, as after the process was killed,
 * the activity closes.
 */
public class StudentHomeworkDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created and registered before the bean check so that onDestroy, which still runs after
        // the early finish, has a presenter to unregister.
        mPresenter = new StudentHomeworkDetailPresenter(this);
        mPresenter.registerObservers(true);
        if (bean == null) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            // Restores the camera target file, so a photo finished while the activity was being
            // recreated can still be added in onActivityResult.
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
        }
        setContentView(R.layout.activity_home_work_detail);
        // initView reads the bean and finds views, so it needs both the bean check and
        // setContentView to have run first.
        initView();
        // Earlier voice messages load only when the homework carries a voice id; a null or empty
        // id skips the request.
        if (!TextUtils.isEmpty(bean.getImVoiceId())) {
            mPresenter.getHistoryMessage(bean.getImVoiceId());
        }
        // Asks for the microphone up front; the touch handler asks again on every press.
        MainActivity.checkMicPermission(this);
        // A recreated screen keeps the images the static bean already holds, so that the server's
        // list does not replace a photo taken meanwhile.
        if (savedInstanceState == null) {
            mPresenter.requestHomework();
        }
    }

    private View teahcerImgParent;
    private View opinionParent;
    private GridView teacherPicList;
    private GridView studentPicList;
    private TextView opinion;
    private StudentHomeworkDetailPresenter mPresenter;

    private View audioCancel;

    private Uri temUri;
    /**
     * These two codes tell the camera and album results apart in onActivityResult.
     */
    private int REQUEST_CODE_TAKE_PICTURE_CAMERA = 11;
    private int REQUEST_CODE_TAKE_PICTURE_ALBUM = 22;
    private TakePictureDialog mTakePicDialog;
    private HomeworkImageListAdapter studentPicAdapter;
    /**
     * Set by StudentHomeworkListActivity before it switches here; when it is null, onCreate
     * closes the activity.
     */
    public static HomeworkBean bean;

    private TextView post;
    private ImageView audioOperationButton;
    private TextView audioTime;
    private View audioParent;
    private View audioButton;
    private TextView audioText;

    /**
     * Binds every view and fills the header from the bean, then picks the student grid's mode from
     * the status: an editable grid whose image clicks reach mOnClickListener, or a read-only grid
     * that opens the image viewer.
     */
    private void initView() {
        teahcerImgParent = findViewById(R.id.student_hw_detail_teacherpic_list_parent);
        opinionParent = findViewById(R.id.student_hw_detail_opinion_parent);
        mTakePicDialog = new TakePictureDialog(this, mOnClickListener);
        back = findViewById(R.id.student_hw_detail_back);
        back.setOnClickListener(mOnClickListener);

        post = (TextView) findViewById(R.id.student_hw_detail_post);
        post.setOnClickListener(mOnClickListener);

        audioTime = (TextView) findViewById(R.id.student_hw_detail_audio_time);
        audioParent = findViewById(R.id.student_hw_detail_audio_parent);

        audioCancel = findViewById(R.id.student_hw_detail_audio_cancel);
        audioCancel.setOnClickListener(mOnClickListener);

        audioOperationButton = (ImageView) findViewById(R.id.student_hw_detail_addcontent);
        audioOperationButton.setOnClickListener(mOnClickListener);
        initAudioRecordButton();

        audioText = (TextView) findViewById(R.id.student_hw_detail_audio_text);

        audioButton = findViewById(R.id.student_hw_detail_audio_button);
        audioButton.setOnClickListener(mOnClickListener);

        opinion = (TextView) findViewById(R.id.student_hw_detail_opinion);
        info = (TextView) findViewById(R.id.student_hw_detail_info);
        info.setText(bean.getInfo());
        time = (TextView) findViewById(R.id.student_hw_detail_publish_time);
        time.setText(bean.getTime("MM.dd   HH:mm"));
        teacherPicList = (GridView) findViewById(R.id.student_hw_detail_teacherpic_list);
        studentPicList = (GridView) findViewById(R.id.student_hw_detail_studentpic_list);
        teacherPicAdapter = new HomeworkImageListAdapter(this, bean.getTeacherImageList(), true, null);
        teacherPicList.setAdapter(teacherPicAdapter);
        teacherPicList.setOnItemClickListener(mOnItemClickListener);

        if ("-1".equals(bean.getStatus())) {
            // The editable adapter receives the shared click listener, so tapping its image item
            // opens the take-picture dialog; it also gets the presenter's image map.
            studentPicAdapter = new HomeworkImageListAdapter(this, bean.getStudentImageList(), false, mOnClickListener);

            studentPicAdapter.setImgMap(mPresenter.getImgList());

        } else {
            post.setVisibility(View.GONE);
            audioCancel.setVisibility(View.GONE);
            audioOperationButton.setVisibility(View.GONE);
            studentPicAdapter = new HomeworkImageListAdapter(this, bean.getStudentImageList(), true, null);
            studentPicList.setOnItemClickListener(mOnItemClickListener);
        }
        // An empty teacher list hides the whole section; the list itself must not be null.
        if (bean.getTeacherImageList().size() == 0) {
            teahcerImgParent.setVisibility(View.GONE);
        }

        studentPicList.setAdapter(studentPicAdapter);
        // Only status "2" reveals the opinion; for other statuses its parent keeps the layout's
        // own visibility.
        if ("2".equals(bean.getStatus())) {
            opinionParent.setVisibility(View.VISIBLE);
            opinion.setText(bean.getReason());
        }
    }

    private boolean started;

    /**
     * 当前语音是否被取消
     * <p>
     * 按显示上下滑动可以区分此字段上下切换.
     */
    private boolean cancelled;

    private boolean touched = false; // whether or not touch event was called,
    // for ACTION_UP and ACTION_CANCEL event

    private void initAudioRecordButton() {
        // Returning true consumes every event, so the button keeps receiving MOVE and UP after
        // DOWN. A press starts recording, a move updates the cancel state, and a release or cancel
        // ends the recording with the result of isCancelled for the final position.
        audioOperationButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    MainActivity.checkMicPermission(StudentHomeworkDetailActivity.this);
                    touched = true;
                    onStartAudioRecord();
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    touched = false;
                    onEndAudioRecord(isCancelled(v, event));
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    touched = false;
                    cancelAudioRecord(isCancelled(v, event));
                }
                return true;
            }
        });
    }

    private HomeworkImageListAdapter teacherPicAdapter;

    /**
     * One listener serves the back button, post, the grid's image item, both dialog buttons, audio
     * delete and audio playback.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.student_hw_detail_back) {
                finish();

            } else if (v.getId() == R.id.student_hw_detail_post) {
                // Posting needs either a recording, shown by the visible audio row, or at least
                // one student image; with neither, only a toast appears.
                if (audioParent.getVisibility() == View.GONE
                        && bean.getStudentImageList().size() == 0) {
                    T.showShort(getString(R.string.qingxuanzeshangchuanneirong));
                } else {
                    mPresenter.postHomework();
                }

            } else if (v.getId() == R.id.homework_image_item_image) {
                mTakePicDialog.show();

            } else if (v.getId() == R.id.take_picture_by_album) {
                mTakePicDialog.dissmiss();
                pickImageFromAlbum();

            } else if (v.getId() == R.id.take_picture_by_camera) {
                // With the permission already granted the camera starts at once; otherwise
                // takePhoto waits for onRequestPermissionsResult.
                checkPermision();
                mTakePicDialog.dissmiss();
            } else if (v.getId() == R.id.student_hw_detail_audio_cancel) {
                audioParent.setVisibility(View.GONE);
                // Hiding the audio row also makes a later post attempt treat the homework as
                // having no recording.
                mPresenter.cancleAudio();
            } else if (v.getId() == R.id.student_hw_detail_audio_button) {
                mPresenter.onAudioClick(AudioManager.STREAM_MUSIC);

            }
        }
    };
    private TextView info;
    private TextView time;
    private View back;

    /**
     * Opens any app that returns an image; onActivityResult turns the returned content Uri into a
     * file path with FileUtil.
     */
    private void pickImageFromAlbum() {
        Intent intent = new Intent();
        /* 开启Pictures画面Type设定为image */
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        /* 使用Intent.ACTION_GET_CONTENT这个Action */
        startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE_ALBUM); // 取得相片后返回本画面
    }

    File tempFile;

    /**
     * Creates an empty timestamped jpg under the image folder, keeps it in tempFile and asks the
     * camera app to write into it, so the path is known before the result comes back.
     */
    private void takePhoto() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String fileName = "aaa" + System.currentTimeMillis() + ".jpg";
        File eschoolFolder = new File(Constant.IMAGE_FOLDER_PATH);
        if (!eschoolFolder.exists()) {
            eschoolFolder.mkdirs();
        }
        String image_path = Constant.IMAGE_FOLDER_PATH + File.separator + fileName;

        tempFile = new File(image_path);
        if (!tempFile.exists()) {
            try {
                tempFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT >= 24) {
            openCameraIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());
            temUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            grantUriPermission(getPackageName(), temUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            temUri = Uri.fromFile(tempFile);
        }
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, temUri);

        startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_PICTURE_CAMERA);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches append a path to the bean's student list and redraw the grid; a cancelled
        // pick leaves the list unchanged.
        if (requestCode == REQUEST_CODE_TAKE_PICTURE_ALBUM) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Any exception here, such as a null data intent or a failed path lookup, is
                    // printed and no image is added.
                    Uri imageUri = data.getData();
                    String filePath = FileUtil.getRealPathFromUri(this, imageUri);
                    bean.getStudentImageList().add(filePath);
                    studentPicAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } else if (requestCode == REQUEST_CODE_TAKE_PICTURE_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // tempFile outlives a recreation through the saved state. If it is null here,
                    // the exception is logged and no image is added.
                    bean.getStudentImageList().add(tempFile.getAbsolutePath());
                    studentPicAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    L.d(e.getMessage());
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so its path can travel in the bundle and be read back in onCreate.
        outState.putSerializable("tempFile", tempFile);
    }

    /**
     * Redraws the student grid after its backing list has been changed elsewhere.
     */
    public void refreshData() {
        studentPicAdapter.notifyDataSetChanged();
    }

    private void checkPermision() {
        L.d("checkPermision");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        } else {
            // Code 0x21 must match the case in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0x21);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0x21:
                // A denial or an empty result array does nothing and shows no message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Treats the touch as cancelled when the finger is left or right of the view, or more than 40
     * pixels above its top; moving below the view never cancels. Example: a view at (100, 500)
     * that is 200 wide gives rawX 350 > 300, so it cancels; rawY 455 < 460 also cancels; rawX 200
     * with rawY 470 keeps the clip.
     */
    private static boolean isCancelled(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return event.getRawX() < location[0] || event.getRawX() > location[0] + view.getWidth()
                || event.getRawY() < location[1] - 40;
    }

    /**
     * 开始录音
     */
    private void onStartAudioRecord() {
        // Keeps the screen on while recording; onEndAudioRecord clears the flag.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // started stays false when the presenter cannot start, which makes cancelAudioRecord
        // ignore later moves.
        started = mPresenter.startRecord();
        cancelled = false;

        if (!started) {
            T.showShort(R.string.recording_init_failed);
            return;
        }

        if (!touched)
            return;

    }

    /**
     * 录音结束
     */
    private void onEndAudioRecord(boolean cancel) {
        // A value of 0 under the KEEP_SCREEN_ON mask clears only that bit.
        getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Passes on whether the finger was released outside the area that isCancelled checks.
        mPresenter.completeRecord(cancel);
    }

    /**
     * 录音取消按钮
     */
    private void cancelAudioRecord(boolean cancel) {
        // Moves are ignored when no recording is running or the cancel state has not changed, so
        // cancelled changes only on a real transition.
        if (!started || (cancelled == cancel))
            return;
        cancelled = cancel;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made at the start of onCreate.
        mPresenter.registerObservers(false);
    }

    public void onMakeAudioSuccess(long time) {
        // time is in milliseconds, and the label adds one after whole-second division: 2500 gives
        // 2 + 1 = 3s, and exactly 3000 gives 4s.
        audioText.setText(getString(R.string.yuyinxiaoxi) + (time / 1000 + 1) + "s");
    }

    public void setAudioParent(boolean visiable) {
        if (visiable) {
            audioParent.setVisibility(View.VISIBLE);
        } else {
            audioParent.setVisibility(View.GONE);
        }
    }

    /**
     * @param time time in second
     */
    public void setAudioTime(int time) {
        audioTime.setText(time + "s");
    }

    /**
     * value is a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setAudioTimeVisiable(int value) {
        audioTime.setVisibility(value);
    }

    /**
     * Both grids open the viewer at the tapped position with their whole list. The casts need the
     * bean's lists to be ArrayList instances, otherwise they throw ClassCastException. The student
     * grid gets this listener only in read-only mode.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent == teacherPicList) {
                Intent intent = new Intent();
                intent.setClass(StudentHomeworkDetailActivity.this, ShowImageActivity.class);
                intent.putExtra("CURRENT_POSITION_TAG", position);
                intent.putStringArrayListExtra("IMAGE_LIST_TAG", (ArrayList<String>) bean.getTeacherImageList());
                StudentHomeworkDetailActivity.this.startActivity(intent);

            } else if (parent == studentPicList) {
                Intent intent = new Intent();
                intent.setClass(StudentHomeworkDetailActivity.this, ShowImageActivity.class);
                intent.putExtra("CURRENT_POSITION_TAG", position);
                intent.putStringArrayListExtra("IMAGE_LIST_TAG", (ArrayList<String>) bean.getStudentImageList());
                StudentHomeworkDetailActivity.this.startActivity(intent);
            }
        }
    };

}
