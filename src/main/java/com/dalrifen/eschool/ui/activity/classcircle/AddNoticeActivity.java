/*
 * Lets a user write a class notice with a title, body text, attached pictures and chosen classes,
 * then hands it to AddNoticePresenter for posting. One click listener routes the buttons by view
 * id. The picture dialog leads either to the album picker or, through a camera permission check,
 * to a capture into a new file. Both results append a path to the presenter's picture list and
 * then refresh the grid adapter. The class dialog and the class grid are both built over the
 * presenter's checked-class list, and tempFile is saved and restored so a capture result still
 * finds its file after recreation.
 */
package com.dalrifen.eschool.ui.activity.classcircle;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.GridView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.HomeworkImageListAdapter;
import com.dalrifen.eschool.adapter.PublishHWClassListAdapter;
import com.dalrifen.eschool.dialog.AddClassDialog;
import com.dalrifen.eschool.dialog.TakePictureDialog;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.presenter.classcircle.AddNoticePresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.FileUtil;
import com.dalrifen.eschool.util.MyUtil;
import com.dalrifen.eschool.util.T;

import java.io.File;

public class AddNoticeActivity extends BaseActivity{

	private TakePictureDialog mTakePicDialog;
	private EditText addInfo;
	private EditText addTitle;
	private View back;
	private View post;
	private GridView pictureList;
	private GridView classSelectList;
	private HomeworkImageListAdapter mHWPictureAdapter;
	private PublishHWClassListAdapter mClassAdapter;
	private AddClassDialog mClassSelectDialog;
	private AddNoticePresenter mPresenter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_notice);
		// The presenter is created before initView because the adapters and the class dialog take
		// their lists from it.
		mPresenter = new AddNoticePresenter(this);
		initView();
		if (savedInstanceState != null) {
			// This runs after initView and stays null unless takePhoto ran before the state was
			// saved.
			tempFile = (File) savedInstanceState.getSerializable("tempFile");
		}
	}
	
	private void initView(){
		mTakePicDialog = new TakePictureDialog(this, mOnClickListener);
		// The adapter receives mOnClickListener, whose homework_image_item_image branch opens the
		// picture dialog.
		mHWPictureAdapter = new HomeworkImageListAdapter(this, mPresenter.getPicturesList(), false, mOnClickListener);
		mHWPictureAdapter.setImgMap(mPresenter.getImgMap());
		back = findViewById(R.id.add_notice_back);
		back.setOnClickListener(mOnClickListener);
		post = findViewById(R.id.add_notice_post);
		post.setOnClickListener(mOnClickListener);
		pictureList = (GridView)findViewById(R.id.add_notice_img_list);
		pictureList.setAdapter(mHWPictureAdapter);
		addTitle = (EditText)findViewById(R.id.add_notice_title_et);
		// Title and body get separate limits, 100 and 500, through MyUtil.setInputLimit.
		MyUtil.setInputLimit(addTitle, 100);
		addInfo =  (EditText)findViewById(R.id.add_notice_info);
		MyUtil.setInputLimit(addInfo, 500);
		// The dialog and the class grid below are given the same getter's checked-class name list,
		// and the grid redraws from that list when the dialog's done button is clicked.
		mClassSelectDialog = new AddClassDialog(this, getString(R.string.xuanzebanji), 2, UserModel.getInstance().getMyClassNameList(), null, mPresenter.getCheckedClassNameList());
		mClassSelectDialog.setOnDoneListener(mOnClickListener);
		classSelectList = (GridView)findViewById(R.id.add_notice_class_list);
		mClassAdapter = new PublishHWClassListAdapter(this, mPresenter.getCheckedClassNameList(), mAddClassListener);
		classSelectList.setAdapter(mClassAdapter);
	}
	
	/**
	 * This is a separate listener for the class grid, passed to PublishHWClassListAdapter; any
	 * click it receives opens the class dialog.
	 */
	private OnClickListener mAddClassListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mClassSelectDialog.show();
		}
	};
	
	/**
	 * Field initializers run when the activity is constructed, so this listener exists before
	 * onCreate calls initView and hands it to the dialogs, the adapter and the buttons. An id
	 * matching no branch is ignored.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.add_class_dialog_done){//点击了选择班级对话框的完成按钮
				mClassSelectDialog.dissmiss();
				mClassAdapter.notifyDataSetChanged();
			}else if(v.getId()==R.id.homework_image_item_image){//点击了+放置照片控件
				mTakePicDialog.show();
			}else if(v.getId()==R.id.take_picture_by_album){//从相册选取照片
				mTakePicDialog.dissmiss();
				pickImageFromAlbum();
			}else if(v.getId()==R.id.take_picture_by_camera){//拍照
				// The permission check either starts the camera now or asks for CAMERA permission,
				// and the dialog closes in both cases.
				checkPermision();
				mTakePicDialog.dissmiss();
			}else if(v.getId()==R.id.add_notice_back){//点击返回按钮
				finish();
			}else if(v.getId()==R.id.add_notice_post){//点击了发布按钮
				// The checks run in order, empty title and then empty body. Because of trim,
				// whitespace-only text counts as empty. Only when both are present does the
				// presenter post, with the trimmed values.
				String title = addTitle.getText().toString().trim();
				if(TextUtils.isEmpty(title)){
					T.showShort(getString(R.string.qingshurutongzhibiaoti));
				}else {
					String info = addInfo.getText().toString().trim();
					if(TextUtils.isEmpty(info)){
						T.showShort(getString(R.string.qiingshurutongzhineirong));
					}else {
						mPresenter.postNotice(title, info);
					}	
				}
			}
			
		}
	};
	
	
	/**
	 * These request codes only need to differ so onActivityResult can tell the camera result from
	 * the album result.
	 */
	private int REQUEST_CODE_TAKE_PICTURE_CAMERA = 11;
	private int REQUEST_CODE_TAKE_PICTURE_ALBUM = 22;
	private void pickImageFromAlbum(){
        Intent intent = new Intent();
        /* 开启Pictures画面Type设定为image */
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent,REQUEST_CODE_TAKE_PICTURE_ALBUM);
	}
	
	private void takePhoto(){
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Each capture is named from the current time in milliseconds, so captures taken at
        // different milliseconds get different files.
        String fileName = "aaa"+System.currentTimeMillis()+".jpg";
        File eschoolFolder = new File(Constant.IMAGE_FOLDER_PATH);
        // This creates the folder and any missing parents before the camera is asked to write into
        // it.
        if(!eschoolFolder.exists()){
        	eschoolFolder.mkdirs();
        }
        String image_path = Constant.IMAGE_FOLDER_PATH+File.separator+fileName;
        tempFile = new File(image_path);
        if(Build.VERSION.SDK_INT>=24){

            openCameraIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());
             temUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

            grantUriPermission(getPackageName(), temUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        }else{
            temUri = Uri.fromFile(tempFile);
        }
        // EXTRA_OUTPUT tells the camera app where to write the full-size image.
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,temUri);
        startActivityForResult(openCameraIntent,REQUEST_CODE_TAKE_PICTURE_CAMERA);
	}

    /**
     * tempFile holds the target of the pending capture. The camera result intent is not read, so
     * this path is the only record of where the photo went; the saved state keeps it when the
     * activity is recreated.
     */
    private Uri temUri;
    File tempFile;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("tempFile", tempFile);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result other than RESULT_OK, such as a cancelled picker, adds nothing. If an exception
		// is thrown before the add, for example on missing data, it is printed and the list stays
		// as it was.
		if(requestCode==REQUEST_CODE_TAKE_PICTURE_ALBUM){
			if(resultCode==RESULT_OK){
				try {
					Uri imageUri = data.getData();
					String filePath = FileUtil.getRealPathFromUri(this, imageUri);
					mPresenter.getPicturesList().add(filePath);
					mHWPictureAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else if(requestCode==REQUEST_CODE_TAKE_PICTURE_CAMERA){
			if(resultCode==RESULT_OK){
				try {
					// If tempFile is null here, the NullPointerException is caught and printed and
					// no path is added.
					mPresenter.getPicturesList().add(tempFile.getAbsolutePath());
					mHWPictureAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	private void checkPermision(){
		int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {//有调起相机拍照。
			takePhoto();
		} else {//没有权限，申请权限。
			// The request code 33 is matched in onRequestPermissionsResult, so in this branch the
			// photo is taken only from that callback.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 33);
		}
	}
	
	 @Override 
	 public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) { 
		 switch(requestCode){ 
		 case 33:
			 //如果用户同意权限ContextCompat.checkSelfPermission（）会返回PERMISSION_GRANTED
			 if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				 takePhoto();
			}
			break;
		default:
			break; 
		 } 
	 }
	 
	 
	/**
	 * Shows the success message and closes the screen; nothing in this class calls it.
	 */
	public void postSuccess(){
		T.showShort(getString(R.string.fabuchenggong));
		finish();
	}
}
