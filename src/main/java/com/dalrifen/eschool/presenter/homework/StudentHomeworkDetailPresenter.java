/*
 * Drives a student's homework detail screen: it loads the student's submitted images, obtains a
 * voice reply as an audio message to the teacher, plays it, and submits the homework. The audio
 * comes from one of three paths: a new recording, which builds an unsent message; a local lookup
 * by uuid; or a pull of remote history around the homework's time, finished when messageObserver
 * sees that uuid. mMessage is the shared state. postHomework first sends the audio when mMessage
 * is set, and the status observer starts the form upload once that send leaves the sending state.
 * The "603" reply closes the screen once isPostSuccess holds. The homework shown is the static
 * bean imported from the activity, and registerObservers(true) is needed for the audio send and
 * the remote fetch to complete.
 */
package com.dalrifen.eschool.presenter.homework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.homework.StudentHomeworkDetailActivity;
import com.dalrifen.eschool.util.Base64Util;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.NetWorkUtils;
import com.dalrifen.eschool.util.T;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.player.OnPlayListener;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.dalrifen.eschool.ui.activity.homework.StudentHomeworkDetailActivity.bean;

public class StudentHomeworkDetailPresenter {

    private StudentHomeworkDetailActivity mView;

    /**
     * Bitmaps keyed by image path. realPostHomework looks up every entry of the bean's student
     * image list here, so each listed path is expected to have a bitmap.
     */
    private final HashMap<String, Bitmap> imgMap = new HashMap<>();

    private AudioRecorder recorder;

    /**
     * Uuid searched for in pulled history; messageObserver sets up playback only for a message
     * with this uuid.
     */
    private String remoteUuid;

    private Handler timerHandler;

    /**
     * Seconds shown while recording, reset by startTimer and incremented by ProgressRunnable.
     */
    private int time;
    /**
     * The voice reply: either recorded but not yet sent, or found by uuid. When it is null,
     * submission skips the audio step and sends no imVoiceId.
     */
    private IMMessage mMessage;


    /**
     * Both flags are reset by postHomework. The status observer sets sendAudioSuccess and the
     * "603" reply sets sendMsgSuccess, possibly from different threads; isPostSuccess combines
     * them.
     */
    private volatile boolean sendAudioSuccess;
    private volatile boolean sendMsgSuccess;

    /**
     * Playback progress goes to the same view method as the total length: the position while
     * playing, and the full duration again on completion or interruption.
     */
    OnPlayListener listener = new OnPlayListener() {
        @Override
        public void onPrepared() {

        }

        @Override
        public void onCompletion() {
            mView.onMakeAudioSuccess(mDuration);
        }

        @Override
        public void onInterrupt() {
            mView.onMakeAudioSuccess(mDuration);
        }

        @Override
        public void onError(String s) {

        }

        @Override
        public void onPlaying(long l) {
            mView.onMakeAudioSuccess(l);
        }
    };

    public StudentHomeworkDetailPresenter(StudentHomeworkDetailActivity view) {
        this.mView = view;
        initAudioTool();
    }

    private AudioPlayer mAudioPlayer;
    private long mDuration;

    /**
     * Each call replaces the player with a new one for the given file; the previous player is not
     * stopped here.
     */
    private void initAudioPlayer(String path) {
        mAudioPlayer = new AudioPlayer(mView, path, listener);
    }

    /**
     * mAudioPlayer is only created once audio has been recorded or found, so this toggle depends
     * on one of those having happened.
     */
    public void onAudioClick(int steam) {
        if (mAudioPlayer.isPlaying()) {
            mAudioPlayer.stop();
        } else {
            mAudioPlayer.start(steam);
        }
    }

    public HashMap<String, Bitmap> getImgList() {
        return imgMap;
    }

    /**
     * The same flag registers or unregisters both observers, so teardown passes false.
     */
    public void registerObservers(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeMsgStatus(messageStatusObserver, register);
        service.observeReceiveMessage(messageObserver, register);
    }

    /**
     * With mMessage cleared, the next submission goes straight to the form upload without audio or
     * imVoiceId.
     */
    public void cancleAudio() {
        mMessage = null;
    }


    Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> imMessages) {
            L.d("messageObserver");
            for (IMMessage msg : imMessages) {
                // Only the message being fetched remotely is used; the first match wins and the
                // loop stops.
                if (!msg.getUuid().equals(remoteUuid)) {
                    continue;
                }
                mMessage = msg;
                AudioAttachment aa = (AudioAttachment) mMessage.getAttachment();
                initAudioPlayer(aa.getPath());
                mDuration = aa.getDuration();
                mView.onMakeAudioSuccess(mDuration);
                mView.setAudioParent(true);
                break;
            }
        }
    };

    Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(final IMMessage message) {
            // Reacts only to status changes of the current audio message, in the person-to-person
            // session with this homework's teacher.
            if (mMessage != null && isMyMessage(message) && mMessage.getUuid().equals(message.getUuid())) {
                // Handled on the UI thread because it shows a toast and starts the upload.
                mView.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (message.getStatus()) {
                            case fail:
                                T.showShort(mView.getString(R.string.fasongshibai));
                                break;
                            case sending:
                                break;
                            // Any status other than fail or sending counts as delivered, which
                            // marks the audio done and starts the form upload.
                            default:
                                sendAudioSuccess = true;
                                realPostHomework();
                                break;
                        }
                    }
                });
            }
        }
    };

    private boolean isMyMessage(IMMessage message) {
        return message.getSessionType() == SessionTypeEnum.P2P && message.getSessionId() != null && message.getSessionId().equals(bean.getTeacherAccount());
    }

    /**
     * A blocking local query by uuid. A hit sets up playback at once, and a miss falls back to
     * pulling remote history.
     */
    public void getHistoryMessage(String uuid) {
        List<String> uuids = new ArrayList<>(1);
        uuids.add(uuid);
        List<IMMessage> msgs = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
        if (msgs != null && !msgs.isEmpty()) {
            mMessage = msgs.get(0);
            AudioAttachment aa = (AudioAttachment) mMessage.getAttachment();
            initAudioPlayer(aa.getPath());
            mDuration = aa.getDuration();
            mView.onMakeAudioSuccess(mDuration);
            mView.setAudioParent(true);
        } else {
            getMessageRemote(uuid);
        }
    }

    private void getMessageRemote(final String uuid) {
        remoteUuid = uuid;
        // Anchors the pull 5 minutes after the homework time and fetches up to 100 older messages
        // back to 5 minutes before it. For time T that is T+300000 ms down to T-300000 ms.
        IMMessage msg = MessageBuilder.createEmptyMessage(bean.getTeacherAccount(), SessionTypeEnum.P2P, bean.getTime() + 5 * 60 * 1000);
        NIMClient.getService(MsgService.class).pullMessageHistoryEx(msg, bean.getTime() - 5 * 60 * 1000, 100, QueryDirectionEnum.QUERY_OLD, false)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> imMessages) {
                        for (IMMessage msg : imMessages) {
                            if (msg.getUuid().equals(uuid)) {
                                mMessage = msg;
                                // The found message is saved locally 500 ms later through handler;
                                // the player is not created here.
                                handler.sendEmptyMessageDelayed(1, 500);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onFailed(int i) {
                        L.d("onFailed");
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        L.d("onException  " + throwable.getMessage());
                    }
                });
    }

    /**
     * Ignores msg.what and saves whatever mMessage holds when the delayed message runs.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            NIMClient.getService(MsgService.class).saveMessageToLocal(mMessage, true);
        }
    };

    private void sendMessage() {
        if (mMessage != null) {
            // A message whose earlier send failed is sent again with the resend flag; otherwise it
            // is a first send.
            if (mMessage.getStatus() == MsgStatusEnum.fail)
                NIMClient.getService(MsgService.class).sendMessage(mMessage, true);
            else
                NIMClient.getService(MsgService.class).sendMessage(mMessage, false);
        }
    }

    public void initAudioTool() {
        // AAC recorder with a limit of 120; reaching it calls onRecordReachedMaxTime.
        recorder = new AudioRecorder(mView, RecordType.AAC, 120, callback);
    }

    /**
     * Always returns true; the real outcome arrives through the record callback.
     */
    public boolean startRecord() {
        recorder.startRecord();
        return true;
    }

    private IAudioRecordCallback callback = new IAudioRecordCallback() {

        @Override
        public void onRecordReady() {
            //录音初始化完毕
        }

        @Override
        public void onRecordStart(File file, RecordType recordType) {
            //录音开始
            startTimer();
            mView.setAudioTimeVisiable(View.VISIBLE);
        }

        // A finished recording becomes an unsent audio message to the teacher, with push and
        // unread count turned off, and replaces any earlier mMessage and player. Nothing is sent
        // until postHomework.
        @Override
        public void onRecordSuccess(File file, long audioLength, RecordType recordType) {
            //录音结束
            mMessage = MessageBuilder.createAudioMessage(bean.getTeacherAccount(), SessionTypeEnum.P2P, file, audioLength);
            CustomMessageConfig cmc = new CustomMessageConfig();
            cmc.enablePush = false;
            cmc.enableUnreadCount = false;
            mMessage.setConfig(cmc);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("1", 1);
            mMessage.setRemoteExtension(map);
            initAudioPlayer(file.getAbsolutePath());
            mDuration = audioLength;
            mView.onMakeAudioSuccess(mDuration);
            mView.setAudioParent(true);
            stopTimer();
            mView.setAudioTimeVisiable(View.INVISIBLE);
        }

        @Override
        public void onRecordFail() {
            //录音失败
            stopTimer();
            mView.setAudioTimeVisiable(View.INVISIBLE);
        }

        @Override
        public void onRecordCancel() {
            //取消录音
            stopTimer();
            mView.setAudioTimeVisiable(View.INVISIBLE);
        }

        // Only the timer and its display are stopped here; nothing in this callback builds a
        // message.
        @Override
        public void onRecordReachedMaxTime(int maxTime) {
            stopTimer();
            mView.setAudioTimeVisiable(View.INVISIBLE);
            T.showShort(mView.getString(R.string.yidaozuichangshijian));
        }
    };

    /**
     * Passing true discards the recording; either way the result is reported through the record
     * callback.
     */
    public void completeRecord(boolean cancel) {
        recorder.completeRecord(cancel);
    }

    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            if (ContentCheckUtil.isNetWorkSuccess(obj)) {
                L.d(obj.toString());
                if ("604".equals(opt)) {
                    // Replaces the student image list with the server's URLs; a missing
                    // homeworkAttachmentList leaves it empty.
                    bean.getStudentImageList().clear();
                    JSONArray studnetImgUrlJA = obj.getJSONObject("resultData").optJSONArray("homeworkAttachmentList");
                    if (studnetImgUrlJA != null) {
                        for (int i = 0; i < studnetImgUrlJA.length(); i++) {
                            JSONObject imgJB = studnetImgUrlJA.getJSONObject(i);
                            String url = imgJB.getString("picUrl");
                            bean.getStudentImageList().add(url);
                        }
                    }

                    mView.refreshData();
                } else if ("603".equals(opt)) {
                    sendMsgSuccess = true;
                    if (isPostSuccess()) {
                        T.showShort(mView.getString(R.string.tijiaochenggong));
                        mView.finish();
                    }
                }
            }
        }

    };

    private boolean isPostSuccess() {
        // With audio, both flags must be true; without audio, sendMsgSuccess alone decides.
        return (mMessage == null || sendAudioSuccess) && sendMsgSuccess;
    }

    public void postHomework() {
        // Cleared so that results of an earlier attempt don't count toward this one.
        sendMsgSuccess = false;
        sendAudioSuccess = false;
        // With audio, the form upload waits for the status observer to report the send.
        if (mMessage != null) {
            sendMessage();
        } else {
            realPostHomework();
        }
    }

    private void realPostHomework() {
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "603");
        map.put("studentId", UserModel.getInstance().getStudentId());
        map.put("homeworkId", bean.getId());
        if (mMessage != null)
            map.put("imVoiceId", mMessage.getUuid());
        List<String> picturesList = bean.getStudentImageList();
        Map<String, String> picMap = new HashMap<>();
        StringBuilder picString = new StringBuilder();
        byte[] imgData;
        // Each image is compressed to JPEG at quality 40, Base64-encoded and comma-joined, so two
        // images give "A,B".
        for (int i = 0; i < picturesList.size(); i++) {
            String filePath = picturesList.get(i);
            Bitmap bit = imgMap.get(filePath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bit.compress(Bitmap.CompressFormat.JPEG, 40, baos);
            imgData = baos.toByteArray();
            if (imgData == null || imgData.length <= 0) {
                continue;
            }
            picString.append(Base64Util.encode(imgData));
            if (i != picturesList.size() - 1)
                picString.append(",");
        }
        picMap.put("picArr", picString.toString());
        // Text fields go in map and the pictures in picMap; no error listener is passed.
        NetWorkUtils.volleyHttpPost(mView, map, picMap, mResponseCallBack, null);
    }

    /**
     * The runnable is posted, not run inline, so time is already 0 when it first runs, and the
     * view shows 1, 2, 3 at one-second steps.
     */
    public void startTimer() {
        if (timerHandler == null) {
            timerHandler = new Handler();
        }
        if (proRunnable == null) {
            proRunnable = new ProgressRunnable();
        }
        // Removing first keeps a single tick chain when recording restarts.
        timerHandler.removeCallbacks(proRunnable);
        timerHandler.postDelayed(proRunnable, 0);
        time = 0;
    }

    private ProgressRunnable proRunnable = null;

    public void stopTimer() {
        if (timerHandler != null && proRunnable != null) {
            timerHandler.removeCallbacks(proRunnable);
        }
    }

    private class ProgressRunnable implements Runnable {
        @Override
        public void run() {
            time++;
            // Reschedules itself every second until stopTimer removes it.
            timerHandler.postDelayed(proRunnable, 1000);
            mView.setAudioTime(time);
        }
    }

    /**
     * Request "604" for the shown homework; its reply refills the student image list and refreshes
     * the view.
     */
    public void requestHomework() {
        Map<String, String> map = new HashMap<>();
        map.put("OPT", "604");
        map.put("studentId", UserModel.getInstance().getStudentId());
        map.put("homeworkId", bean.getId());
        NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
    }


}
