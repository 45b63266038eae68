/*
 * Shows a teacher's profile and lets the user call or message that teacher. The data comes from
 * the static mTeacherBean, which initView reads once in onCreate to fill the views. Tapping the
 * phone button checks that the number is all digits and opens a confirm dialog, whose yes and
 * cancel buttons come back through the same click listener. Yes runs checkPhonePermmision, which
 * either places the call, asks for CALL_PHONE, or opens the app's settings page.
 * onRequestPermissionsResult places the call once the permission request is granted.
 */
package com.dalrifen.eschool.ui.activity.classcircle;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.bean.TeacherPowerBean;
import com.dalrifen.eschool.dialog.MakeSurelDialog;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.T;
import com.netease.nim.uikit.session.activity.P2PMessageActivity;

public class ClassTeacherDetailActivity extends BaseActivity {

  /**
   * Static, so it holds whatever was stored before the screen opened. It is read in initView for
   * the displayed text and read again at click time for the call and message targets.
   */
  public static TeacherPowerBean mTeacherBean = new TeacherPowerBean();
  private TextView eduIdea;
  private TextView selfIntroduce;
  private TextView phoneNum;
  private ImageView headImg;
  private TextView name;

  private View back;

  private View makePhoneCall;
  private View sendMessage;
  /**
   * Three slots, matching the three honor views found in initView, so at most three honors are
   * ever shown.
   */
  private TextView[] honors = new TextView[3];

  /**
   * One listener serves the screen's buttons and the confirm dialog's buttons, told apart by view
   * id.
   */
  private View.OnClickListener mOnClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {

      if (v.getId() == R.id.class_teacher_detail_back) {
        finish();
      } else if (v.getId() == R.id.class_teacher_detail_phone) {
        String phoneNum = mTeacherBean.getMobile();

        // Only a string made entirely of digits passes. For example, "13800000000" opens the
        // dialog, while "138-0000" or "" shows the format error toast.
        if (!phoneNum.matches("^\\d+$")) {
          T.showShort(getString(R.string.dianhuahaomageshibudui));
        } else {
          // The dialog gets this same listener, so its yes and cancel clicks land in the
          // make_sure_dialog branches below.
          mMakePhoneCallDialog = new MakeSurelDialog(ClassTeacherDetailActivity.this,
              getString(R.string.shifouboda) + ":" + phoneNum, mOnClickListener);

          mMakePhoneCallDialog.show();
        }
      } else if (v.getId() == R.id.class_teacher_detail_message) {
        // Both the teacher's and the current user's avatar paths are made absolute by prefixing
        // Constant.IMAGE_URL.
        P2PMessageActivity.start(ClassTeacherDetailActivity.this,
            mTeacherBean.getAccount(),
            mTeacherBean.getName(),
            Constant.IMAGE_URL + mTeacherBean.getImageUrl(),
            "",
            Constant.IMAGE_URL + UserModel.getInstance().getHeaderPicUrl());
      } else if (v.getId() == R.id.make_sure_dialog_yes) {
        // These two branches use mMakePhoneCallDialog, which is only assigned in the phone branch
        // above, so they assume the dialog was created there. The dialog is dismissed whatever the
        // permission outcome.
        checkPhonePermmision();
        mMakePhoneCallDialog.dissmiss();
      } else if (v.getId() == R.id.make_sure_dialog_cancel) {
        mMakePhoneCallDialog.dissmiss();
      }
    }
  };

  private MakeSurelDialog mMakePhoneCallDialog;
  /**
   * Matched in onRequestPermissionsResult to recognise the answer to the CALL_PHONE request.
   */
  private final int MAKE_PHONE_CALL_REQUEST_CODE = 1;


  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_class_teacher_detail);

    initView();
  }

  private void initView() {
    makePhoneCall = findViewById(R.id.class_teacher_detail_phone);
    makePhoneCall.setOnClickListener(mOnClickListener);
    sendMessage = findViewById(R.id.class_teacher_detail_message);
    sendMessage.setOnClickListener(mOnClickListener);
    back = findViewById(R.id.class_teacher_detail_back);
    back.setOnClickListener(mOnClickListener);

    headImg = (ImageView) findViewById(R.id.class_teacher_detail_head);
    Glide.with(this)
        .load(Constant.IMAGE_URL + mTeacherBean.getImageUrl())
        .centerCrop()
        .placeholder(R.drawable.white_bg)
        .crossFade()
        .into(headImg);

    name = (TextView) findViewById(R.id.class_teacher_detail_name);
    name.setText(mTeacherBean.getName());

    phoneNum = (TextView) findViewById(R.id.class_teacher_detail_phone_num);
    phoneNum.setText(mTeacherBean.getMobile());

    selfIntroduce = (TextView) findViewById(R.id.class_teacher_detail_self_introduce);
    selfIntroduce.setText(mTeacherBean.getSelfIntroduce());

    eduIdea = (TextView) findViewById(R.id.class_teacher_detail_eduidea);
    eduIdea.setText(mTeacherBean.getEduIdea());

    honors[0] = (TextView) findViewById(R.id.class_teacher_detail_honor1);
    honors[1] = (TextView) findViewById(R.id.class_teacher_detail_honor2);
    honors[2] = (TextView) findViewById(R.id.class_teacher_detail_honor3);

    // With a null honors array, no slot is touched and all three keep their layout visibility.
    if (mTeacherBean.getHonors() != null) {

      // Only slots with a matching honor entry are made visible; the rest keep their layout
      // visibility. There are three slots, so honors past the third are left out.
      for (int i = 0; i < mTeacherBean.getHonors().length && i < honors.length; i++) {
        honors[i].setVisibility(View.VISIBLE);
        honors[i].setText(mTeacherBean.getHonors()[i]);
      }
    }
  }

  /**
   * Three outcomes: permission already granted places the call at once; an earlier denial sends
   * the user to settings; otherwise the permission is requested.
   */
  private void checkPhonePermmision() {

    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
        != PackageManager.PERMISSION_GRANTED) {
      // A true rationale means the user denied the permission before. Instead of asking again,
      // this shows a toast and opens this package's app details settings page, and no call is
      // made.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          Manifest.permission.CALL_PHONE)) {
        T.showShort(getString(R.string.qingshouquan));

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
      } else {
        // The answer arrives later in onRequestPermissionsResult, which makes the call if the
        // permission was granted.
        ActivityCompat.requestPermissions(this,
            new String[] { Manifest.permission.CALL_PHONE }, MAKE_PHONE_CALL_REQUEST_CODE);
      }
    } else {
      makePhoneCall(mTeacherBean.getMobile());
    }
  }

  /**
   * ACTION_CALL dials directly and needs CALL_PHONE, so it is reached only after the permission
   * check or grant. trim drops surrounding whitespace before building the tel: URI.
   */
  private void makePhoneCall(String callNo) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_CALL);
    Uri data = Uri.parse("tel:" + callNo.trim());
    intent.setData(data);
    startActivity(intent);
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    switch (requestCode) {
      case MAKE_PHONE_CALL_REQUEST_CODE:

        // An empty grantResults array, as when the request is interrupted, is handled the same as
        // a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          makePhoneCall(mTeacherBean.getMobile());
        } else {
          //    拒绝权限申请,也可以做一些提示操作
          T.showShort(getString(R.string.shouquanshibai));
        }
        break;
      default:
        break;
    }
  }
}
