/*
 * Loads a class's teacher and parent contacts from the server and builds a message list from the
 * NIM recent contacts, naming each conversation from those contacts. A successful OPT 213 response
 * fills both phone lists, refreshes the view and only then calls requestMessages, so names resolve
 * against fresh lists. requestMessages rebuilds mMessageList asynchronously. messageObserver, once
 * registered through registerObservers, patches that same list as recent contacts change. For
 * teacher logins, contacts whose latest stored message carries a remote extension are filtered out
 * or replaced by an older message.
 */
package com.dalrifen.eschool.presenter.classcircle;

import com.dalrifen.eschool.MyApplication;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.bean.MessageInfoBean;
import com.dalrifen.eschool.bean.PersonPhoneInfoBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.classcircle.PhoneListActivity;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.NetWorkUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneListPresenter {



	/**
	 * Filled only by the OPT 213 response; their account strings ("teacher"/"parent" plus id) are
	 * what getNameByAccount matches recent-contact ids against.
	 */
	private final List<PersonPhoneInfoBean> mTeacherPhoneList = new ArrayList<>();
	private final List<PersonPhoneInfoBean> mParentPhoneList = new ArrayList<>();
	/**
	 * Shared with the view through its getter; rebuilt by onRecentContactsLoaded, updated in place
	 * by messageObserver and appended to from the isRecentMsg history callback.
	 */
	private final List<MessageInfoBean> mMessageList = new ArrayList<>();
	private List<RecentContact> loadedRecents;
	private PhoneListActivity mView;

	public PhoneListPresenter(PhoneListActivity view){
		this.mView = view;
	}

	public List<MessageInfoBean> getmMessageList() {
		return mMessageList;
	}

	public List<PersonPhoneInfoBean> getTeacherPhoneList() {
		return mTeacherPhoneList;
	}

	public List<PersonPhoneInfoBean> getParentPhoneList() {
		return mParentPhoneList;
	}

	private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {

		@Override
		public void response(JSONObject obj, String opt) throws JSONException {
			if (ContentCheckUtil.isNetWorkSuccess(obj)) {
				// Only the OPT 213 reply is handled; both lists are cleared first so a repeated
				// request replaces rather than duplicates entries.
				if ("213".equals(opt)) {
					mTeacherPhoneList.clear();
					mParentPhoneList.clear();
					JSONArray teacherJA = obj.optJSONArray("teacherList");
					if (teacherJA != null) {
						for (int i = 0; i < teacherJA.length(); i++) {
							JSONObject teacherJB = teacherJA.getJSONObject(i);
							PersonPhoneInfoBean bean = new PersonPhoneInfoBean();
							String id = teacherJB.getString("id");
							// The logged-in teacher is left out of the teacher list, so a teacher
							// never sees their own entry.
							if(MyApplication.isTeacher() && id.equals(UserModel.getInstance().getTeacherId())){
								// skip the logged-in teacher
							}else {
								bean.setId(id);
								// The account is built the same way as the message contact id,
								// e.g. id "17" gives "teacher17".
								bean.setAccount("teacher" + id);
								bean.setName(teacherJB.getString("name"));
								bean.setHeadUrl(teacherJB.getString("headerPicUrl"));
								bean.setPhoneNum(teacherJB.getString("mobile"));
								bean.setTypeName(teacherJB.getString("typeName"));
								mTeacherPhoneList.add(bean);
							}
						}
					}
					JSONArray parentJA = obj.optJSONArray("parentList");
					if (parentJA != null) {
						for (int i = 0; i < parentJA.length(); i++) {
							JSONObject parentJB = parentJA.getJSONObject(i);
							PersonPhoneInfoBean bean = new PersonPhoneInfoBean();
							String id = parentJB.getString("parentId");
							// Mirror of the teacher check: a logged-in parent is left out of the
							// parent list.
							if(!MyApplication.isTeacher() && id.equals(UserModel.getInstance().getParentId())){
								// skip the logged-in parent
							}else{
								bean.setId(id);
								bean.setAccount("parent" + id);
								bean.setName(parentJB.getString("parentName"));
								bean.setPhoneNum(parentJB.getString("mobile"));
								bean.setStudentName(parentJB.getString("name"));
								bean.setHeadUrl(parentJB.getString("parentHeadPicUrl"));

								mParentPhoneList.add(bean);
							}
						}
					}

					// Messages are requested after the lists are filled because getNameByAccount
					// reads them to name each conversation.
					mView.refreshPhoneList();
					requestMessages();
				}
			}
		}
	};

	/**
	 * Teachers choose the class; studentRequestPhoneList below takes the class id from UserModel
	 * instead. Both share mResponseCallBack.
	 */
	public void teacherRequestPhoneList(String classId) {
		Map<String, String> map = new HashMap<>();
		map.put("OPT", "213");
		map.put("classId", classId);
		NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
	}

	public void studentRequestPhoneList() {
		Map<String, String> map = new HashMap<>();
		map.put("OPT", "213");
		map.put("classId", UserModel.getInstance().getStudentClassId());
		NetWorkUtils.volleyHttpGetWithDialog(mView, map, mResponseCallBack, null);
	}

	public void requestMessages() {
		L.d("requestMessages()");
		NIMClient.getService(MsgService.class).queryRecentContacts()
				.setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
					@Override
					public void onResult(int code, List<RecentContact> recents, Throwable exception) {
						// On a non-200 code or null result the previous mMessageList is kept
						// unchanged.
						if (code != 200 || recents == null) {
							return;
						}

						loadedRecents = recents;
						onRecentContactsLoaded();
					}
				});
	}
	private void onRecentContactsLoaded() {
		// Rebuilt from scratch on each load. The view is refreshed after each added entry, not
		// once at the end.
		mMessageList.clear();
		for (RecentContact rc : loadedRecents) {
			L.d("rc.getContactId()" + rc.getContactId());
			final MessageInfoBean mib = new MessageInfoBean();
			// Only contacts found in the teacher or parent list are shown; unknown accounts are
			// dropped here.
			if(getNameByAccount(mib,  rc.getContactId())){
				mib.setUnreadCount(rc.getUnreadCount());
				String msgId = rc.getRecentMessageId();
				if(MyApplication.isTeacher()){
					// For teachers, a false result skips the direct add; isRecentMsg may add this
					// same bean later from its async history query.
					if(!isRecentMsg(mib, msgId, true)){
						continue;
					}
				}
				mib.setmRecentContact(rc);
				mMessageList.add(mib);
				mView.refreshMessageList();

			}
		}
	}

	/**
	 * Returns true if the message is not stored here or has no remote extension. Otherwise, when
	 * loadHistory is set, looks up the latest older message without a remote extension and adds it
	 * to the list.
	 */
	private boolean isRecentMsg(MessageInfoBean mib, String id, boolean loadHistory){
		IMMessage msg = null;
		List<String> uuids = new ArrayList<String>();
		uuids.add(id);
		// Blocking lookup of the contact's latest message by uuid; only the first match is used,
		// and no match counts as a plain message.
		List<IMMessage> msgs = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
		if (msgs != null && !msgs.isEmpty()) {
			msg = msgs.get(0);
		}
		// A message with a remote extension is not shown as the latest; without one the method
		// returns true immediately.
		if(msg != null && msg.getRemoteExtension() != null){
			if(loadHistory){
				// 获取最后一条消息
				NIMClient.getService(MsgService.class).queryMessageListEx(msg, QueryDirectionEnum.QUERY_OLD, 50, false).setCallback(new RequestCallback<List<IMMessage>>() {
					@Override
					public void onSuccess(List<IMMessage> messages) {

						// Walks up to 50 older messages and takes the first one without a remote
						// extension. For example, if the first two carry extensions, the third
						// fills mib.
						for(IMMessage m : messages){
							if(m.getRemoteExtension() != null){
								continue;
							}
							mib.setSessionType(m.getSessionType());
							mib.setContent(m.getContent());
							mib.setTime(m.getTime());
							// The bean is added here without setmRecentContact being called,
							// unlike the direct path in onRecentContactsLoaded.
							mMessageList.add(mib);
							mView.refreshMessageList();
							break;
						}

					}

					@Override
					public void onFailed(int i) {
					}

					@Override
					public void onException(Throwable throwable) {

					}
				});

			}

		}else{
			L.d("getRemoteExtension()  2222");
			return true;
		}
		// Reached only when a message with a remote extension was found, whether or not history
		// was queried.
		return false;
	}
	/**
	 * Receives changed recent contacts once registerObservers(true) has run, and merges them into
	 * mMessageList.
	 */
	Observer<List<RecentContact>> messageObserver = new Observer<List<RecentContact>>() {
		@Override
		public void onEvent(List<RecentContact> messages) {
			L.d("onEvent  ");
			for (RecentContact msg : messages) {
				if(MyApplication.isTeacher()){
					// A null bean is passed because loadHistory is false, and in that mode
					// isRecentMsg never touches the bean.
					if(!isRecentMsg(null,  msg.getRecentMessageId(), false)){
						continue;
					}
				}
				boolean isnew = true;
				for(MessageInfoBean bean : mMessageList){
					// An existing row matches on both contact id and session type; its contact and
					// unread count are replaced in place.
					if(msg.getContactId().equals(bean.getAccount()) && msg.getSessionType() == bean.getSessionType()){
						bean.setmRecentContact(msg);
						bean.setUnreadCount(msg.getUnreadCount());
						isnew = false;
						break;
					}
				}
				if(isnew){
					MessageInfoBean mib = new MessageInfoBean();
					// The known/unknown result is ignored here, so an unmatched account is still
					// added with the R.string.weizhi name and no head URL.
					getNameByAccount(mib, msg.getContactId());
					mib.setUnreadCount(msg.getUnreadCount());
					mib.setmRecentContact(msg);
					mMessageList.add(mib);
				}
			}
			mView.refreshMessageList();
		}
	};

	/**
	 * Fills name, head URL and account on mib and returns whether the account was found in one of
	 * the phone lists.
	 */
	private boolean getNameByAccount(MessageInfoBean mib, String account){
		String name = mView.getString(R.string.weizhi);
		String headUrl = null;
		boolean isKnown = false;
		// The prefix picks the list to search: "teacher17" searches teachers, and any other id,
		// such as "parent5", searches parents.
		if(account.startsWith("teacher")){
			for(PersonPhoneInfoBean bean : mTeacherPhoneList){
				if(bean.getAccount().equals(account)){
					name = bean.getName();
					isKnown = true;
					headUrl = bean.getHeadUrl();
					L.d(headUrl);
					break;
				}
			}
		}else{
			for(PersonPhoneInfoBean bean : mParentPhoneList){
				if(bean.getAccount().equals(account)){
					name = bean.getName();
					isKnown = true;
					headUrl = bean.getHeadUrl();
					break;
				}
			}
		}
		mib.setName(name);
		mib.setHeadUrl(headUrl);
		mib.setAccount(account);
		return isKnown;
	}

	/**
	 * Pass true to start and false to stop observing; the same messageObserver instance is used
	 * for both.
	 */
	public void registerObservers(boolean register) {
		MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
		service.observeRecentContact(messageObserver, register);
	}
}
