/*
 * Launches the app through the package manager's launch intent, as a device would, and checks that
 * this intent names MainActivity. It then clicks each bottom tab and counts the BaseFragment
 * instances, nested ones included, that ended up with a view. The backend replacement is started
 * once for the class before any test, so the app's requests reach it. TestSupport.waitUntil runs
 * the main looper between steps, so Volley's answers and fragment transactions land before texts
 * and fragments are read.
 */
package com.garrovia.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.garrovia.love.activity.MainActivity;
import com.garrovia.love.fragment.BaseFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The app starts as Android starts it: MyApplication, then the launcher from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @BeforeClass
    public static void server() throws Exception {
        // Must run before the app's Constants class is first loaded, so the base URL property is
        // already set when its values are read.
        TestSupport.startServer();
    }

    @Test
    public void startsAtMainActivityAndShowsEveryTab() throws Exception {
        // The launch intent is resolved from the manifest, so the assert below fails if any other
        // activity holds the launcher filter.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.garrovia.love");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        final Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Polls for up to 30 seconds, running the main looper each time, until that text is among
        // the shown TextViews.
        TestSupport.waitUntil(() -> TestSupport.visibleTexts(main.getWindow().getDecorView()).contains("晒照片"));
        List<String> texts = TestSupport.visibleTexts(main.getWindow().getDecorView());
        System.out.println("Launcher screen: " + texts);

        int[] tabs = {R.id.tab_discover, R.id.tab_qiujiaowang, R.id.tab_home};
        for (int tab : tabs) {
            main.findViewById(tab).performClick();
            // An always-true condition makes waitUntil idle the main looper exactly once, so the
            // tab's fragment transaction runs before the next click.
            TestSupport.waitUntil(() -> true);
        }
        int shown = 0;
        // The list is a copy because the loop appends to it; it walks the growing list
        // breadth-first, so every level of child fragments is visited and counted.
        List<Fragment> fragments = new ArrayList<Fragment>(((MainActivity) main).getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            // the home tab's two pages are its own child fragments
            fragments.addAll(fragment.getChildFragmentManager().getFragments());
            if (fragment instanceof BaseFragment && fragment.getView() != null) {
                shown++;
            }
        }
        // Counts only BaseFragments whose view exists, so a fragment that was added but never
        // inflated does not count toward the five.
        assertTrue("fragments shown: " + shown, shown >= 5);
    }
}
