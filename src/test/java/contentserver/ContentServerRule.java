package contentserver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.solrotec.melrenex.cutouteffect.http.AsycHttpJsonRequest;
import com.solrotec.melrenex.cutouteffect.http.JsonCache;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * Starts the content server on a free port for one test and points the app's requests at it
 * (content.server); afterwards the server stops, the setting goes back to the closed port and the
 * shared JsonCache is dropped with the test's files.
 */
public class ContentServerRule extends ExternalResource {

    private final File root;
    private String previous;
    public ContentServer server;

    public ContentServerRule() {
        this(new File("stubs/server"));
    }

    public ContentServerRule(File root) {
        this.root = root;
    }

    @Override
    protected void before() throws Throwable {
        server = ContentServer.start(root, 0);
        previous = System.setProperty(AsycHttpJsonRequest.CONTENT_SERVER, server.getBase());
    }

    @Override
    protected void after() {
        server.stop();
        if (previous == null) {
            System.clearProperty(AsycHttpJsonRequest.CONTENT_SERVER);
        } else {
            System.setProperty(AsycHttpJsonRequest.CONTENT_SERVER, previous);
        }
        JsonCache.getInstance(RuntimeEnvironment.getApplication()).close();
    }

    public String url(String path) {
        return server.getBase() + path;
    }

    /**
     * Runs the main looper until done holds (10 s at most).
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
