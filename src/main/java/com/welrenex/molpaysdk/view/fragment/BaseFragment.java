package com.welrenex.molpaysdk.view.fragment;

import android.widget.Toast;

/**
 * Base of the SDK's pages: a DialogListFragment added to the host's container, where it acts as a
 * plain fragment.
 */
public class BaseFragment extends DialogListFragment {

    void showToastMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
