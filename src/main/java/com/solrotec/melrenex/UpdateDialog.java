/*
 * Dialog with two buttons: close_up notifies the optional close listener and then dismisses, while
 * go_up opens the rating flow through RateAgent and leaves the dialog open.
 */
package com.solrotec.melrenex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.photoeditor.photoeffect.filter.stickers.R;
import com.solrotec.melrenex.rate.RateAgent;

public class UpdateDialog extends Dialog {
    /**
     * Cast to Activity when go_up is tapped, so the dialog must be created with an Activity
     * context or that tap throws ClassCastException.
     */
    private Context mContext;


    public UpdateDialog(Context context) {
        super(context);
        mContext = context;
    }

    public UpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dailog_update);

        findViewById(R.id.close_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLis != null) {
                    mLis.onClose();
                }
                dismiss();
            }
        });

        findViewById(R.id.go_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateAgent.showRate((Activity) mContext);
            }
        });
    }

    /**
     * Optional; while it is null, closing only dismisses the dialog.
     */
    private onUpdateDialogCloseAction mLis;
    public void setOnUpdateDialogCloseAction(onUpdateDialogCloseAction lis) {
        this.mLis = lis;
    }


    public interface onUpdateDialogCloseAction {
        void onClose();
    }
}
