package org.nordavia.lib.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.nordavia.lib.R;

/**
 * Base screen: a modal "processing" dialog to show while work runs, and a click listener that
 * closes the screen (for back buttons).
 */
public class DMFragmentActivityTemplate extends FragmentActivity {

    private DMProcessDialogFragment processDialog;

    /** Shows the processing dialog, replacing one that is still up. */
    public void showProcessDialog() {
        dismissProcessDialog();
        processDialog = new DMProcessDialogFragment();
        processDialog.setProcessType(0);
        Bundle args = new Bundle();
        args.putString("text", getString(R.string.dlg_processing));
        processDialog.setArguments(args);
        // Committed allowing state loss: it may be asked for from a callback after onSaveInstanceState.
        getSupportFragmentManager().beginTransaction().add(processDialog, "process").commitAllowingStateLoss();
    }

    public void dismissProcessDialog() {
        if (processDialog != null) {
            processDialog.dismissAllowingStateLoss();
            processDialog = null;
        }
    }

    /** Closes the screen when clicked. */
    public class BtnBackOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }
}
