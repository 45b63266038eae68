// Stand-in for the NetEase IM SDK, written for this project: login state, the in-memory message
// store, observers, notifications and the message relay of the school server replacement
// (/im/send, /im/fetch, /im/get).
package com.netease.nimlib.sdk.msg;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements AuthService, MsgService and MsgServiceObserve. The store and the observers are used on
 * the main thread only; network runs on background threads and hands its results to the main
 * thread.
 */
public final class NimCore implements AuthService, MsgService, MsgServiceObserve {

    private static final String TAG = "NimCore";
    private static final String SERVER = System.getProperty("eschool.server", "http://app.school.example");
    private static final String NOTIFY_EXTRA = "com.netease.nim.EXTRA.NOTIFY_CONTENT";
    private static final int NOTIFY_ID = 0x4e494d;

    private static NimCore sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();

    private volatile StatusCode mStatus = StatusCode.UNLOGIN;
    private volatile String mAccount;
    /**
     * Bumped on every login/logout: a poll thread of an older generation stops.
     */
    private volatile int mPollGen;
    private String mChattingAccount = MSG_CHATTING_ACCOUNT_NONE;
    private UserInfoProvider mUserInfoProvider;

    /**
     * Messages, uuids and recent contacts live only in memory, whereas the real SDK keeps them in
     * a local database across restarts. After a restart, the first poll (after=0) refills the
     * store from the relay.
     */
    private final List<NimMessage> mMessages = new ArrayList<>();
    private final Map<String, NimMessage> mByUuid = new ConcurrentHashMap<>();
    private final Map<String, Recent> mRecents = new HashMap<>();
    private final ArrayList<IMMessage> mNotified = new ArrayList<>();

    private final List<Observer<List<RecentContact>>> mRecentObservers = new ArrayList<>();
    private final List<Observer<IMMessage>> mStatusObservers = new ArrayList<>();
    private final List<Observer<List<IMMessage>>> mReceiveObservers = new ArrayList<>();

    public static synchronized NimCore get() {
        if (sInstance == null) {
            sInstance = new NimCore();
        }
        return sInstance;
    }

    public StatusCode getStatus() {
        return mStatus;
    }

    /**
     * The account of the last successful login, null when logged out.
     */
    public String getAccount() {
        return mAccount;
    }

    /**
     * Names and avatars for notifications (given by the UIKit's init).
     */
    public void setUserInfoProvider(UserInfoProvider provider) {
        mUserInfoProvider = provider;
    }

    // ---- AuthService ----

    @Override
    public InvocationFuture<LoginInfo> login(final LoginInfo info) {
        final NimFuture<LoginInfo> future = new NimFuture<>();
        mStatus = StatusCode.LOGINING;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any non-empty account and token is accepted without asking a server, and error
                // code 302 only means an empty field; the real SDK checks the token against its
                // own servers before it reports a login.
                if (TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
                    mStatus = StatusCode.PWD_ERROR;
                    future.complete(null, 302, null);
                    return;
                }
                if (!info.getAccount().equals(mAccount)) {
                    clearStore();
                }
                mAccount = info.getAccount();
                mStatus = StatusCode.LOGINED;
                // Incoming messages arrive by polling /im/fetch over HTTP once a second, not over
                // the real SDK's persistent connection, so a message can take up to a second plus
                // request time to appear.
                new PollThread(++mPollGen, mAccount).start();
                future.complete(info, 200, null);
            }
        });
        return future;
    }

    @Override
    public void logout() {
        mPollGen++;
        mAccount = null;
        mStatus = StatusCode.UNLOGIN;
        clearStore();
        cancelNotification();
    }

    private void clearStore() {
        mMessages.clear();
        mByUuid.clear();
        mRecents.clear();
    }

    // ---- MsgService ----

    @Override
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        mChattingAccount = account;
        if (!MSG_CHATTING_ACCOUNT_NONE.equals(account)) {
            cancelNotification();
        }
    }

    @Override
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        List<RecentContact> list = new ArrayList<RecentContact>(mRecents.values());
        Collections.sort(list, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact a, RecentContact b) {
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        return done(list);
    }

    @Override
    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        Recent r = mRecents.get(sessionType + "/" + account);
        if (r != null && r.mUnread > 0) {
            r = new Recent(r.mMsg, 0);
            mRecents.put(sessionType + "/" + account, r);
            fireRecents(Collections.<RecentContact>singletonList(r));
        }
    }

    @Override
    public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> result = new ArrayList<>();
        for (final String uuid : uuids) {
            NimMessage msg = mByUuid.get(uuid);
            if (msg != null) {
                result.add(msg);
            } else if (!TextUtils.isEmpty(uuid)) {
                // The real SDK answers this query from its local store only. Here a uuid that is
                // not held also starts a background relay fetch, and the result is handed to
                // receive observers later.
                fetchByUuid(uuid);
            }
        }
        return result;
    }

    private void fetchByUuid(final String uuid) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = request("/im/get?uuid=" + URLEncoder.encode(uuid, "UTF-8"), null);
                    JSONObject o = obj.optJSONObject("message");
                    if ("1".equals(obj.optString("code")) && o != null) {
                        final NimMessage msg = fromJson(o, mAccount);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                saveMessageToLocal(msg, true);
                            }
                        });
                    }
                } catch (IOException | JSONException | IllegalArgumentException e) {
                    Log.w(TAG, "get " + uuid + ": " + e);
                }
            }
        });
    }

    @Override
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                                int limit, boolean asc) {
        List<IMMessage> list = new ArrayList<>();
        for (NimMessage msg : mMessages) {
            if (sameSession(msg, anchor) && (direction == QueryDirectionEnum.QUERY_OLD
                    ? msg.mTime < anchor.getTime() : msg.mTime > anchor.getTime())) {
                list.add(msg);
            }
        }
        // mMessages is oldest first: keep the limit nearest to the anchor
        if (list.size() > limit) {
            list = direction == QueryDirectionEnum.QUERY_OLD
                    ? new ArrayList<>(list.subList(list.size() - limit, list.size()))
                    : new ArrayList<>(list.subList(0, limit));
        }
        if (!asc) {
            Collections.reverse(list);
        }
        return done(list);
    }

    @Override
    public InvocationFuture<List<IMMessage>> pullMessageHistoryEx(final IMMessage anchor, final long toTime,
                                                                  final int limit, final QueryDirectionEnum direction,
                                                                  final boolean persist) {
        final NimFuture<List<IMMessage>> future = new NimFuture<>();
        final String me = mAccount;
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The relay has no history query, so every message of the account is fetched
                    // (after=0) and filtered here by session and time window. For example, with
                    // the anchor at 5000, QUERY_OLD and toTime 0, every session message older than
                    // 5000 qualifies, newest first, up to limit.
                    JSONObject obj = request("/im/fetch?account=" + URLEncoder.encode(String.valueOf(me), "UTF-8")
                            + "&after=0", null);
                    JSONArray arr = obj.optJSONArray("messages");
                    if (!"1".equals(obj.optString("code")) || arr == null) {
                        post(future, null, 500, null);
                        return;
                    }
                    boolean old = direction == QueryDirectionEnum.QUERY_OLD;
                    // relay order is oldest first
                    List<JSONObject> hits = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject o = arr.getJSONObject(i);
                        String from = o.optString("from");
                        String to = o.optString("to");
                        long time = o.optLong("time");
                        boolean session = (from.equals(me) && to.equals(anchor.getSessionId()))
                                || (from.equals(anchor.getSessionId()) && to.equals(me));
                        boolean inWindow = old
                                ? time < anchor.getTime() && (toTime == 0 || time >= toTime)
                                : time > anchor.getTime() && (toTime == 0 || time <= toTime);
                        if (session && inWindow) {
                            hits.add(o);
                        }
                    }
                    if (old) {
                        Collections.reverse(hits);
                    }
                    final List<NimMessage> msgs = new ArrayList<>();
                    for (int i = 0; i < hits.size() && i < limit; i++) {
                        NimMessage held = mByUuid.get(hits.get(i).optString("uuid"));
                        msgs.add(held != null ? held : fromJson(hits.get(i), me));
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (persist) {
                                for (NimMessage msg : msgs) {
                                    saveMessageToLocal(msg, false);
                                }
                            }
                            future.complete(new ArrayList<IMMessage>(msgs), 200, null);
                        }
                    });
                } catch (IOException | JSONException | IllegalArgumentException e) {
                    post(future, null, 0, e);
                }
            }
        });
        return future;
    }

    @Override
    public void saveMessageToLocal(IMMessage msg, boolean notify) {
        NimMessage m = (NimMessage) msg;
        if (!mByUuid.containsKey(m.mUuid)) {
            store(m);
            fireRecents(Collections.<RecentContact>singletonList(updateRecent(m, false)));
        }
        if (notify) {
            fireReceive(Collections.<IMMessage>singletonList(m));
        }
    }

    @Override
    public void sendMessage(IMMessage msg, boolean resend) {
        final NimMessage m = (NimMessage) msg;
        final String from = mAccount;
        m.mFrom = from;
        m.mStatus = MsgStatusEnum.sending;
        if (!mByUuid.containsKey(m.mUuid)) {
            store(m);
        }
        fireRecents(Collections.<RecentContact>singletonList(updateRecent(m, false)));
        fireStatus(m);
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                if (from != null) {
                    try {
                        ok = "1".equals(request("/im/send", form(m)).optString("code"));
                    } catch (IOException | JSONException e) {
                        Log.w(TAG, "send " + m.mUuid + ": " + e);
                    }
                }
                final boolean sent = ok;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        m.mStatus = sent ? MsgStatusEnum.success : MsgStatusEnum.fail;
                        fireStatus(m);
                        if (mByUuid.get(m.mUuid) == m) {
                            fireRecents(Collections.<RecentContact>singletonList(updateRecent(m, false)));
                        }
                    }
                });
            }
        });
    }

    // ---- MsgServiceObserve ----

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        register(mRecentObservers, observer, register);
    }

    @Override
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        register(mStatusObservers, observer, register);
    }

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        register(mReceiveObservers, observer, register);
    }

    private static <T> void register(List<T> list, T observer, boolean register) {
        if (!register) {
            list.remove(observer);
        } else if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    private void fireRecents(final List<RecentContact> recents) {
        final List<Observer<List<RecentContact>>> observers = new ArrayList<>(mRecentObservers);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Observer<List<RecentContact>> o : observers) {
                    o.onEvent(recents);
                }
            }
        });
    }

    private void fireStatus(final IMMessage msg) {
        final List<Observer<IMMessage>> observers = new ArrayList<>(mStatusObservers);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Observer<IMMessage> o : observers) {
                    o.onEvent(msg);
                }
            }
        });
    }

    private void fireReceive(final List<IMMessage> msgs) {
        final List<Observer<List<IMMessage>>> observers = new ArrayList<>(mReceiveObservers);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Observer<List<IMMessage>> o : observers) {
                    o.onEvent(msgs);
                }
            }
        });
    }

    // ---- local store ----

    private void store(NimMessage msg) {
        mMessages.add(msg);
        Collections.sort(mMessages, new Comparator<NimMessage>() {
            @Override
            public int compare(NimMessage a, NimMessage b) {
                return Long.compare(a.mTime, b.mTime);
            }
        });
        mByUuid.put(msg.mUuid, msg);
    }

    /**
     * The session's recent contact after storing msg; the latest message wins.
     */
    private Recent updateRecent(NimMessage msg, boolean addUnread) {
        String key = msg.mSessionType + "/" + msg.mSessionId;
        Recent old = mRecents.get(key);
        NimMessage last = old == null || msg.mTime >= old.mMsg.mTime ? msg : old.mMsg;
        Recent r = new Recent(last, (old == null ? 0 : old.mUnread) + (addUnread ? 1 : 0));
        mRecents.put(key, r);
        return r;
    }

    private static boolean sameSession(IMMessage a, IMMessage b) {
        return a.getSessionType() == b.getSessionType() && TextUtils.equals(a.getSessionId(), b.getSessionId());
    }

    // ---- relay ----

    /**
     * Polls /im/fetch every second while its login lasts.
     */
    private class PollThread extends Thread {

        private final int mGen;
        private final String mAcc;
        private long mAfter;

        PollThread(int gen, String account) {
            mGen = gen;
            mAcc = account;
        }

        @Override
        public void run() {
            while (mGen == mPollGen) {
                try {
                    JSONObject obj = request("/im/fetch?account=" + URLEncoder.encode(mAcc, "UTF-8")
                            + "&after=" + mAfter, null);
                    JSONArray arr = obj.optJSONArray("messages");
                    if ("1".equals(obj.optString("code")) && arr != null && arr.length() > 0) {
                        long after = mAfter;
                        final List<NimMessage> list = new ArrayList<>();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject o = arr.getJSONObject(i);
                            after = Math.max(after, o.getLong("id"));
                            if (!mByUuid.containsKey(o.optString("uuid"))) {
                                list.add(fromJson(o, mAcc));
                            }
                        }
                        mAfter = after;
                        final long maxId = after;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                receive(mGen, list, maxId);
                            }
                        });
                    }
                } catch (IOException | JSONException | IllegalArgumentException e) {
                    Log.w(TAG, "fetch: " + e);
                }
                // Thread.sleep: SystemClock.sleep would move a test host's clock instead of waiting
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Stores fetched messages. Those with a relay id above the last one seen on this device
     * (kept in preferences) and sent by someone else are new: unread, observed and notified.
     */
    private void receive(int gen, List<NimMessage> list, long maxId) {
        if (gen != mPollGen) {
            return;
        }
        SharedPreferences sp = context().getSharedPreferences("nim_stand_in", Context.MODE_PRIVATE);
        long seen = sp.getLong("seen_" + mAccount, 0);
        Map<String, RecentContact> changed = new LinkedHashMap<>();
        List<NimMessage> incoming = new ArrayList<>();
        for (NimMessage msg : list) {
            if (mByUuid.containsKey(msg.mUuid)) {
                continue;
            }
            // New messages are told apart by the relay id stored in SharedPreferences for this
            // account, not by server-side read state. Messages at or below that id, or sent by
            // this account, are stored but not counted, observed or notified.
            boolean fresh = msg.mRelayId > seen && !mAccount.equals(msg.mFrom);
            store(msg);
            Recent r = updateRecent(msg, fresh && msg.mConfig.enableUnreadCount
                    && !msg.mSessionId.equals(mChattingAccount));
            changed.put(msg.mSessionType + "/" + msg.mSessionId, r);
            if (fresh) {
                incoming.add(msg);
            }
        }
        if (maxId > seen) {
            sp.edit().putLong("seen_" + mAccount, maxId).apply();
        }
        if (!changed.isEmpty()) {
            fireRecents(new ArrayList<>(changed.values()));
        }
        if (!incoming.isEmpty()) {
            fireReceive(new ArrayList<IMMessage>(incoming));
            notifyIncoming(incoming);
        }
    }

    /**
     * Relay message → local message; audio bytes go to a file in the cache dir.
     */
    private static NimMessage fromJson(JSONObject o, String me) throws IOException, JSONException {
        NimMessage msg = new NimMessage();
        msg.mRelayId = o.optLong("id");
        msg.mUuid = o.optString("uuid");
        msg.mFrom = o.optString("from");
        msg.mSessionId = msg.mFrom.equals(me) ? o.optString("to") : msg.mFrom;
        // Every relay message becomes a P2P message with the other party as its session. Team
        // sessions, which the real SDK supports, cannot come from the relay.
        msg.mSessionType = SessionTypeEnum.P2P;
        msg.mTime = o.optLong("time");
        msg.mStatus = MsgStatusEnum.success;
        if ("audio".equals(o.optString("type"))) {
            File dir = new File(context().getCacheDir(), "nim_audio");
            dir.mkdirs();
            // Audio is always written as .aac under the cache dir and named by the sanitised uuid.
            // A file that already exists is reused without being decoded again.
            File file = new File(dir, msg.mUuid.replaceAll("[^A-Za-z0-9_-]", "_") + ".aac");
            if (!file.exists()) {
                OutputStream out = new FileOutputStream(file);
                try {
                    out.write(Base64.decode(o.optString("content"), Base64.DEFAULT));
                } finally {
                    out.close();
                }
            }
            msg.mContent = NimMessage.AUDIO_TEXT;
            msg.mAttachment = new AudioAttachment(file.getAbsolutePath(), o.optLong("duration"));
        } else {
            msg.mContent = o.optString("content");
        }
        // optional "ext": message config and remote extension (see form())
        String ext = o.optString("ext");
        if (!TextUtils.isEmpty(ext)) {
            JSONObject e = new JSONObject(ext);
            msg.mConfig.enablePush = e.optBoolean("push", true);
            msg.mConfig.enableUnreadCount = e.optBoolean("unread", true);
            JSONObject remote = e.optJSONObject("remote");
            if (remote != null) {
                msg.mRemoteExtension = new HashMap<>();
                for (Iterator<String> it = remote.keys(); it.hasNext(); ) {
                    String key = it.next();
                    msg.mRemoteExtension.put(key, remote.get(key));
                }
            }
        }
        return msg;
    }

    private static String form(NimMessage msg) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("from", msg.mFrom);
        fields.put("to", msg.mSessionId);
        if (msg.mAttachment instanceof AudioAttachment) {
            AudioAttachment audio = (AudioAttachment) msg.mAttachment;
            InputStream in = new FileInputStream(audio.getPath());
            fields.put("type", "audio");
            // The audio file is sent inline as Base64 in the same form POST as the message, with
            // no separate upload or progress as in the real SDK. A missing file makes the
            // FileInputStream throw, and sendMessage marks the message as failed.
            fields.put("content", Base64.encodeToString(readAll(in), Base64.NO_WRAP));
            fields.put("duration", String.valueOf(audio.getDuration()));
        } else {
            fields.put("type", "text");
            fields.put("content", msg.mContent);
        }
        fields.put("uuid", msg.mUuid);
        fields.put("time", String.valueOf(msg.mTime));
        if (msg.mRemoteExtension != null || !msg.mConfig.enablePush || !msg.mConfig.enableUnreadCount) {
            try {
                JSONObject ext = new JSONObject();
                ext.put("push", msg.mConfig.enablePush);
                ext.put("unread", msg.mConfig.enableUnreadCount);
                if (msg.mRemoteExtension != null) {
                    ext.put("remote", new JSONObject(msg.mRemoteExtension));
                }
                fields.put("ext", ext.toString());
            } catch (JSONException e) {
                Log.w(TAG, "ext: " + e);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(field.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * GET (body null) or form POST to the school server; the answer is JSON.
     */
    private static JSONObject request(String path, String body) throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL(SERVER + path).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        try {
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            return new JSONObject(new String(readAll(conn.getInputStream()), "UTF-8"));
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static Context context() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- notifications ----

    /**
     * One status-bar notification for the new messages, unless the message list or that chat is
     * on screen; tapping it starts the launcher activity with the messages as extra.
     */
    private void notifyIncoming(List<NimMessage> msgs) {
        // The notification is built here with a fixed icon, channel and the launcher intent. No
        // notification options from SDK setup are read, and one notification id is reused, so each
        // new batch replaces the previous notification.
        if (MSG_CHATTING_ACCOUNT_ALL.equals(mChattingAccount)) {
            return;
        }
        NimMessage last = null;
        for (NimMessage msg : msgs) {
            if (msg.mConfig.enablePush && !msg.mSessionId.equals(mChattingAccount)) {
                mNotified.add(msg);
                last = msg;
            }
        }
        if (last == null) {
            return;
        }
        String name = null;
        Bitmap avatar = null;
        if (mUserInfoProvider != null) {
            name = mUserInfoProvider.getDisplayNameForMessageNotifier(last.mFrom, last.mSessionId,
                    last.mSessionType);
            if (TextUtils.isEmpty(name)) {
                UserInfo user = mUserInfoProvider.getUserInfo(last.mFrom);
                name = user != null ? user.getName() : null;
            }
            avatar = mUserInfoProvider.getAvatarForMessageNotifier(last.mSessionType, last.mSessionId);
        }
        if (TextUtils.isEmpty(name)) {
            name = last.mFrom;
        }
        Context ctx = context();
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel("nim_message", "消息",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(ctx, "nim_message");
        } else {
            builder = new Notification.Builder(ctx);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(name)
                .setContentText(last.mContent)
                .setWhen(last.mTime)
                .setNumber(mNotified.size())
                .setAutoCancel(true);
        if (avatar != null) {
            builder.setLargeIcon(avatar);
        }
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (intent != null) {
            intent.putExtra(NOTIFY_EXTRA, new ArrayList<>(mNotified));
            builder.setContentIntent(PendingIntent.getActivity(ctx, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // The notification count comes from mNotified, which grows until cancelNotification clears
        // it when a chat or the message list opens, or on logout.
        nm.notify(NOTIFY_ID, builder.build());
    }

    private void cancelNotification() {
        if (!mNotified.isEmpty()) {
            mNotified.clear();
            ((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
        }
    }

    // ---- futures ----

    private <T> InvocationFuture<T> done(T result) {
        NimFuture<T> future = new NimFuture<>();
        post(future, result, 200, null);
        return future;
    }

    private <T> void post(final NimFuture<T> future, final T result, final int code, final Throwable error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                future.complete(result, code, error);
            }
        });
    }

    /**
     * Completed on the main thread; the callback may be set before or after.
     */
    private static class NimFuture<T> implements InvocationFuture<T> {

        private RequestCallback<T> mCallback;
        private boolean mDone;
        private T mResult;
        private int mCode;
        private Throwable mError;

        @Override
        public void setCallback(RequestCallback<T> callback) {
            mCallback = callback;
            if (mDone) {
                deliver();
            }
        }

        void complete(T result, int code, Throwable error) {
            mResult = result;
            mCode = code;
            mError = error;
            mDone = true;
            if (mCallback != null) {
                deliver();
            }
        }

        private void deliver() {
            if (mError != null) {
                mCallback.onException(mError);
            } else if (mCode != 200) {
                mCallback.onFailed(mCode);
            } else {
                mCallback.onSuccess(mResult);
            }
        }
    }

    /**
     * Immutable snapshot of one session: its latest message and unread count.
     */
    private static class Recent implements RecentContact {

        private final NimMessage mMsg;
        private final int mUnread;

        Recent(NimMessage msg, int unread) {
            mMsg = msg;
            mUnread = unread;
        }

        @Override
        public String getContactId() {
            return mMsg.mSessionId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return mMsg.mSessionType;
        }

        @Override
        public int getUnreadCount() {
            return mUnread;
        }

        @Override
        public String getRecentMessageId() {
            return mMsg.mUuid;
        }

        @Override
        public String getContent() {
            return mMsg.mContent;
        }

        @Override
        public long getTime() {
            return mMsg.mTime;
        }

        @Override
        public String getFromAccount() {
            return mMsg.mFrom;
        }

        @Override
        public MsgStatusEnum getMsgStatus() {
            return mMsg.mStatus;
        }
    }
}
