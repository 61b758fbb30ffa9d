package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README: mvn -B -q -Pstart test), the host's part of starting the app as a
 * user does: it starts the local content server (stubs/server) and points the app at it, opens
 * the activity that the manifest names as launcher, lets time run so that the launch delay passes
 * and the screens it starts open, and for each screen shown prints its activity and texts and
 * writes a screenshot to target/start/. Screenshots need Robolectric's native graphics, which
 * exists for Linux x86_64 only; elsewhere the screens are printed without them.
 */
@RunWith(StartApp.Runner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    static final boolean NATIVE_GRAPHICS = System.getProperty("os.name").equals("Linux")
            && (System.getProperty("os.arch").equals("amd64") || System.getProperty("os.arch").equals("x86_64"));

    /**
     * Robolectric, once the content server runs and the app is pointed at it (before the app
     * starts), with native graphics where they exist (set before Robolectric reads its settings).
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws Exception {
            super(prepare(testClass));
        }

        private static Class<?> prepare(Class<?> testClass) throws Exception {
            ContentServer server = ContentServer.start(new File("stubs/server"), 0);
            System.setProperty("content.server", server.getBase());
            System.out.println("content server: " + server.getBase());
            if (NATIVE_GRAPHICS) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
            return testClass;
        }
    }

    private final File shots = new File("target/start");
    private int screens;

    @Test
    public void start() throws Exception {
        shots.mkdirs();
        if (!NATIVE_GRAPHICS) {
            System.out.println("no screenshots: they need Robolectric's native graphics, which exists for Linux x86_64 only");
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(intent);
        while (screen != null) {
            Intent next = runFor(1500);
            show(screen);
            screen = open(next != null ? next : runFor(4000));
        }
    }

    /**
     * Lets time run as on a device for up to ms, so that delays pass and replies and images
     * arrive; returns the first screen started meanwhile (then at once), else null.
     */
    private Intent runFor(int ms) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (int t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    private Activity open(Intent intent) throws ClassNotFoundException {
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Prints the screen's activity and the texts shown, and writes its screenshot. */
    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        screens++;
        System.out.println("screen " + screens + ": " + activity.getClass().getName());
        System.out.println("  texts: " + texts);
        if (NATIVE_GRAPHICS) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(shots, screens + "-" + activity.getClass().getSimpleName() + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  screenshot: " + file.getPath());
        }
    }

    private void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
