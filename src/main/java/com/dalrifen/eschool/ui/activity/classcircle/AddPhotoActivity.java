/*
 * Lets a user post a photo album with a short description to one class through AddPhotoPresenter.
 * If the user has any classes, the first one is preselected, and a list dialog can replace that
 * choice. Pictures come from the album picker or from a camera capture behind a permission check.
 * Each result adds a file path to the presenter's picture list and refreshes the grid adapter.
 * Posting needs a class, a non-empty description and at least one picture.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.HomeworkImageListAdapter;
import com.dalrifen.eschool.bean.ClassBean;
import com.dalrifen.eschool.dialog.AddClassDialog;
import com.dalrifen.eschool.dialog.TakePictureDialog;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.presenter.classcircle.AddPhotoPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.FileUtil;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.MyUtil;
import com.dalrifen.eschool.util.T;

import java.io.File;

public class AddPhotoActivity extends BaseActivity{

	
	private TakePictureDialog mTakePicDialog;
	private EditText addInfo;
	private View back;
	private View post;
	private GridView pictureList;
	private HomeworkImageListAdapter mHWPictureAdapter;
	private TextView classSelectTV;
	private AddClassDialog mClassSelectDialog;
	/**
	 * This stays null until a class is preselected or chosen, and the post branch refuses to
	 * continue while it is null.
	 */
	private ClassBean selectedClassBean;
	private AddPhotoPresenter mPresenter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_photo);
		// Created before initView, which reads the picture list and image map from it.
		mPresenter = new AddPhotoPresenter(this);
		initView();
	}
	
	private void initView(){
		mTakePicDialog = new TakePictureDialog(this, mOnClickListener);
		mHWPictureAdapter = new HomeworkImageListAdapter(this, mPresenter.getPicturesList(), false, mOnClickListener);
		mHWPictureAdapter.setImgMap(mPresenter.getImgMap());
		back = findViewById(R.id.add_photo_back);
		back.setOnClickListener(mOnClickListener);
		classSelectTV = (TextView)findViewById(R.id.add_photo_select_class);
		classSelectTV.setOnClickListener(mOnClickListener);
		// With no classes, the label keeps its layout text and selectedClassBean stays null, so
		// posting is blocked until the dialog supplies a class.
		if(UserModel.getInstance().getClasses().size()>0){
			selectedClassBean = UserModel.getInstance().getClasses().get(0);
			classSelectTV.setText(selectedClassBean.getName());
		}
		post = findViewById(R.id.add_photo_post);
		post.setOnClickListener(mOnClickListener);
		pictureList = (GridView)findViewById(R.id.add_photo_img_list);
		pictureList.setAdapter(mHWPictureAdapter);
		addInfo = (EditText)findViewById(R.id.add_photo_info);
		// The description gets a limit of 100 through MyUtil.setInputLimit.
		MyUtil.setInputLimit(addInfo, 100);
		// Unlike the notice screen, this dialog gets an item listener and no checked list, so one
		// tap picks one class.
		mClassSelectDialog = new AddClassDialog(this, getString(R.string.xuanzebanji), 2, UserModel.getInstance().getMyClassNameList(), classSelectListener, null);
	}
	
	private AdapterView.OnItemClickListener classSelectListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The position indexes getClasses(), so this relies on getMyClassNameList listing the
			// classes in that same order.
			selectedClassBean = UserModel.getInstance().getClasses().get(position);
			classSelectTV.setText(selectedClassBean.getName());
			mClassSelectDialog.dissmiss();
		}
	};
	
	/**
	 * This listener is built at construction so initView can pass it on. It dispatches each button
	 * and dialog click by view id and ignores ids that match no branch.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.homework_image_item_image){//点击了+放置照片控件
				mTakePicDialog.show();
			}else if(v.getId()==R.id.take_picture_by_album){//从相册选取照片
				mTakePicDialog.dissmiss();
				pickImageFromAlbum();
			}else if(v.getId()==R.id.take_picture_by_camera){//拍照
				// This either opens the camera right away or asks for CAMERA permission; the
				// picture dialog closes in both cases.
				checkPermision();
				mTakePicDialog.dissmiss();
			}else if(v.getId()==R.id.add_photo_back){//点击返回按钮
				finish();
			}else if(v.getId()==R.id.add_photo_select_class){//点击了选择班级按钮
				mClassSelectDialog.show();
			}else if(v.getId()==R.id.add_photo_post){//点击了发布按钮
				// The checks run in the order class, description, pictures, and only the first
				// failing one is reported. A whitespace-only description counts as empty because
				// of trim.
				if(selectedClassBean==null){
					T.showShort(getString(R.string.qingxuanzebanji));
				}else {
					String info = addInfo.getText().toString().trim();
					if(TextUtils.isEmpty(info)){
						T.showShort(getString(R.string.qingshuruxiangcemiaoshu));
					}else {
						if(mPresenter.getPicturesList().size()==0){
							T.showShort(getString(R.string.qingtianjiaxiangpian));
						}else {
							// Only the class id and the trimmed description go in as arguments.
							mPresenter.postPhotoAlbum(selectedClassBean.getId(), info);
						}
					}	
				}
			}
			
		}
	};
	
	
	/**
	 * These codes only need to differ so onActivityResult can route the camera and album results.
	 */
	private int REQUEST_CODE_TAKE_PICTURE_CAMERA = 11;
	private int REQUEST_CODE_TAKE_PICTURE_ALBUM = 22;
	private void pickImageFromAlbum(){
        Intent intent = new Intent();
        /* 开启Pictures画面Type设定为image */
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        /* 取得相片后返回本画面 */
        startActivityForResult(intent,REQUEST_CODE_TAKE_PICTURE_ALBUM);
	}
	
	private void takePhoto(){
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A name built from the current milliseconds gives captures at different moments different
        // files.
        String fileName = "aaa"+System.currentTimeMillis()+".jpg";
        File eschoolFolder = new File(Constant.IMAGE_FOLDER_PATH);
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
        // EXTRA_OUTPUT tells the camera app to write the full-size image to temUri.
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,temUri);
        startActivityForResult(openCameraIntent,REQUEST_CODE_TAKE_PICTURE_CAMERA);
	}

    private Uri temUri;
    /**
     * This holds the path of the pending capture. It is set in takePhoto and read when the camera
     * result arrives, because the result intent itself is not used.
     */
    File tempFile;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result other than RESULT_OK adds nothing. For the album, FileUtil turns the returned
		// content Uri into a file path, and an exception before the add leaves the list unchanged.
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
		
		L.d("checkPermision");
			int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
			if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {//有调起相机拍照。
			
				takePhoto();
	
			} else {//没有权限，申请权限。
				// The request code 33 ties this request to the case in onRequestPermissionsResult,
				// which takes the photo only when the first result is granted.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 33);
			}
	}
	
	 @Override 
	 public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) { 
		 switch(requestCode){ 
		 case 33:
			 L.d("dsafdasdfa");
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
