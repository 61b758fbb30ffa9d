package org.nordavia.lib.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.nordavia.lib.R;

/**
 * Modal dialog telling the user that work is in progress. It shows the "text" argument; process
 * type 0 shows it beside a spinner, any other type shows the text alone.
 */
public class DMProcessDialogFragment extends DialogFragment {

    private int processType;

    public void setProcessType(int type) {
        processType = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dm_process_dialog, container, false);
        view.findViewById(R.id.dm_process_spinner).setVisibility(processType == 0 ? View.VISIBLE : View.GONE);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.dm_process_text)).setText(args == null ? null : args.getString("text"));
        return view;
    }
}
