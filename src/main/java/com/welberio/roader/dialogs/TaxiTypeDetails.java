/*
 * Shows a details dialog for a taxi type with a close icon. newInstance puts the type in the
 * arguments; onCreateDialog uses it to choose which layout to inflate, then initViews finds the
 * close icon in that layout and setListeners makes this fragment its click handler, which
 * dismisses the dialog.
 */
package com.welberio.roader.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.welberio.roader.R;

public class TaxiTypeDetails extends DialogFragment implements View.OnClickListener{

    View v;

    ImageView closeDialog_iv;

    Context context;

    LayoutInflater inflater;

    AlertDialog.Builder alertDialogBuilder;

    public TaxiTypeDetails() {
        //empty
    }

    /**
     * Saved in the arguments so the type survives fragment recreation.
     */
    public static TaxiTypeDetails newInstance(String carType) {
        TaxiTypeDetails frag = new TaxiTypeDetails();
        Bundle args = new Bundle();
        args.putString("carType", carType);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String carType = getArguments().getString("carType");

        alertDialogBuilder = new AlertDialog.Builder(getActivity(),R.style.AppCompatAlertDialogForTaxiTypeStyle);

        inflater = getActivity().getLayoutInflater();

        // Only "budget" in any letter case selects the budget layout; every other value, including
        // an empty one, gets the teks1m layout, and a missing argument throws NullPointerException
        // here.
        if(carType.equalsIgnoreCase("budget")){
            v =  inflater.inflate(R.layout.dialog_fragment_budget_taxi, null);
        } else {
            v =  inflater.inflate(R.layout.dialog_fragment_teks1m_taxi, null);
        }

        alertDialogBuilder.setView(v);

        // Order matters: initViews needs v, and setListeners needs the closeDialog_iv that
        // initViews finds.
        initViews();
        setListeners();

        return alertDialogBuilder.create();
    }

    public void initViews() {
        context = getActivity();

        closeDialog_iv = (ImageView) v.findViewById(R.id.close_dialog_iv);
    }

    public void setListeners(){
        closeDialog_iv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the close icon is handled; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.close_dialog_iv : {
                getDialog().dismiss();
                break;
            }
        }
    }
}
