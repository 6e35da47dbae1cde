/*
 * Base for pick-from-list dialogs: it keeps the host activity, which subclasses set, and the
 * callback that receives the chosen item, which only the one-argument constructor supplies.
 */
package com.welrenex.molpaysdk.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;

public class DialogListFragment extends DialogFragment {
    Activity activity;

    OnListItemClickedCallback listItemClickedCallback;

    public DialogListFragment() {
    }

    @SuppressLint("ValidFragment")
    public DialogListFragment(OnListItemClickedCallback listener) {
        this.listItemClickedCallback = listener;
    }

    public interface OnListItemClickedCallback {
        void onListItemClicked(Object item);
    }
}
