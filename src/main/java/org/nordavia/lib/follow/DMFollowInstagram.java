/*
 * Opens a fixed Instagram profile, preferring the Instagram app when DMShareOtherApp reports it
 * installed. If it is not installed, or launching it throws, follow falls back to a plain view
 * intent that a browser can handle. Failures of both are swallowed, so follow never throws.
 */
package org.nordavia.lib.follow;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import org.nordavia.lib.packages.DMOtherAppPackages;
import org.nordavia.lib.share.DMShareOtherApp;

public class DMFollowInstagram {

    public static Intent instagramIntent(){
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://instagram.com/_u/sampleprofile"));
        // Pinning the package keeps a chooser or browser from taking this intent.
        intent.setPackage(DMOtherAppPackages.instagramPackage);
        return intent;
    }

    public static Intent browserIntent(){
        Uri uri = Uri.parse("http://instagram.com/_u/sampleprofile");
        return new Intent(Intent.ACTION_VIEW, uri);
    }
    public static void follow(FragmentActivity context) {
        if(DMShareOtherApp.isInstagramInstall(context)) {
            try {
                context.startActivity(instagramIntent());
                return;
            } catch (Throwable e) {
            }
        }
        try {
            context.startActivity(browserIntent());
            return;
        } catch (Throwable e) {
        }
    }



}
