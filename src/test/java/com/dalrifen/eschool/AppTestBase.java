package com.dalrifen.eschool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dalrifen.eschool.server.SchoolServer;
import com.dalrifen.eschool.ui.activity.LoginActivity;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshListView;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app's screens under Robolectric against the school server replacement, started once
 * on a free port; each test begins from the seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    public static final String PASSWORD = "123456";
    public static final String TEACHER_MOBILE = "13800000001";
    public static final String PARENT_MOBILE = "13900000001";

    protected static final SchoolServer SERVER = startServer();

    private static SchoolServer startServer() {
        if (System.getProperty("eschool.server") != null) {
            return null;
        }
        SchoolServer server = SchoolServer.start(0);
        System.setProperty("eschool.server", server.getUrl());
        return server;
    }

    @Before
    public void resetServer() {
        if (SERVER != null) {
            SERVER.reset();
        }
    }

    /** Requests still under way would answer into the next test's screens. */
    @After
    public void stopRequests() {
        if (MyApplication.getInstance() != null) {
            RequestQueue queue = MyApplication.getInstance().getRequestQueue();
            queue.cancelAll(request -> true);
            queue.stop();
        }
    }

    /** Runs the main looper until done holds; Volley answers on its own threads. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, for answers that change nothing a test can wait for. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <A extends Activity> A launch(Class<A> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    @SuppressWarnings("unchecked")
    public static <A extends Activity> A launch(Intent intent) {
        try {
            Class<A> cls = (Class<A>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the activity starts another one, and returns that intent. */
    public static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        // Permission requests are recorded as started activities too: they are not screens.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next[0].getAction()));
        return next[0];
    }

    /** Waits until the activity starts another one, and launches it. */
    public static <A extends Activity> A follow(Activity from) {
        return launch(nextStarted(from));
    }

    /** Logs in through the login screen; a parent with several children picks the first. */
    public static <A extends Activity> A login(String mobile) {
        return login(launch(LoginActivity.class), mobile, PASSWORD, 0);
    }

    /** Logs a parent in and picks the child at that place of the picker. */
    public static <A extends Activity> A loginChild(String mobile, int child) {
        return login(launch(LoginActivity.class), mobile, PASSWORD, child);
    }

    public static <A extends Activity> A login(LoginActivity login, String mobile, String password, int child) {
        type(login, R.id.login_view_user_id, mobile);
        type(login, R.id.login_view_password, password);
        login.findViewById(R.id.login_view_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || childPicker() != null);
        android.widget.AbsListView list = childPicker();
        if (shadowOf(login).peekNextStartedActivity() == null) {
            list.performItemClick(list.getChildAt(child), child, child);
        }
        return follow(login);
    }

    /** The children list of the dialog a parent with several children gets, once it shows. */
    public static android.widget.AbsListView childPicker() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                ? findFirst(dialog.getWindow().getDecorView(), android.widget.AbsListView.class) : null;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> V findFirst(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return (V) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every text shown under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** A finger dragged from the list's end up (or from its start down) and released. */
    public static void pull(PullToRefreshListView ptr, boolean up) {
        android.widget.ListView list = ptr.getRefreshableView();
        list.scrollListBy(up ? 10000 : -10000);
        list.setSelection(up ? list.getCount() - 2 : 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        float x = ptr.getWidth() / 2f;
        float y = ptr.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 12; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y + i * (up ? -40 : 40), 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y + (up ? -480 : 480), 0));
    }

    /** The addresses of the requests the app sends from now on, joined when read. */
    public static List<String> sentUrls() {
        List<String> urls = new ArrayList<>();
        MyApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                urls.add(request.getUrl());
            }
        });
        return urls;
    }

    /** MediaStore as the app's target SDK 28 has it: a new row may name its file (_data). */
    public static void legacyMediaStore() {
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
    }

    /** An OPT request straight to the school server. */
    public static JSONObject api(String query) throws Exception {
        return http("/app/api?" + query, null);
    }

    /** GET, or a form POST when form is given, straight to the school server. */
    public static JSONObject http(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("eschool.server") + path).openConnection();
        if (form != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.replace("+", "%2B").getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = conn.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
