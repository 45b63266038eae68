/*
 * Lets a teacher switch between two panels with a radio group: one lists homework to correct for a
 * chosen class, the other composes and posts homework for a chosen course, with picked classes and
 * attached pictures. Course and class choices are read from the UserModel singleton, while the
 * homework list, checked class names and pictures are lists obtained from TeacherHomeworkPresenter
 * and handed to the adapters. The fragment calls notifyDataSetChanged on the matching adapter
 * after those lists change, and refreshCorrectHWList and publishSuccess are public so they can be
 * called from outside, such as by the presenter. Pictures come from the gallery or the camera; the
 * camera path goes through a runtime permission check, and the camera's target file survives
 * recreation through the saved state.
 */
package com.dalrifen.eschool.ui.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.CorrectHomeworkListAdapter;
import com.dalrifen.eschool.adapter.HomeworkImageListAdapter;
import com.dalrifen.eschool.adapter.PublishHWClassListAdapter;
import com.dalrifen.eschool.bean.ClassBean;
import com.dalrifen.eschool.bean.HomeworkBean;
import com.dalrifen.eschool.bean.LessonBean;
import com.dalrifen.eschool.dialog.AddClassDialog;
import com.dalrifen.eschool.dialog.TakePictureDialog;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.presenter.homework.TeacherHomeworkPresenter;
import com.dalrifen.eschool.ui.activity.homework.TeacherHomeworkManagerActivity;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.FileUtil;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.ScreenUtils;
import com.dalrifen.eschool.util.T;
import com.dalrifen.eschool.util.UISwitchUtil;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshBase;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeacherHomeworkFragment extends Fragment {

    /**
     * Set just before the manager screen opens; being static, it keeps the last tapped item across
     * every instance of this fragment.
     */
    public static HomeworkBean selectCorrectHW;

    /**
     * Cached root view, so a fragment whose view is rebuilt shows the same widgets and state
     * instead of inflating new ones.
     */
    private View view;
    private Drawable publishIcon;
    private Drawable correctIcon;

    private TextView courseSelectTV;
    private View correctParent;
    private View publishParent;
    private RadioGroup rg;
    private PullToRefreshListView correctWorkList;
    private CorrectHomeworkListAdapter mCorrectHomeworkListAdapter;
    private AddClassDialog mCourseSelectDialog;

    private TeacherHomeworkPresenter mPresenter;
    /**
     * Stays null until a course is known, either the first course at start-up or one picked in the
     * dialog; posting is refused while it is null.
     */
    private String courseId;
    private List<String> classNameList = new ArrayList<>();
    /**
     * Replaced as a whole, together with classNameList, whenever another course is selected.
     */
    public List<ClassBean> classList = new ArrayList<>();
    private TakePictureDialog mTakePicDialog;
    private AddClassDialog mPublishClassSelectDialog;
    private AddClassDialog mCorrectClassSelectDialog;

    private PublishHWClassListAdapter mClassAdapter;
    private GridView classSelectList;
    private GridView pictureList;
    private HomeworkImageListAdapter mHWPictureAdapter;
    private EditText publishInfoET;
    private TextView correctClassSelectTV;
    /**
     * Null when UserModel has no classes; otherwise it is the class whose homework the correction
     * list shows.
     */
    private ClassBean correctClass;
    private View mDone;

    /**
     * Tapping the add tile in the class grid opens the dialog for choosing which classes receive
     * the homework.
     */
    private View.OnClickListener mAddClassListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPublishClassSelectDialog.show();
        }
    };

    /**
     * The presenter is created here, before the view exists, because initView asks it for the
     * lists it binds. Restoring tempFile lets a camera result still find its file after the screen
     * is recreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new TeacherHomeworkPresenter(this);
        if (savedInstanceState != null) {
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("tempFile", tempFile);
    }

    /**
     * A View can have only one parent, so the cached view is detached from its old container
     * before being returned again. Adding a view that still has a parent throws
     * IllegalStateException. initView therefore runs once per fragment instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.teacher_homework_fragment_content, container, false);
            initView(view);
        }
        return view;
    }

    private RadioButton correctRB;
    private RadioButton publishRB;

    /**
     * setCompoundDrawables draws a drawable at its own bounds, so each icon gets explicit 18x19 dp
     * bounds first; without them the icons would not show. The first course and the first class
     * are chosen by default, and the homework list for that class is requested at once.
     */
    private void initView(View view) {
        correctIcon = getResources().getDrawable(R.drawable.correct_hw_rb_bg);
        correctIcon.setBounds(0, 0, ScreenUtils.dp2px(18, getActivity()), ScreenUtils.dp2px(19, getActivity()));
        publishIcon = getResources().getDrawable(R.drawable.publish_hw_rb_bg);
        publishIcon.setBounds(0, 0, ScreenUtils.dp2px(18, getActivity()), ScreenUtils.dp2px(19, getActivity()));

        correctRB = (RadioButton) view.findViewById(R.id.teacher_hw_correct);
        correctRB.setCompoundDrawables(null, correctIcon, null, null);
        publishRB = (RadioButton) view.findViewById(R.id.teacher_hw_publish);
        publishRB.setCompoundDrawables(null, publishIcon, null, null);
        courseSelectTV = (TextView) view.findViewById(R.id.teacher_hw_publish_course_select);
        courseSelectTV.setOnClickListener(mOnClickListener);
        // Only when the teacher has at least one course; otherwise courseId stays null and the
        // class lists stay empty.
        if(UserModel.getInstance().getCourseNameList().size() > 0) {
            courseSelectTV.setText(UserModel.getInstance().getCourseNameList().get(0));
            LessonBean bean = UserModel.getInstance().getCourseList().get(0);
            courseId = bean.getId();
            classList = bean.getClassList();
            classNameList = bean.getClassNameList();
        }

        mTakePicDialog = new TakePictureDialog(getActivity(), mOnClickListener);
        mCourseSelectDialog = new AddClassDialog(getActivity(), getString(R.string.xuanzekecheng), 4, UserModel.getInstance().getCourseNameList(), courseSelectListener, null);
        mCorrectClassSelectDialog = new AddClassDialog(getActivity(), getString(R.string.xuanzebanji), 2, UserModel.getInstance().getClassNameList(), classSelectListener, null);
        // Built after classNameList is taken from the first course, so it starts with that
        // course's classes. It is given the presenter's checked-name list, which the class grid
        // adapter also uses, so checks made here show in the grid once Done is pressed.
        mPublishClassSelectDialog = new AddClassDialog(getActivity(), getString(R.string.xuanzebanji), 2, classNameList, null, mPresenter.getCheckedClassNameList());
        mPublishClassSelectDialog.setOnDoneListener(mOnClickListener);
        publishInfoET = (EditText) view.findViewById(R.id.teacher_hw_publish_title);

        publishParent = view.findViewById(R.id.teacher_hw_publish_parent);
        correctParent = view.findViewById(R.id.teacher_hw_correct_parent);

        correctWorkList = (PullToRefreshListView) view.findViewById(R.id.teacher_hw_correct_worklist);
        correctWorkList.setOnItemClickListener(workClickListener);

        mCorrectHomeworkListAdapter = new CorrectHomeworkListAdapter(getActivity(), mPresenter.getHwList());
        correctWorkList.setAdapter(mCorrectHomeworkListAdapter);
        correctWorkList.setOnRefreshListener(pullListener);

        correctClassSelectTV = (TextView) view.findViewById(R.id.teacher_hw_correct_class_select);
        correctClassSelectTV.setOnClickListener(mOnClickListener);
        if(UserModel.getInstance().getClasses().size() > 0) {
            correctClass = UserModel.getInstance().getClasses().get(0);
            correctClassSelectTV.setText(correctClass.getName());
            mPresenter.setSelectedClassName(correctClass.getName());
            mPresenter.requestCorrectWorkList(correctClass.getId());
        }

        rg = (RadioGroup) view.findViewById(R.id.teacher_hw_rg);
        rg.setOnCheckedChangeListener(mOnCheckedChangeListener);

        classSelectList = (GridView) view.findViewById(R.id.teacher_hw_publish_class_list);
        // The grid shows the checked class names plus an add tile wired to mAddClassListener.
        mClassAdapter = new PublishHWClassListAdapter(getActivity(), mPresenter.getCheckedClassNameList(), mAddClassListener);
        classSelectList.setAdapter(mClassAdapter);

        // The pictures grid reads paths from the presenter's picture list, and the camera and
        // album results append to that list.
        mHWPictureAdapter = new HomeworkImageListAdapter(getActivity(), mPresenter.getPicturesList(), false, mOnClickListener);
        mHWPictureAdapter.setImgMap(mPresenter.getImgList());
        pictureList = (GridView) view.findViewById(R.id.teacher_hw_publish_image_list);
        pictureList.setAdapter(mHWPictureAdapter);

        mDone = view.findViewById(R.id.teacher_hw_publish_post);
        mDone.setOnClickListener(mOnClickListener);

    }

    /**
     * One listener serves several views, including buttons inside the dialogs, and picks the
     * action by view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.teacher_hw_correct_class_select) {
                mCorrectClassSelectDialog.show();
            } else if (view.getId() == R.id.teacher_hw_publish_post) {
                // Trimmed, so a requirement made only of spaces counts as empty and is refused.
                String info = publishInfoET.getText().toString().trim();
                // The course is checked before the text, so with neither set only the course
                // prompt is shown.
                if(courseId == null) {
                    T.showShort(getString(R.string.qingxuanzekecheng));
                } else if(TextUtils.isEmpty(info)) {
                    T.showShort(getString(R.string.qingshuruzuoyeyaoqiu));
                } else {
                    mPresenter.postHomework(info, courseId);
                }
            } else if (view.getId() == R.id.add_class_dialog_done) {
                // The dialog edits the shared checked list directly, so only a redraw of the grid
                // is needed here.
                mPublishClassSelectDialog.dissmiss();
                mClassAdapter.notifyDataSetChanged();
            } else if (view.getId() == R.id.homework_image_item_image) {
                mTakePicDialog.show();
            } else if (view.getId() == R.id.take_picture_by_album) {
                mTakePicDialog.dissmiss();
                pickImageFromAlbum();
            } else if (view.getId() == R.id.take_picture_by_camera) {
                // Either opens the camera at once or asks for the permission; in the second case
                // the camera opens later from onRequestPermissionsResult.
                L.d("checkPermision");
                checkPermision();
                mTakePicDialog.dissmiss();
            } else if (view.getId() == R.id.teacher_hw_publish_course_select) {
                mCourseSelectDialog.show();
            }
        }
    };

    /**
     * Exactly one of the two panels is visible for each recognised button.
     */
    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.teacher_hw_correct) {
                correctParent.setVisibility(View.VISIBLE);
                publishParent.setVisibility(View.GONE);
            } else if (checkedId == R.id.teacher_hw_publish) {
                correctParent.setVisibility(View.GONE);
                publishParent.setVisibility(View.VISIBLE);
            }
        }
    };

    private AdapterView.OnItemClickListener workClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            Map<String, Object> map = new HashMap<String, Object>();
            // The clicked position is shifted down by one before indexing the adapter, so a tap
            // reported at position 3 reads item 2.
            selectCorrectHW = mCorrectHomeworkListAdapter.getItem(position - 1);
            map.put("HOMEWORK_ID_TAG", mCorrectHomeworkListAdapter.getItem(position - 1).getId());
            // The class id comes from the presenter, not from correctClass.
            map.put("CLASS_ID_TAG", mPresenter.getSelectedClassId());
            UISwitchUtil.switcher(getActivity(), map, TeacherHomeworkManagerActivity.class);
        }
    };

    private AdapterView.OnItemClickListener classSelectListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The position indexes getClasses(), while the dialog shows getClassNameList(), so the
            // two lists are expected to share one order.
            correctClass = UserModel.getInstance().getClasses().get(position);
            correctClassSelectTV.setText(correctClass.getName());
            mPresenter.setSelectedClassName(correctClass.getName());
            mPresenter.requestCorrectWorkList(correctClass.getId());
            mCorrectClassSelectDialog.dissmiss();
        }
    };

    /**
     * Switching course replaces the class choices shown in the publish dialog with those of the
     * new course.
     */
    private AdapterView.OnItemClickListener courseSelectListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            LessonBean bean = UserModel.getInstance().getCourseList().get(position);
            courseId =  bean.getId();
            classNameList = bean.getClassNameList();
            mPublishClassSelectDialog.setData(classNameList);
            classList = bean.getClassList();
            // Checked names from the old course are dropped, so no class of another course stays
            // selected; the grid is redrawn at the end to show the empty choice.
            mPresenter.getCheckedClassNameList().clear();
            courseSelectTV.setText(bean.getLessonName());
            mCourseSelectDialog.dissmiss();
            mClassAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Pull-down and pull-up both reload the whole list for the selected class. Pull-up does not
     * fetch a further page. With no class there is nothing to load, and the pull just ends.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            if (correctClass != null) {
                mPresenter.requestCorrectWorkList(correctClass.getId());
            } else {
                refreshView.onRefreshComplete();
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            if (correctClass != null) {
                mPresenter.requestCorrectWorkList(correctClass.getId());
            } else {
                refreshView.onRefreshComplete();
            }
        }
    };

    private Uri temUri;
    /**
     * The two request codes tell onActivityResult whether a result comes from the camera or from
     * the gallery.
     */
    private int REQUEST_CODE_TAKE_PICTURE_CAMERA = 11;
    private int REQUEST_CODE_TAKE_PICTURE_ALBUM = 22;

    /**
     * Asks any app that provides images for one picture; the chosen item returns as a content Uri
     * in onActivityResult.
     */
    private void pickImageFromAlbum() {
        Intent intent = new Intent();
        /* 开启Pictures画面Type设定为image */
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        /* 使用Intent.ACTION_GET_CONTENT这个Action */
        startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE_ALBUM);
        /* 取得相片后返回本画面 */
    }

    /**
     * Set by takePhoto and read when the camera returns; it is also written to the saved state.
     */
    File tempFile;

    /**
     * The file name joins a fixed prefix with the current time in milliseconds, for example a time
     * of 1000 gives aaa1000.jpg, and the folder is created first if missing. The camera writes to
     * the EXTRA_OUTPUT Uri, so the result handler uses tempFile rather than the returned intent.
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

        if (Build.VERSION.SDK_INT >= 24) {
            openCameraIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
            openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());
            temUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            getActivity().grantUriPermission(getActivity().getPackageName(), temUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            // Below API 24 the plain file Uri is handed to the camera.
            temUri = Uri.fromFile(tempFile);
        }
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, temUri);
        startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_PICTURE_CAMERA);
    }

    /**
     * Requests other than the two codes are ignored. Any exception while reading a result is
     * printed, and no picture is added.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        if (requestCode == REQUEST_CODE_TAKE_PICTURE_ALBUM) {
            // A cancelled pick adds nothing.
            if (resultCode == Activity.RESULT_OK) {
                try {

                    Uri imageUri = data.getData();
                    // Turns the content Uri into a file path so the picture list holds paths for
                    // both sources.
                    String filePath = FileUtil.getRealPathFromUri(getActivity(), imageUri);
                    mPresenter.getPicturesList().add(filePath);
                    mHWPictureAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if(requestCode == REQUEST_CODE_TAKE_PICTURE_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // This relies on tempFile still holding the path chosen in the latest
                    // takePhoto call; the saved state keeps it when the screen is recreated.
                    mPresenter.getPicturesList().add(tempFile.getAbsolutePath());
                    mHWPictureAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Also ends a pull that may be in progress, so the refresh indicator stops once the list is
     * redrawn.
     */
    public void refreshCorrectHWList() {
        mCorrectHomeworkListAdapter.notifyDataSetChanged();
        correctWorkList.onRefreshComplete();
    }

    /**
     * Redraws both grids so they show the presenter's current pictures and classes, empties the
     * requirement text and reloads the homework list of the selected correction class.
     */
    public void publishSuccess() {
        T.showShort(getString(R.string.fabuchenggong));
        mHWPictureAdapter.notifyDataSetChanged();
        mClassAdapter.notifyDataSetChanged();
        publishInfoET.setText(null);
        mPresenter.requestCorrectWorkList(correctClass.getId());

    }

    /**
     * With the permission already granted the camera opens straight away.
     */
    private void checkPermision() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        } else {
            // Asked through the fragment, so the result arrives in this fragment's
            // onRequestPermissionsResult with request code 33
            requestPermissions(
                    new String[]{android.Manifest.permission.CAMERA},
                    33);
        }
    }

    /**
     * Only request code 33 is handled; a denial or an empty result array leaves the camera closed
     * without any message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 33:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                }
                return;
        }
    }
}
