package org.nordavia.lib.onlineImage;

import android.content.Context;
import android.util.AttributeSet;

import org.nordavia.lib.net.onlineImag.DMNetImageView;

/** An ImageView that downloads the image at a URL and shows it. */
public class DMImageViewOnline extends DMNetImageView {

    public DMImageViewOnline(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmapFromUrl(String url) {
        setImageBitmapFromUrl(url, null);
    }
}
