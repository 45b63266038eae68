/*
 * Lets the signed-in teacher or parent edit their name and profile picture and, for parents, a
 * receiving address; it also opens password change and school card binding and handles logout.
 * initView fills the fields from the UserModel singleton. A new picture comes either from a
 * gallery pick or from a camera shot written to tempFile, and the camera path is gated by a
 * runtime permission request. Both the back button and system back go through myFinish, which
 * passes only the changed values and the chosen bitmap to MineSettingPresenter and then closes.
 */
package com.dalrifen.eschool.ui.activity.mine;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalrifen.eschool.MyApplication;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.dialog.TakePictureDialog;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.presenter.mine.MineSettingPresenter;
import com.dalrifen.eschool.ui.activity.LoginActivity;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.FileUtil;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.MyUtil;
import com.dalrifen.eschool.util.PreferenceManager;
import com.dalrifen.eschool.util.T;
import com.dalrifen.eschool.util.UISwitchUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import java.io.File;
import java.io.IOException;

public class MineSettingActivity extends BaseActivity {
	private View back;
	private View logout;
	private View changePassword;
	private View bindSchoolCard;
	private ImageView myHead;
	private MineSettingPresenter mPresenter;
	private Bitmap mHeadImg;
	private UserModel um;
	private TextView childName;
	private EditText name;
	private TextView phoneNum;
	private EditText receivingAddress;
	private TakePictureDialog mTakePicDialog;
	private View addressParent;
	private View studentNameParent;

	/**
	 * Shared by the screen and the picture dialog, so the dialog's album and camera buttons are
	 * dispatched here too.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.mine_setting_back) {
				// Back saves rather than just closing; see myFinish.
				myFinish();
			} else if (v.getId() == R.id.mine_setting_change_password) {
				UISwitchUtil.switcher(MineSettingActivity.this, ResetPasswordActivity.class);
			} else if (v.getId() == R.id.mine_setting_bind_schoolcard_parent) {
				UISwitchUtil.switcher(MineSettingActivity.this, StudentBindCardActivity.class);
			} else if (v.getId() == R.id.mine_setting_head_img) {
				mTakePicDialog.show();
			} else if (v.getId() == R.id.take_picture_by_album) {
				mTakePicDialog.dissmiss();
				pickImageFromAlbum();
			} else if (v.getId() == R.id.take_picture_by_camera) {
				// The permission is checked first; the camera opens either right away or after the
				// user grants it in onRequestPermissionsResult.
				MineSettingActivity.this.checkPermision();
				mTakePicDialog.dissmiss();
			} else if (v.getId() == R.id.mine_setting_logout) {
				// Local user state, the IM session and saved preferences are all cleared before
				// the login screen starts.
				um.logout();
				NIMClient.getService(AuthService.class).logout(); //退出IM的登录
				// 退出登录到登录界面
				PreferenceManager.getInstance().clearData();
				// NEW_TASK with CLEAR_TASK removes every activity of the task, so back from the
				// login screen cannot return here; the zero transition skips the switch animation.
				Intent intent = new Intent(MineSettingActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_setting);
		mPresenter = new MineSettingPresenter(this);
		initView();
	}

	private void initView() {
		mTakePicDialog = new TakePictureDialog(this, mOnClickListener);
		back = findViewById(R.id.mine_setting_back);
		back.setOnClickListener(mOnClickListener);
		logout = findViewById(R.id.mine_setting_logout); // 退出登录的按钮
		logout.setOnClickListener(mOnClickListener);
		changePassword = findViewById(R.id.mine_setting_change_password);
		changePassword.setOnClickListener(mOnClickListener);
		bindSchoolCard = findViewById(R.id.mine_setting_bind_schoolcard_parent);
		bindSchoolCard.setOnClickListener(mOnClickListener);
		myHead = (ImageView) findViewById(R.id.mine_setting_head_img);
		myHead.setOnClickListener(mOnClickListener);
		childName = (TextView) findViewById(R.id.mine_setting_student_name);
		addressParent = findViewById(R.id.mine_setting_bind_buy_position_parent);
		studentNameParent = findViewById(R.id.mine_setting_student_name_parent);
		phoneNum = (TextView) findViewById(R.id.mine_setting_phone_number);
		receivingAddress = (EditText) findViewById(R.id.mine_setting_bind_buy_position);
		MyUtil.setInputLimit(receivingAddress, 500);
		name = (EditText) findViewById(R.id.mine_setting_parent_name);
		MyUtil.setInputLimit(name, 20);
		name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				name.setCursorVisible(hasFocus);
			}
		});

		receivingAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				receivingAddress.setCursorVisible(hasFocus);
			}
		});

		um = UserModel.getInstance();

		// Teachers get three rows hidden and see their teacher name; parents see address, student
		// name and parent name.
		if (MyApplication.isTeacher()) {
			addressParent.setVisibility(View.GONE);  //老师隐藏 家庭住址的输入
			studentNameParent.setVisibility(View.GONE); //老师不需要在这里输入学生昵称
			bindSchoolCard.setVisibility(View.GONE); // 老师不需要绑定校园卡
			name.setText(um.getTeacherName());
		} else {
			receivingAddress.setText(um.address);
			childName.setText(um.getStudentName());
			name.setText(um.getParentName());
		}
		phoneNum.setText(um.getMobile());
		// The stored picture path gets Constant.IMAGE_URL prepended; with no path the layout's own
		// image stays, and a failed load shows the default icon.
		if (! TextUtils.isEmpty(um.getHeaderPicUrl())) {
			Glide.with(this).load(Constant.IMAGE_URL + um.getHeaderPicUrl())
					.error(R.drawable.default_head_icon).centerCrop().crossFade().into(myHead);
		}
	}

	/**
	 * 返回Uri
	 */
	private Uri temUri;

	/**
	 * Request codes that let onActivityResult tell camera and album results apart.
	 */
	private int REQUEST_CODE_TAKE_PICTURE_CAMERA = 11;
	private int REQUEST_CODE_TAKE_PICTURE_ALBUM = 22;

	/**
	 * 选择照片
	 */
	private void pickImageFromAlbum() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE_ALBUM);
	}


	File tempFile;

	/**
	 * 拍摄照片
	 */
	private void takePhoto() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file name is made unique with the current time in milliseconds; the file is created
		// up front if absent, and a failure is only printed while the camera is still launched.
		String f = "aaa" + System.currentTimeMillis() + ".jpg";
		String image_path = Environment.getExternalStorageDirectory() + File.separator + f;
		tempFile = new File(image_path);
		if (!tempFile.exists()) {
			//文件不存在则新建文件
			try {
				tempFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (Build.VERSION.SDK_INT >= 24) {//如果是7.0的系统
			openCameraIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			ContentValues contentValues = new ContentValues(1);
			contentValues.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());
			temUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
			grantUriPermission(getPackageName(), temUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} else { // 小于7.0的系统
			temUri = Uri.fromFile(tempFile);
		}
		// With EXTRA_OUTPUT set, the camera writes the image to this Uri, so the camera branch of
		// onActivityResult reads tempFile rather than the result intent.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, temUri);
		startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_PICTURE_CAMERA);
	}

	/**
	 * 接受选择照片和拍摄照片的结果
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Both branches decode a scaled bitmap into mHeadImg, which myFinish later uploads; a null
		// decode shows the default icon and leaves mHeadImg null, an exception is only logged, and
		// a cancelled result changes nothing.
		if (requestCode == REQUEST_CODE_TAKE_PICTURE_ALBUM) { //从相册中选择照片
			if (resultCode == RESULT_OK) {
				try {
					Uri imageUri = data.getData();
					// The gallery returns a Uri, which FileUtil turns into a file path for
					// decoding.
					String path = FileUtil.getRealPathFromUri(MineSettingActivity.this, imageUri);
					mHeadImg = FileUtil.getScaleBitmap(path);
					if (mHeadImg == null) {
						myHead.setImageResource(R.drawable.default_head_icon);
					} else {
						myHead.setImageBitmap(mHeadImg);
					}
				} catch (Exception e) {
					L.d(e.getMessage());
				}
			}
		} else if (requestCode == REQUEST_CODE_TAKE_PICTURE_CAMERA) {  //拍摄照片的结果
			if (resultCode == RESULT_OK) {
				try {
					String path = tempFile.getAbsolutePath();
					mHeadImg = FileUtil.getScaleBitmap(path);
					if (mHeadImg == null) {
						myHead.setImageResource(R.drawable.default_head_icon);
					} else {
						myHead.setImageBitmap(mHeadImg);
					}
				} catch (Exception e) {
					L.d(e.getMessage());
				}
			}
		}
	}

	private void checkPermision() {
		L.d("checkPermision");
		int checkCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		if (checkCameraPermission == PackageManager.PERMISSION_GRANTED) {
			takePhoto();
		} else {//申请权限
			// 0X21 must match the case in onRequestPermissionsResult; a denial there does nothing,
			// so the user has to tap the camera option again.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0X21);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 0X21:
				// The results array can be empty when the request is interrupted, hence the length
				// check before reading the first entry.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					takePhoto();
				}
		}
	}

	/**
	 * Returns the newly chosen picture, or null if none was chosen on this screen.
	 */
	public Bitmap getHeadBitmap() {
		return mHeadImg;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity itself, outside the input boxes, drops their focus,
		// and the focus listeners then hide both cursors.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			name.clearFocus();
			receivingAddress.clearFocus();
		}
		return super.onTouchEvent(event);
	}


	/**
	 * 上传个人资料
	 */
	private void myFinish() {
		String nameString = name.getText().toString().trim();
		String address = receivingAddress.getText().toString().trim();

		// An empty name blocks saving: a toast is shown and the screen stays open.
		if (TextUtils.isEmpty(nameString)) {
			T.showShort(getString(R.string.qingtianxiexingming));
		} else {
			// Unchanged values become null, which the presenter is handed to mean no change; for
			// example, a parent who keeps the same name but types a new address sends null,
			// mHeadImg and the new address.
			if (nameString.equals(MyApplication.isTeacher() ? um.getTeacherName() : um.getParentName())) {
				nameString = null; //如果输入的内容没有变就置为null，表示不变
			}
			if (address.equals(um.address)) {
				address = null; //如果输入的内容没有变就置为null，表示不变
			}
			// mHeadImg is null unless a new picture was chosen, and the teacher call takes no
			// address.
			if (MyApplication.isTeacher()) {
				mPresenter.teacherResetMyInfo(nameString, mHeadImg); //老师保存修改的内容
			} else {
				mPresenter.parentResetMyInfo(nameString, mHeadImg, address); //家长修改的资料
			}

			// Closes right after starting the save, without waiting for its result.
			finish(); //退出当前画面
		}
	}

	/**
	 * 点击返回键时 保存信息
	 */

	@Override
	public void onBackPressed() {
		// System back saves the same way as the on-screen back button.
		myFinish();
	}


}
