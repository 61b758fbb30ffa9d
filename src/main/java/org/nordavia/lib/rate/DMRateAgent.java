/*
 * Decides when to show a like or rate prompt by counting calls to active or active2 in the "rate"
 * store. It also reads persisted flags that the like, notLike, rate, feedback and later actions
 * save as "true" or "false" strings. One static DMRateDialog is shared: active, active2,
 * showDialog and the actions replace or cancel it, and cancelRateDialog nulls it so the next check
 * builds a fresh one. With the default limit of 5, the first four calls return false and the fifth
 * can show the like prompt.
 */
package org.nordavia.lib.rate;

import android.content.Context;

import org.nordavia.lib.feedback.DMFeedback;
import org.nordavia.lib.otherapp.DMOtherApp;
import org.nordavia.lib.rate.dialog.DMRateDialog;
import org.nordavia.lib.store.DMStoreUtil;

public class DMRateAgent {

    /**
     * Holds the dialog currently tracked, or null; only one is tracked at a time.
     */
    private static DMRateDialog BMRateDialog;


    /**
     * Number of counted calls before any prompt. It lives only in memory, so it reverts to 5 when
     * the process restarts unless setLimit is called again.
     */
    private static int keyLimit =5 ;

    public static void setTestKeyLimit(Context context){
        // Storing 5 means the next active call counts 6, which reaches the default limit, and
        // clearing both like flags lets the like prompt appear; the rated and latered flags are
        // left as they are.
        DMStoreUtil.save(context,"rate","keyusecount",String.valueOf(5));
        DMStoreUtil.save(context,"rate","notLiked","false");
        DMStoreUtil.save(context,"rate","liked","false");
    }

    public static void setLimit(int limit){
        keyLimit = limit;
    }

    public static void showDialog(Context context, DMFeedback feedback){
        // Overwrites the field without cancelling any dialog it already held.
        BMRateDialog = new DMRateDialog(context, DMRateDialog.Mode.Like, feedback);
        BMRateDialog.show();
    }

    public static boolean active2(Context context, DMFeedback feedback){
        // A missing count is read as 0 and an unparsable one leaves useCount at 0, so counting
        // restarts from 1.
        String useKey = DMStoreUtil.get(context, "rate", "keyusecount");
        if(useKey == null){
            useKey = "0";
        }
        int useCount = 0;
        try {
            useCount = Integer.valueOf(useKey);
        } catch (Exception ex) {
        }
        useCount++;
        // The count is saved before any check, so every call advances it even when no dialog is
        // shown.
        DMStoreUtil.save(context,"rate","keyusecount",String.valueOf(useCount));
        if (useCount >= keyLimit) {

            // A user who chose notLike is never prompted again, whatever the count.
            if (notLikeAlready(context)) {
                if(BMRateDialog != null){
                    cancelRateDialog();
                }
                BMRateDialog = null;
                return false;

            }
            if(BMRateDialog != null){
                cancelRateDialog();
            }
            BMRateDialog = null;
            if (!likeAlready(context)) {

                // While the app is not yet liked, the like prompt is shown on every call from the
                // limit onward.
                BMRateDialog = new DMRateDialog(context, DMRateDialog.Mode.Like, feedback);
                BMRateDialog.setIsLikeRateShowSameTime(false);
            } else {
                boolean rateAlready = rateAlready(context);
                boolean latertoRateAlready = lateredAlready(context);

                if (rateAlready || latertoRateAlready){
                    if(BMRateDialog != null){
                        cancelRateDialog();
                    }
                    BMRateDialog = null;
                }
                else if (useCount >= keyLimit + 3) {
                    // When liked but neither rated nor deferred, the rate prompt waits three more
                    // calls; with a limit of 5 it first shows on the eighth call.
                    BMRateDialog = new DMRateDialog(context, DMRateDialog.Mode.Rate, feedback);
                    BMRateDialog.setIsLikeRateShowSameTime(false);
                }
            }
            if(BMRateDialog != null){
                BMRateDialog.show();
                return true;
            }
        }
        return false;
    }

    public static boolean active(Context context, DMFeedback feedback){
        String useKey = DMStoreUtil.get(context, "rate", "keyusecount");
        if(useKey == null){
            useKey = "0";
        }
        int useCount = 0;
        try {
            useCount = Integer.valueOf(useKey);
        } catch (Exception ex) {
        }
        useCount++;
        DMStoreUtil.save(context,"rate","keyusecount",String.valueOf(useCount));
        if (useCount >= keyLimit) {

            if (notLikeAlready(context)) {
                if(BMRateDialog != null){
                    cancelRateDialog();
                }
                BMRateDialog = null;
                return false;

            }
            // Unlike active2, once the app is liked this method shows nothing, whether or not the
            // user has rated.
            if (!likeAlready(context)) {

                BMRateDialog = new DMRateDialog(context, DMRateDialog.Mode.Like, feedback);

            } else if (!rateAlready(context)) {
                if(BMRateDialog != null){
                    cancelRateDialog();
                }
                BMRateDialog = null;
            } else {
                if(BMRateDialog != null){
                    cancelRateDialog();
                }
                BMRateDialog = null;
            }
            if(BMRateDialog != null){
                BMRateDialog.show();
                return true;
            }
        }
        return false;
    }


    public static void cancelRateDialog(){
        if(BMRateDialog != null) {
            BMRateDialog.cancel();

        }
        BMRateDialog = null;
    }

    public static boolean likeAlready(Context context){
        // A missing flag is saved as "false" and read as false, and Boolean.valueOf yields true
        // only for "true" in any case; the other flag getters follow the same pattern.
        String liked = DMStoreUtil.get(context,"rate","liked");
        if(liked == null){
            liked = "false";
            DMStoreUtil.save(context,"rate","liked","false");
        }
        return Boolean.valueOf(liked);
    }

    public static void like(Context context){
        DMStoreUtil.save(context,"rate","liked","true");

    }

    public static boolean notLikeAlready(Context context){
        String notLiked = DMStoreUtil.get(context,"rate","notLiked");
        if(notLiked == null){
            notLiked = "false";
            DMStoreUtil.save(context,"rate","notLiked","false");
        }
        return Boolean.valueOf(notLiked);
    }

    public static void notLike(Context context){
        DMStoreUtil.save(context,"rate","notLiked","true");
    }

    public static boolean rateAlready(Context context){
        String rated = DMStoreUtil.get(context,"rate","rated");
        if(rated == null){
            rated = "false";
            DMStoreUtil.save(context,"rate","rated","false");
        }
        return Boolean.valueOf(rated);
    }

    public static void rate(Context context){
        DMStoreUtil.save(context,"rate","rated","true");
        // Opens this app's own store listing, then drops the dialog.
        DMOtherApp.openInMarket(context,context.getPackageName());
        cancelRateDialog();
    }

    public static boolean feedbackAlready(Context context){
        String feedbacked = DMStoreUtil.get(context,"rate","feedbacked");
        if(feedbacked == null){
            feedbacked = "false";
            DMStoreUtil.save(context,"rate","feedbacked","false");
        }
        return Boolean.valueOf(feedbacked);
    }

    public static void feedback(Context context, DMFeedback feedback){
        DMStoreUtil.save(context,"rate","feedbacked","true");


        // The flag is saved first, then the caller's DMFeedback takes over and the prompt is
        // closed.
        feedback.startFeedback();
        cancelRateDialog();
    }

    public static boolean lateredAlready(Context context){
        String latered = DMStoreUtil.get(context,"rate","latered");
        if(latered == null){
            latered = "false";
            DMStoreUtil.save(context,"rate","latered","false");
        }
        return Boolean.valueOf(latered);
    }

    public static void later(Context context){
        // Setting latered stops active2 from showing the rate prompt until notLater clears it.
        DMStoreUtil.save(context,"rate","latered","true");
        cancelRateDialog();
    }

    public static void notLater(Context context){
        DMStoreUtil.save(context,"rate","latered","false");
    }


}
