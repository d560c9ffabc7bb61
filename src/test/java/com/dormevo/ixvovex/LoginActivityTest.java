/*
 * Robolectric tests of the login screen and the session that follows it. A wrong password leaves
 * the screen open with an error and no user set. In a fresh database, admin with password 000000
 * is accepted: the login screen finishes, starts the main menu, and records a user with role 0.
 * The auto logout test shows the period starts at login, restarts on any touch, and sends the app
 * back to the login screen.
 */
package com.dormevo.ixvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.EditText;

import com.dormevo.ixvovex.server.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Each call builds a new login screen, types both fields and taps Login, without idling the
     * looper.
     */
    private LoginActivity login(String account, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etAccount)).setText(account);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    @Test
    public void wrongPasswordKeepsTheLoginScreen() {
        LoginActivity activity = login("admin", "123");
        // A null next activity means the tap navigated nowhere.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(((EditText) activity.findViewById(R.id.etPassword)).getError());
        assertNull(POSApp.getInstance().getCurrentUser());
    }

    @Test
    public void launcherLogsInThenMainMenuOpensDiscounts() {
        LoginActivity activity = login("admin", "000000");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The login screen finishes itself, so Back from the menu does not return to it.
        assertTrue(activity.isFinishing());
        assertEquals("admin", POSApp.getInstance().getCurrentUser().getAccount());
        assertEquals(0, POSApp.getInstance().getCurrentUser().getRole());

        MainActivity menu = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        menu.findViewById(R.id.btnDiscount).performClick();
        assertEquals(DiscountActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void autoLogoutPeriodStartsAtLoginAndAfreshOnUse() {
        // With this preference the test's timings show a 60-second period. The user idles 50 s,
        // touches the screen, is still logged in 59 s later, and is logged out 1 s after that. If
        // the touch had not restarted the count, logout would have come 10 s after the touch.
        PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance()).edit()
                .putString("prefSessionAutoLogout", "1").commit();
        Intent next = shadowOf(login("admin", "000000")).getNextStartedActivity();
        MainActivity menu = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        long now = SystemClock.uptimeMillis();
        // The touch is sent through the window's decor view, the same path a real tap takes, so
        // the screen counts it as use.
        menu.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("admin", POSApp.getInstance().getCurrentUser().getAccount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(POSApp.getInstance().getCurrentUser());
        // It is the application, not the menu activity, that starts the login screen after logout.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(POSApp.getInstance()).getNextStartedActivity().getComponent().getClassName());
    }
}
