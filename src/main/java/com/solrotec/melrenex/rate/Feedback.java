package com.solrotec.melrenex.rate;

import android.app.Activity;

import org.nordavia.lib.feedback.DMFeedback;

/**
 * The app's feedback: an e-mail to the feedback address, as DMFeedback writes it.
 */
public class Feedback extends DMFeedback {

    public Feedback(Activity activity) {
        super(activity);
    }
}
