/*
 * Fills one mail intent from string resources, the app's label and version, and Build fields, then
 * starts it from the stored context.
 */
package org.nordavia.lib.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import org.nordavia.lib.R;
import org.nordavia.lib.sysutillib.DMSysInfoUtil;

/**
 * Feedback by e-mail: opens a mail to the feedback address, naming the app, its version and the
 * device.
 */
public class DMFeedback {

    protected Context mContext;

    public DMFeedback(Context context) {
        mContext = context;
    }

    public void startFeedback() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mContext.getString(R.string.dm_feedback_mail)));
        intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getApplicationInfo().loadLabel(mContext.getPackageManager())
                + " " + DMSysInfoUtil.getVersion(mContext) + " feedback");
        // Two leading newlines leave room to type above the device line.
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
        // Lets a context that is not an activity start the mail screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
