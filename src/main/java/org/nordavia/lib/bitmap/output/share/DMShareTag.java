package org.nordavia.lib.bitmap.output.share;

import android.content.Context;

import org.nordavia.lib.R;

/**
 * The text that goes with a shared image.
 */
public class DMShareTag {

    public static String getDefaultTag(Context context) {
        return context.getString(R.string.dm_share_tag);
    }
}
