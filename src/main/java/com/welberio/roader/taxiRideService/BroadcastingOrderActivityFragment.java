/*
 * Waits for a driver to accept the current booking. On creation it fills in the route and tips
 * from the shared MyGlobal object, starts a 30-second countdown and a looping image animation, and
 * polls the booking status every 5 seconds. A confirmed status stops polling and opens
 * DriverDetailsActivity. If the countdown ends first, the animation stops and the
 * after-broadcasting panel appears. From that panel the user can resend the booking with the
 * current tips or return to MainActivity.
 */
package com.welberio.roader.taxiRideService;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welberio.roader.MainActivity;
import com.welberio.roader.R;
import com.welberio.roader.entities.BookingStatusEntity;
import com.welberio.roader.entities.NewBookingEntity;
import com.welberio.roader.helpers.GeneralHelper;
import com.welberio.roader.helpers.MyGlobal;

import java.util.Timer;
import java.util.TimerTask;

public class BroadcastingOrderActivityFragment extends Fragment implements View.OnClickListener, AsyncSendNewBookingRequestWebService, AsyncBookingStatusWebService {

    View v;
    CountDownTimer cdt;
    CountDownTimer cdtLoading;
    /**
     * Countdown length in ms; with the one-second step below, the label shows whole seconds left,
     * about 30 at the start.
     */
    private static int COUNT_DOWN_TOTAL_TIME = 30000;
    private static int COUNT_DOWN_STEP_VALUE = 1 * 1000;

    /**
     * One animation cycle is 15000 ms in 500 ms steps, giving 30 frame slots before the timer
     * restarts itself.
     */
    private static int COUNT_DOWN_ANIMATION_TOTAL_TIME = 15000;
    private static int COUNT_DOWN_ANIMATION_STEP_VALUE = 500;

    TextView countDown_tv;
    ImageView loading_iv;
    /**
     * Application object that supplies the booking fields read here and stores the tips and the
     * booking reference written here.
     */
    MyGlobal global;
    TextView from_tv;
    TextView to_tv;
    TextView minusTips_tv;
    TextView plusTips_tv;
    TextView tips_tv;
    Button cancel_btn;
    Button bookAgain_btn;
    SharedPreferences sPre;
    LinearLayout withinBroadcasting_ll;
    LinearLayout afterBroadcasting_ll;
    ProgressDialog pd;
    /**
     * Last toast shown, kept so the next tips tap can cancel it; it is null until the first toast.
     */
    Toast toast;
    /**
     * Source of the saved customer email, which goes into both the book-again request and its
     * hash.
     */
    SharedPreferences sPref;
    /**
     * Polling timer; its task runs on the timer's own background thread.
     */
    Timer timer;
    /**
     * Number of status polls started so far.
     */
    int counter = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_broadasting_order, container, false);
        // Order matters: initViews assigns the views, global and the timer that the later steps
        // use.
        initViews();
        setViews();
        setListeners();
        startCountDown();
        startLoadingAnimation();
        checkIfDriverConfirmed();
        return v;
    }

    public void initViews() {
        loading_iv = (ImageView) v.findViewById(R.id.loading_iv);
        countDown_tv = (TextView) v.findViewById(R.id.count_down_tv);
        // The cast assumes the application class is MyGlobal.
        global = (MyGlobal) getActivity().getApplicationContext();
        from_tv = (TextView) v.findViewById(R.id.from_tv);
        to_tv = (TextView) v.findViewById(R.id.to_tv);
        sPre = getActivity().getSharedPreferences("My_Prefs", Context.MODE_PRIVATE);
        minusTips_tv = (TextView) v.findViewById(R.id.minus_tips_tv);
        tips_tv = (TextView) v.findViewById(R.id.tips_textview);
        plusTips_tv = (TextView) v.findViewById(R.id.plus_tips_tv);
        withinBroadcasting_ll = (LinearLayout)
                v.findViewById(R.id.within_broadcasting_ll);
        afterBroadcasting_ll = (LinearLayout)
                v.findViewById(R.id.after_broadcasting_ll);
        cancel_btn = (Button) v.findViewById(R.id.buttonCancel);
        bookAgain_btn = (Button) v.findViewById(R.id.book_again_btn);
        // Created here, but shown only while a book-again request is in flight.
        pd = new ProgressDialog(getActivity());
        sPref = getActivity().getSharedPreferences("My_Prefs", Context.MODE_PRIVATE);
        timer = new Timer();
    }

    @Override
    public void onDestroy() {
        // Stops further status polls once the fragment is destroyed; cancelling an already
        // cancelled Timer has no effect.
        timer.cancel();
        super.onDestroy();
    }

    public void setViews() {
        from_tv.setText(global.getPickUpAddress());
        to_tv.setText(global.getDestinationAddress());
        // Tips are held as text, and both tips buttons parse this label as an integer.
        tips_tv.setText(global.getTips());
        // The screen starts on the waiting panel; only the countdown's onFinish switches to the
        // other panel.
        withinBroadcasting_ll.setVisibility(View.VISIBLE);
        afterBroadcasting_ll.setVisibility(View.GONE);
    }

    public void setListeners() {
        minusTips_tv.setOnClickListener(this);
        plusTips_tv.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        bookAgain_btn.setOnClickListener(this);
    }


    public void startCountDown() {
        cdt = new CountDownTimer(COUNT_DOWN_TOTAL_TIME, COUNT_DOWN_STEP_VALUE) {

            public void onTick(long millisUntilFinished) {
                // Integer division gives whole seconds; for example, 12400 ms left shows 12.
                countDown_tv.setText("" + millisUntilFinished / COUNT_DOWN_STEP_VALUE);
            }

            public void onFinish() {
                countDown_tv.setText("done!");
                // Stops the animation, which would otherwise restart itself every 15 seconds.
                // cdtLoading already exists here because startLoadingAnimation runs right after
                // this method.
                cdtLoading.cancel();
                withinBroadcasting_ll.setVisibility(View.GONE);
                afterBroadcasting_ll.setVisibility(View.VISIBLE);
            }

        };
        cdt.start();
    }

    public void startLoadingAnimation() {

        cdtLoading = new CountDownTimer(COUNT_DOWN_ANIMATION_TOTAL_TIME, COUNT_DOWN_ANIMATION_STEP_VALUE) {

            public void onTick(long millisUntilFinished) {
                // Frame slot from 1 to 30. For example, 14500 ms left gives 30 - 29 + 1 = 2, and
                // 500 ms left gives 30 - 1 + 1 = 30.
                int currentTime = (int) ((COUNT_DOWN_ANIMATION_TOTAL_TIME / COUNT_DOWN_ANIMATION_STEP_VALUE -
                        millisUntilFinished / COUNT_DOWN_ANIMATION_STEP_VALUE) + 1);
                // Slot n shows image ((n - 1) mod 8) + 1. Slots 29 and 30 therefore show images 5
                // and 6 before the next cycle starts again at 1.
                switch (currentTime) {
                    case 1:
                    case 9:
                    case 17:
                    case 25:
                        loading_iv.setImageResource(R.drawable.loading_1);
                        break;
                    case 2:
                    case 10:
                    case 18:
                    case 26:
                        loading_iv.setImageResource(R.drawable.loading_2);
                        break;
                    case 3:
                    case 11:
                    case 19:
                    case 27:
                        loading_iv.setImageResource(R.drawable.loading_3);
                        break;
                    case 4:
                    case 12:
                    case 20:
                    case 28:
                        loading_iv.setImageResource(R.drawable.loading_4);
                        break;
                    case 5:
                    case 13:
                    case 21:
                    case 29:
                        loading_iv.setImageResource(R.drawable.loading_5);
                        break;
                    case 6:
                    case 14:
                    case 22:
                    case 30:
                        loading_iv.setImageResource(R.drawable.loading_6);
                        break;
                    case 7:
                    case 15:
                    case 23:
                        loading_iv.setImageResource(R.drawable.loading_7);
                        break;
                    case 8:
                    case 16:
                    case 24:
                        loading_iv.setImageResource(R.drawable.loading_8);
                        break;
                }

            }

            public void onFinish() {
                // Builds and starts a new timer, so the animation loops. The cdtLoading field now
                // points to the new timer, which is the one the countdown cancels.
                startLoadingAnimation();
            }

        };
        cdtLoading.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonCancel:
                onCancelClicked();
                break;
            case R.id.minus_tips_tv:
                onMinusTipsClicked();
                break;
            case R.id.plus_tips_tv:
                onPlusTipsClicked();
                break;
            case R.id.book_again_btn:
                onBookAgainClicked();
                break;
        }
    }

    public void onMinusTipsClicked() {
        int amount = 0;
        // Zero is compared as text. At zero the tips stay 0 and a toast is shown instead,
        // replacing any earlier toast.
        if (tips_tv.getText().toString().equalsIgnoreCase("0")) {
            try {
                // Cancelling the previous toast stops toasts from queueing up; the empty catch
                // covers the first tap, when no toast exists yet.
                toast.cancel();
            } catch (NullPointerException e) {

            }
            toast = Toast.makeText(getActivity(), "Tips can't be less than RM 0", Toast.LENGTH_SHORT);
            toast.show();
        } else {
            // Assumes the label holds an integer; for example, 3 becomes 2.
            amount = Integer.valueOf(tips_tv.getText().toString()) - 1;
            tips_tv.setText(String.valueOf(amount));
        }
        // Runs on both branches, so at zero global is set to 0 again.
        global.setTips(String.valueOf(amount));
    }

    public void onPlusTipsClicked() {
        try {
            // Dismisses a toast left over from the minus button; the catch covers the case where
            // none has been shown yet.
            toast.cancel();
        } catch (NullPointerException e) {

        }
        // No upper limit applies; for example, 5 becomes 6 in both the label and global.
        int amount = Integer.valueOf(tips_tv.getText().toString());
        amount++;

        tips_tv.setText(String.valueOf(amount));
        global.setTips(String.valueOf(amount));
    }

    public void onCancelClicked() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // Finishing the host activity after starting MainActivity means Back does not return to
        // this screen.
        startActivity(intent);
        getActivity().finish();
    }

    public void onBookAgainClicked() {
        pd.setMessage(getString(R.string.your_msg_has_been_sent));
        // Not cancellable, so the user cannot act until onProcessFinish dismisses the dialog.
        pd.setCancelable(false);
        pd.show();
        String payment = "101";
        // The hash input joins the fields in this exact order with no separators. Payment sits
        // after the taxi type here but after the email in the array below, and the booking
        // reference is sent but not hashed. Changing either order changes the code sent.
        String verificationCode = GeneralHelper.md5(
                GeneralHelper.getPhoneImei(getActivity()) +
                        global.getPickUpAddress() + global.getDestinationAddress() +
                        global.getPickUpLatitude() + global.getPickUpLongitude() +
                        global.getNoteToDrive() + global.getBookingTag() +
                        global.getPickupDateTime() + global.getTaxiType() +
                        payment + global.getTips() +
                        global.getDestinationLatitude() + global.getDestinationLongitude() +
                        global.getTimeTag() + global.getMinFare() + global.getMaxFare() +
                        global.getEstimatedDistance() +
                        global.getEstimatedDuration() + sPref.getString(getString(R.string.customer_email), "") +
                        global.getPromoCode()
        );
        // This task reports back through the NewBookingEntity overload of onProcessFinish.
        SendNewBookingRequestWebService thread = new SendNewBookingRequestWebService();
        thread.delegate = this;
        thread.execute(new String[]{
                GeneralHelper.getPhoneImei(getActivity()),
                global.getPickUpAddress(), global.getDestinationAddress(),
                String.valueOf(global.getPickUpLatitude()), String.valueOf(global.getPickUpLongitude()),
                global.getNoteToDrive(), String.valueOf(global.getBookingTag()),
                global.getPickupDateTime(), String.valueOf(global.getTaxiType()),
                global.getTips(), String.valueOf(global.getDestinationLatitude()),
                String.valueOf(global.getDestinationLongitude()), String.valueOf(global.getTimeTag()),
                String.valueOf(global.getMinFare()), String.valueOf(global.getMaxFare()),
                global.getEstimatedDistance(),
                global.getEstimatedDuration(), sPref.getString(getString(R.string.customer_email), ""),
                payment, global.getPromoCode(), global.getBookingRef(), verificationCode
        });
    }

    @Override
    public void onProcessFinish(NewBookingEntity newBookingEntity) {
        // Dismissed first, so the dialog closes whatever the outcome.
        pd.dismiss();
        // Any exception in this block, such as from a null status field or a detached fragment, is
        // swallowed without feedback.
        try {
            if (null != newBookingEntity) {
                if (newBookingEntity.status.equalsIgnoreCase("success")) {
                    // Stored in global, so any later status poll uses the new reference.
                    global.setBookingRef(newBookingEntity.bookingRef);
                    Intent intent = new Intent(getActivity(), BroadcastingOrderActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {

                    Log.d("Failed send new booking", newBookingEntity.reason);
                    Toast.makeText(getActivity(), newBookingEntity.reason, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), R.string.try_again, Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
        }
    }


    public void checkIfDriverConfirmed() {
        // The first poll runs at once and then every 5000 ms, so polls fall at about 0, 5, ..., 30
        // seconds, matching the countdown.
        long delay = 0;
        long period = 5000;
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                callGetBookingStatus();
                counter++;
                // The seventh poll is still sent before the timer stops; a confirmed status or
                // onDestroy can stop polling sooner.
                if (counter == 7) timer.cancel();
            }
        }, delay, period);
    }

    public void callGetBookingStatus() {
        try {
            // A new task is created for each poll, because an AsyncTask instance can run only
            // once.
            BookingStatusWebService thread = new BookingStatusWebService();
            // The verification code is the md5 helper's hash of the booking reference alone.
            String vCode = GeneralHelper.md5(global.getBookingRef());
            thread.delegate = this;
            thread.execute(new String[]{global.getBookingRef(), vCode});
        } catch (IllegalStateException e) {
            Log.d("IllegalStateException", e.getStackTrace().toString());
        }
    }

    @Override
    public void onProcessFinish(BookingStatusEntity bookingStatusEntity) {
        // Only a success reply with a confirmed booking status acts. Any other reply, a null
        // result or an exception leaves polling running.
        try {
            if (null != bookingStatusEntity) {
                if (bookingStatusEntity.status.equalsIgnoreCase("success")) {
                    if (bookingStatusEntity.bookingStatus.
                            equalsIgnoreCase("confirmed")) {
                        // Stops the timer so no new polls start after leaving this screen.
                        timer.cancel();
                        Intent intent = new Intent(getActivity(), DriverDetailsActivity.class);
                        // The driver's estimated time and position are passed as extras under
                        // these keys.
                        intent.putExtra("estTime", bookingStatusEntity.estTime);
                        intent.putExtra("driverLatitude", bookingStatusEntity.driverLatitude);
                        intent.putExtra("driverLongitude", bookingStatusEntity.driverLongitude);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                }
            }
        } catch (Exception ex) {
        }
    }
}
