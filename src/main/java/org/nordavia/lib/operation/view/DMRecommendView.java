/*
 * An ImageView subclass that adds only a constructor taking a Context.
 */
package org.nordavia.lib.operation.view;

import android.content.Context;
import android.widget.ImageView;

public class DMRecommendView extends ImageView {
    public DMRecommendView(Context context) {
        super(context);
    }
}
