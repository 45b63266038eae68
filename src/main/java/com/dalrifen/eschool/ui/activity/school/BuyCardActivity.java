/*
 * Runs the school card purchase. The buy button checks that the user has an address, then opens a
 * confirmation dialog whose yes button is routed back into the same click listener. Confirming
 * asks the server for an order with OPT 901 and the student id. A successful reply carries an
 * orderInfo string that a background thread passes to the Alipay PayTask, and the SDK result is
 * posted to mHandler, which shows the outcome and marks the card as bought on status 9000. payV2
 * is a second path that builds and signs the order on the device instead of taking it from the
 * server.
 */
package com.dalrifen.eschool.ui.activity.school;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.dialog.InfoShowDialog;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.AuthResult;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.NetWorkUtils;
import com.dalrifen.eschool.util.NetWorkUtils.ResponseCallBack;
import com.dalrifen.eschool.util.OrderInfoUtil2_0;
import com.dalrifen.eschool.util.PayResult;
import com.dalrifen.eschool.util.T;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买校园卡
 */

public class BuyCardActivity extends BaseActivity {

    // 支付宝APPID
    public static final String APPID = "YOUR_ALIPAY_APP_ID";

    // 商户PID
    public static final String PID = "";
    // 商户收款账号
    public static final String TARGET_ID = "";

    // 商户私钥，pkcs8格式
    public static final String RSA_PRIVATE = "";

    // 商户私钥，RSA2
    public static final String RSA2_PRIVATE = "";

    /**
     * The what codes that tell mHandler whether msg.obj holds a payment result map or an
     * authorization result map.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    private View buy;
    private View back;
    InfoShowDialog dialog;

    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to the
     * main thread's looper; the payment threads post here so the alerts are shown on the UI
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // The branch depends only on the status string: "9000" shows the success
                    // alert, and any other code shows the failure alert.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showAlert(BuyCardActivity.this, "支付成功");
                        // Sets the shared user flag to "1" in memory so other code reading
                        // UserModel sees the card as bought; nothing here saves it to storage.
                        UserModel.getInstance().isBuyCard = "1";
                    } else {
                        showAlert(BuyCardActivity.this, "支付失败");
                    }
                    break;
                }
                // Authorization counts as successful only when the status is "9000" and the result
                // code is "200"; if either differs, the failure toast is shown.
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        T.showShort(
                                "");
                    } else {
                        // 其他状态值则为授权失败
                        T.showShort(
                                "授权失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };
    /**
     * One listener serves the back button, the buy button and the confirm button of the
     * InfoShowDialog, because the dialog is given this same listener; the view ids tell them
     * apart.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.buy_card_back) {
                finish();
            } else if (view.getId() == R.id.buy_card_button) {
                // An empty or null address stops the purchase with a prompt, since the
                // confirmation dialog shows the address the card will be sent to.
                if (TextUtils.isEmpty(UserModel.getInstance().address)) {
                    T.showShort(getString(R.string.tianxiegerendizhi));
                } else {
                    dialog = new InfoShowDialog(BuyCardActivity.this, getString(R.string.qingquerenshouhuodizhi) + "\n" + UserModel.getInstance().address, getString(R.string.querenbingfukuan), mOnClickListener);
                    dialog.show();
                }
            } else if (view.getId() == R.id.info_show_dialog_yes) { //确定
                // The dialog field was set when the buy branch opened this dialog, so it is the
                // one being confirmed here.
                dialog.dissmiss();
                studentRequestPhotoInfo();

            }
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_card);
        initView();
    }

    private void initView() {
        back = findViewById(R.id.buy_card_back);
        back.setOnClickListener(mOnClickListener);
        buy = findViewById(R.id.buy_card_button);
        buy.setOnClickListener(mOnClickListener);
    }


    /**
     * 支付宝支付业务
     */
    public void payV2(View v) {
        // Stops with an alert when the app id is empty or neither private key is set, since no
        // signature could be made.
        if (TextUtils.isEmpty(APPID) || (TextUtils.isEmpty(RSA2_PRIVATE) && TextUtils.isEmpty(RSA_PRIVATE))) {
            showAlert(this, "appid 或 私钥为空");
            return;
        }

        // A non-empty RSA2 key takes precedence: it picks the RSA2 sign type for the parameter map
        // and is the key used to sign; otherwise the RSA key is used.
        boolean rsa2 = (RSA2_PRIVATE.length() > 0);
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(APPID, rsa2);
        String orderParam = OrderInfoUtil2_0.buildOrderParam(params);

        String privateKey = rsa2 ? RSA2_PRIVATE : RSA_PRIVATE;
        String sign = OrderInfoUtil2_0.getSign(params, privateKey, rsa2);
        // The string sent to the SDK is the encoded parameters, then "&", then the signature part
        // returned by getSign.
        final String orderInfo = orderParam + "&" + sign;

        // PayTask.payV2 hands back the result map as its return value, so the call runs off the UI
        // thread and the map reaches the screen through mHandler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(BuyCardActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private static void showAlert(Context ctx, String info) {
        showAlert(ctx, info, null);
    }

    private static void showAlert(Context ctx, String info, DialogInterface.OnDismissListener onDismiss) {
        // The alert is built with null button text and a null listener, so it only displays the
        // message.
        final InfoShowDialog dialog = new InfoShowDialog(ctx, info, null, null);
        dialog.show();
    }

    private static void showToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Asks the server for a payment order with operation code 901 and the current student id; the
     * reply goes to mResponseCallBack.
     */
    public void studentRequestPhotoInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("OPT", "901");
        map.put("studentId", UserModel.getInstance().getStudentId());
        NetWorkUtils.volleyHttpGetWithDialog(BuyCardActivity.this, map, mResponseCallBack, null);
    }

    private ResponseCallBack mResponseCallBack = new ResponseCallBack() {

        @Override
        public void response(final JSONObject object, String opt) throws JSONException {
            // Only a reply that passes isNetWorkSuccess starts payment; otherwise nothing happens.
            // A missing orderInfo key makes getString throw a JSONException out of this method.
            if (ContentCheckUtil.isNetWorkSuccess(object)) {
                L.d(object.toString());
                // 请求成功 调取支付宝支付
                final String orderInfo = object.getString("orderInfo");
                // Uses the same background pattern as payV2, but the order string is taken whole
                // from the server reply and passed on without local signing.
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(BuyCardActivity.this);
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        L.d(result.toString());

                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };

                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        }
    };

}
