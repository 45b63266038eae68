/*
 * Loads one student's voice homework message from the NIM SDK so the teacher can play it, and
 * sends the teacher's audit of that homework to the server. getHistoryMessage first searches the
 * local message store by uuid. If nothing is found, getMessageRemote pulls the student's chat
 * history around the homework time and saves the match locally; messageObserver then picks it up
 * by remoteUuid. Both paths end with an AudioPlayer on the attachment's file, the duration shown
 * and the play button enabled. mMessage is shared by both paths and by the play listener, which
 * reads its duration.
 */
package com.dalrifen.eschool.presenter.homework;

import android.os.Handler;
import android.os.Message;

import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.homework.TeacherHomeworkDetailActivity;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.NetWorkUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.player.OnPlayListener;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherHomeworkDetailPresenter
{

	private TeacherHomeworkDetailActivity mView;
	/**
	 * The voice message being shown. Whichever load path finds it sets this field, and the play
	 * listener reads its attachment duration.
	 */
	private IMMessage mMessage;
	private AudioPlayer mAudioPlayer;
	/**
	 * The uuid awaited on the remote path. It stays null until getMessageRemote runs, and
	 * messageObserver compares each received message against it.
	 */
	private String remoteUuid;

	public TeacherHomeworkDetailPresenter(TeacherHomeworkDetailActivity view)
	{
		mView = view;
	}
	/**
	 * Both lists are handed out by reference, and nothing in this class adds to them.
	 */
	private final List<String> teacherImageList = new ArrayList<>();
	private final List<String> studentImageList = new ArrayList<>();

	public List<String> getTeacherImageList()
	{
		return teacherImageList;
	}

	public List<String> getStudentImageList()
	{
		return studentImageList;
	}

	private void initAudioPlayer(String filepath)
	{
		mAudioPlayer = new AudioPlayer(mView, filepath, listener);
	}
	/**
	 * Toggles playback: stops if playing, otherwise starts on the given audio stream type. Call
	 * this only once a message has loaded, because mAudioPlayer is assigned only then.
	 */
	public void onAudioClick(int steam)
	{
		if (mAudioPlayer.isPlaying())
		{
			mAudioPlayer.stop();
		} else
			mAudioPlayer.start(steam);
	}

	private OnPlayListener listener = new OnPlayListener()
	{

		@Override
		public void onPrepared()
		{
		}

		@Override
		public void onCompletion()
		{
			// When playback completes, the label goes back to the clip's full duration instead of
			// keeping the last position.
			mView.setAudioTime(((AudioAttachment)mMessage.getAttachment()).getDuration());
		}

		@Override
		public void onInterrupt()
		{
			mView.setAudioTime(((AudioAttachment)mMessage.getAttachment()).getDuration());
		}

		@Override
		public void onError(String error)
		{
		}

		@Override
		public void onPlaying(long curPosition)
		{
			// While playing, the label shows the current position as it advances.
			mView.setAudioTime(curPosition);
		}
	};
	/**
	 * Finishes the remote load path: when a received message has the awaited uuid, it builds the
	 * player, shows the duration and enables the button. It stops at the first match.
	 */
	Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>()
	{

		@Override
		public void onEvent(List<IMMessage> messages)
		{
			L.d("messageObserver");
			for (IMMessage msg : messages)
			{
				if (msg.getUuid().equals(remoteUuid))
				{
					mMessage = msg;
					AudioAttachment aa = (AudioAttachment)mMessage.getAttachment();
					initAudioPlayer(aa.getPath());
					mView.setAudioTime(aa.getDuration());
					mView.setAudioButton(true);
					break;
				}
			}
		}
	};

	/**
	 * Pass true to start listening and false to stop. On the remote path the player is built only
	 * inside messageObserver, so this must be registered while waiting.
	 */
	public void registerObservers(boolean register)
	{
		MsgServiceObserve service = NIMClient.getService(
			MsgServiceObserve.class);
		service.observeReceiveMessage(messageObserver, register);
	}

	public void getHistoryMessage(final String uuid)
	{
		List<String> uuids = new ArrayList<String>(1);
		uuids.add(uuid);
		L.d(uuids.toString());
		// Blocking local lookup by uuid on the calling thread. A null or empty result falls
		// through to the server pull.
		List<IMMessage> msgs = NIMClient.getService(MsgService.class)
									.queryMessageListByUuidBlock(uuids);
		if (msgs == null || msgs.isEmpty())
		{
			getMessageRemote(uuid);
		} else
		{
			mMessage = msgs.get(0);
			AudioAttachment aa = (AudioAttachment)mMessage.getAttachment();
			initAudioPlayer(aa.getPath());
			mView.setAudioTime(aa.getDuration());
			mView.setAudioButton(true);
			
		}
	}

	private void getMessageRemote(final String uuid)
	{
		L.d("getMessageRemote()");
		this.remoteUuid = uuid;
		IMMessage msg = MessageBuilder.createEmptyMessage(
			TeacherHomeworkDetailActivity.selectedStudnetHW.getStudentAccount(),
			SessionTypeEnum.P2P, TeacherHomeworkDetailActivity.selectedStudnetHW.getTime()+5*60*1000);

		NIMClient.getService(MsgService.class)
			.pullMessageHistoryEx(msg,
				TeacherHomeworkDetailActivity.selectedStudnetHW.getTime()-5*60*1000, 100,
				QueryDirectionEnum.QUERY_OLD, false)
			.setCallback(new RequestCallback<List<IMMessage>>()
			{

				@Override
				public void onSuccess(List<IMMessage> msgs)
				{
					L.d("onSuccess()  " + msgs.size());
					for (IMMessage msg : msgs)
					{
						// Only the message with the requested uuid is kept. If none of the pulled
						// messages matches, nothing further happens and the button stays as it
						// was.
						if (msg.getUuid().equals(uuid))
						{
							mMessage = msg;
							// Saving is deferred 500 ms through the handler. handleMessage does
							// not read the what value of 1.
							handler.sendEmptyMessageDelayed(1,500);
							break;
						}
					}
				}

				@Override
				public void onFailed(int code)
				{
					L.d("onFailed");
				}

				@Override
				public void onException(Throwable exception)
				{
					L.d("onException  " + exception.getMessage());
				}

			});
	}
	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// Saves mMessage to the local store with the notify flag set. The player for this path
			// is built later, in messageObserver.
			NIMClient.getService(MsgService.class).saveMessageToLocal(mMessage, true);
		}
	};

	/**
	 * Sends the audit status and opinion with OPT 432 and the current teacher id. correctFinish
	 * runs only when the response passes the success check.
	 */
	public void correctHomework(String studentHomeworkId, String status, String auditOpinion)
	{
		Map<String, String> map = new HashMap<>();
		map.put("OPT", "432");
		map.put("teacherId", UserModel.getInstance().getTeacherId());
		map.put("studentHomeworkId", studentHomeworkId);
		map.put("auditStatus", status);
		map.put("auditOpinion", auditOpinion);
		NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
	}

	private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack()
	{
		@Override
		public void response(JSONObject obj, String opt) throws JSONException
		{
			if (ContentCheckUtil.isNetWorkSuccess(obj))
			{
				L.d(obj.toString());
				mView.correctFinish();
			}
		}
	};

}
