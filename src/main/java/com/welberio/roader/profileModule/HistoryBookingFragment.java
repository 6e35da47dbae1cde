/*
 * Loads the signed-in customer's past bookings into a vertical list. It follows the same flow as
 * the active-bookings screen but asks the server for the "history" task. After the views and the
 * RecyclerView are set up, a progress dialog is shown and ListOfBookingWebService is started with
 * the stored email. onProcessFinish closes the dialog and either sets a BookingListAdapter or
 * shows a toast.
 */
package com.welberio.roader.profileModule;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welberio.roader.R;
import com.welberio.roader.adapters.BookingListAdapter;
import com.welberio.roader.entities.ListOfBookingEntity;
import com.welberio.roader.helpers.GeneralHelper;
import com.welberio.roader.helpers.MyGlobal;

public class HistoryBookingFragment extends Fragment implements AsyncListOfBookingWebService {
    View v;
    Context context;
    SharedPreferences sPref;
    MyGlobal global;
    RecyclerView rv;
    ProgressDialog pd;
    BookingListAdapter bookingListAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v =  inflater.inflate(R.layout.fragment_history_booking, container, false);
        // initViews has to come first since each later step uses the context, rv, sPref and pd it
        // assigns.
        initViews();
        setListeners();
        setRecycleView();
        getBookingList();
        return v;
    }

    public void initViews(){
        context = getActivity();
        sPref = context.getSharedPreferences("My_Prefs", Context.MODE_PRIVATE);
        global = (MyGlobal)context.getApplicationContext();
        rv = (RecyclerView) v.findViewById(R.id.recyclerview);
        pd = new ProgressDialog(context);
    }

    public void setListeners(){}

    public void setRecycleView(){
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        rv.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(llm);
    }

    public void getBookingList(){
        pd.setMessage(getString(R.string.your_msg_has_been_sent));
        pd.setCancelable(true);
        pd.show();
        ListOfBookingWebService thread = new ListOfBookingWebService();
        // The verification code is the MD5 of the stored email, read with an empty default when
        // none is saved.
        String vCode = GeneralHelper.md5(sPref.getString(getString(R.string.customer_email), ""));
        // "history" becomes the task in the query string; only the email and vcode are sent in the
        // body.
        thread.execute("history", sPref.getString(getString(R.string.customer_email), ""),
                vCode);
        // Assigning the delegate after execute still works, because onPostExecute is delivered on
        // the main thread only after this method returns.
        thread.delegate=this;
    }

    @Override
    public void onProcessFinish(ListOfBookingEntity output) {
        pd.dismiss();
        // A null result means the network call or the parsing failed. A non-success status has its
        // reason logged. Either way the user sees the same toast and no adapter is set.
        if(output!=null){
            if(output.status.equalsIgnoreCase("success")){
                bookingListAdapter = new BookingListAdapter(output.bookingEntityList, context);
                rv.setAdapter(bookingListAdapter);
            }else{
                // Something wrong with web service
                Log.d("Failed send new booking", output.reason);
                Toast.makeText(context, "No booking found...", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(context, "No booking found...", Toast.LENGTH_SHORT).show();

        }
    }
}
