package com.dalrifen.eschool;


import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioButton;

import com.dalrifen.eschool.ui.activity.LoginActivity;
import com.dalrifen.eschool.ui.activity.WelcomeActivity;

import org.junit.Test;

/**
 * Starts one app under Robolectric against a running school server (README): the welcome screen,
 * the upgrade check, the login with the given account, the main screen and its four tabs, printing
 * every screen it reaches. Run it by name in the
 * parent or the teacher test run (README).
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        print(welcome);
        LoginActivity login = follow(welcome);
        print(login);
        Activity main = login(login, System.getProperty("account", PARENT_MOBILE), System.getProperty("password", PASSWORD), 0);
        print(main);
        for (int tab : new int[] {R.id.school_rb, R.id.homework_rb, R.id.class_rb, R.id.mine_rb}) {
            RadioButton button = main.findViewById(tab);
            button.performClick();
            settle(1500);
            System.out.println("== tab " + button.getText());
            for (Fragment page : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
                if (page.getUserVisibleHint() && page.getView() != null) {
                    System.out.println("   " + page.getClass().getSimpleName() + " " + texts(page.getView()));
                }
            }
        }
    }

    private static void print(Activity activity) {
        settle(1000);
        System.out.println("== " + activity.getClass().getSimpleName());
        System.out.println("   " + texts(activity.getWindow().getDecorView()));
    }
}
