package com.dalrifen.eschool.teacher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.dalrifen.eschool.AppTestBase;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/** Helpers of the teacher app's tests. */
abstract class TeacherTestBase extends AppTestBase {

    /** Logs a teacher in and waits for the taught classes (OPT 420). */
    static Activity teacher(String mobile) {
        Activity main = login(mobile);
        waitFor(() -> UserModel.getInstance().getClasses().size() == 2);
        return main;
    }

    static Activity teacher() {
        return teacher(TEACHER_MOBILE);
    }

    /** Launches the next app screen the activity starts (permission requests are skipped). */
    static <A extends Activity> A next(Activity from) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().startsWith("com.dalrifen.eschool")) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return launch(found[0]);
    }

    /** Clicks a tab, then an entry of it, and opens what it starts. */
    static <A extends Activity> A open(Activity main, int tab, int entry) {
        main.findViewById(tab).performClick();
        settle(300);
        main.findViewById(entry).performClick();
        return next(main);
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Item i of the grid of the latest dialog, once shown. */
    static View item(int i) {
        AdapterView<?> grid = findFirst(dialog().getWindow().getDecorView(), AdapterView.class);
        waitFor(() -> grid.getChildCount() > i);
        return grid.getChildAt(i);
    }

    /** Clicks item i of the latest (single-choice) dialog. */
    static void pick(int i) {
        View v = item(i);
        ((AdapterView<?>) v.getParent()).performItemClick(v, i, i);
    }

    /** Ticks items of the latest multi-select class dialog, then presses done. */
    static void tick(int... items) {
        Dialog d = dialog();
        for (int i : items) {
            item(i).findViewById(R.id.add_class_dialog_list_item_name).performClick();
        }
        click(d, R.id.add_class_dialog_done);
    }

    /** Items of a list, without the pull-to-refresh header and footer. */
    static int items(ListView list) {
        return list.getAdapter() == null ? -1
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** A view under an activity, dialog or view. */
    @SuppressWarnings("unchecked")
    static <V extends View> V find(Object root, int id) {
        return (V) (root instanceof Activity ? ((Activity) root).findViewById(id)
                : root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id));
    }

    static void click(Object root, int id) {
        find(root, id).performClick();
    }

    static void toasted(int id) {
        assertEquals(string(id), toast());
    }

    /** The list view of a pull-to-refresh list. */
    static ListView ptr(Object root, int id) {
        return ((PullToRefreshListView) find(root, id)).getRefreshableView();
    }

    /** Texts of the rows shown by a list view, once it shows n items. */
    static List<String> rows(ListView list, int n) {
        waitFor(() -> items(list) == n && list.getChildCount() >= n + list.getHeaderViewsCount() + list.getFooterViewsCount());
        return texts(list);
    }

    /** Adds a picture through the "+" cell of an image grid and the album choice. */
    static void addPicture(Activity host, GridView grid) throws Exception {
        File file = new File(host.getCacheDir(), "pic" + System.nanoTime() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int count = grid.getAdapter().getCount();
        waitFor(() -> grid.getChildCount() == count);
        grid.getChildAt(count - 1).findViewById(R.id.homework_image_item_image).performClick();
        dialog().findViewById(R.id.take_picture_by_album).performClick();
        Intent pick = shadowOf(host).getNextStartedActivity();
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitFor(() -> grid.getChildCount() == count + 1);
    }

    /** OPT request to the server, as the parent app sends it: names and values. */
    static JSONObject api(Object... kv) throws Exception {
        StringBuilder q = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            q.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8").replace("+", "%20"));
        }
        return http("/app/api", q.toString());
    }

    static int size(String path) throws Exception {
        try (InputStream in = new URL(System.getProperty("eschool.server") + path).openStream()) {
            return in.readAllBytes().length;
        }
    }

    static JSONObject first(JSONObject answer) throws Exception {
        return answer.getJSONArray("resultData").getJSONObject(0);
    }
}
