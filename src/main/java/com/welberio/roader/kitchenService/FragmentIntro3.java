/*
 * Shows a third intro page whose tappable layout starts an order. A tap sets kitchen order type 1
 * in MyGlobal, which is the same value FragmentIntro2 sets, then opens PlaceOrderActivity and
 * finishes the host activity.
 */
package com.welberio.roader.kitchenService;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welberio.roader.R;
import com.welberio.roader.helpers.MyGlobal;

public class FragmentIntro3 extends Fragment {

    View v;
    LinearLayout main_ll;
    MyGlobal global;


    public FragmentIntro3() {
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle bundle) {

        v = inflater.inflate(R.layout.fragment_intro3, container, false);
        // The cast requires the application class to be MyGlobal, otherwise it throws.
        global = (MyGlobal)getActivity().getApplicationContext();
        main_ll = (LinearLayout)v.findViewById(R.id.iftar_ll);

        main_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This page writes the same type value as FragmentIntro2.
                global.setKitchenOrderType(1);
                Intent intent = new Intent(getActivity(), PlaceOrderActivity.class);
                startActivity(intent);
                // Removes the host activity so that Back from the order screen does not return
                // here.
                getActivity().finish();
            }
        });
        return v;
    }


}
