package org.nordavia.lib.bitmap.output.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import org.nordavia.lib.R;
import org.nordavia.lib.otherapp.DMOtherApp;

/**
 * Shares an image with whatever app the user picks, without text.
 */
public class DMShareToNoTagApp {

    public static void shareImageFromUri(Activity activity, Uri uri) {
        activity.startActivity(Intent.createChooser(imageIntent(uri), null));
    }

    static Intent imageIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** Sends the image to packageName, or tells the user that app is not installed. */
    static void shareToApp(Activity activity, Uri uri, String packageName, String text) {
        if (!DMOtherApp.isInstalled(activity, packageName)) {
            Toast.makeText(activity, R.string.warning_no_installed, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = imageIntent(uri).setPackage(packageName);
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        activity.startActivity(intent);
    }
}
