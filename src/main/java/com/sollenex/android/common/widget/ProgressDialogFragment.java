/*
 * Shows an indeterminate, cancelable progress dialog inside a DialogFragment. The title and
 * message resource ids are passed through the arguments bundle, and onCreateDialog reads them back
 * from it.
 */
package com.sollenex.android.common.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {
    public static ProgressDialogFragment newInstance(int titleId, int messageId) {

        ProgressDialogFragment fragment = new ProgressDialogFragment();

        // Keeping the ids in the arguments lets the fragment rebuild the same dialog when the
        // system recreates it.
        Bundle args = new Bundle();
        args.putInt("title", titleId);
        args.putInt("message", messageId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int titleId = getArguments().getInt("title");
        int messageId = getArguments().getInt("message");

        final ProgressDialog dialog = new ProgressDialog(getActivity());

        // An id of 0 or less means that part is left off the dialog.
        if (titleId > 0) {
            dialog.setTitle(titleId);
        }
        if (messageId > 0) {
            dialog.setMessage(getString(messageId));
        }
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(null);

        return dialog;
    }
}
