/*
 * Puts a full-screen start page for a package over a plain activity and checks how it ends. A tap
 * on the page starts the market page for that package; skip, a timeout, or a tap with nowhere to
 * go only hide it. For a package already installed nothing is added. Hiding is posted to the main
 * looper, so each check idles the looper before reading the page's visibility. startPage() finds
 * the page as the newest child of the activity's content frame.
 */
package org.nordavia.lib.reqdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordavia.SysRecommend.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DMRec_StartPageTest {

    /**
     * The page is added last to android.R.id.content, so the last child is it; null means nothing
     * was added.
     */
    private static View startPage(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildCount() == 0 ? null : content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void showsTheStartImageAndATapOpensTheMarket() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        new DMRec_StartPage().loadStartPageRecData(activity, "com.example.collage");
        View page = startPage(activity);
        assertNotNull(((ImageView) page.findViewById(R.id.img_rec_start_page)).getDrawable());
        page.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // A market URI whose id is the package handed to loadStartPageRecData.
        assertEquals(Uri.parse("market://details?id=com.example.collage"), opened.getData());
        // Hiding happens in a posted step, so the looper must run before visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.getVisibility());
    }

    @Test
    public void aTapWithNoStoreNorBrowserOnlyDismisses() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // With activity checking on, startActivity throws when no activity can handle the intent.
        // The tap must still hide the page rather than crash.
        shadowOf(activity.getApplication()).checkActivities(true);
        new DMRec_StartPage().loadStartPageRecData(activity, "com.example.collage");
        View page = startPage(activity);
        page.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.getVisibility());
    }

    @Test
    public void skipAndTimeoutDismissWithoutOpening() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        new DMRec_StartPage().loadStartPageRecData(activity, "com.example.collage");
        View page = startPage(activity);
        // rl_skip hides the page without starting anything, as the null started activity at the
        // end confirms.
        page.findViewById(R.id.rl_skip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.getVisibility());

        // A second page on the same activity becomes the newest child; the first stays in place,
        // hidden.
        new DMRec_StartPage().loadStartPageRecData(activity, "com.example.collage");
        View second = startPage(activity);
        // 2.5 s of idle time with no tap is enough for the page to hide itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(View.GONE, second.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void nothingShowsForAnInstalledApp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.collage";
        // Registering the package as installed must stop the page from being added at all.
        shadowOf(activity.getPackageManager()).installPackage(installed);
        new DMRec_StartPage().loadStartPageRecData(activity, "com.example.collage");
        assertNull(startPage(activity));
    }
}
