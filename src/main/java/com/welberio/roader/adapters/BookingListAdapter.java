/*
 * Binds booking records to cards in a RecyclerView: each card gets a color by status, an icon by
 * service type and a tap handler. A tap hands the booking to the next screen by writing its fields
 * into the MyGlobal application object, not into intent extras, before that screen starts. Service
 * type "101" goes to DriverDetailsActivity when the booking is confirmed and to
 * TaxiRideBookingActivity otherwise. Every other service type stores the reference as an order
 * reference and opens KitchenOrderDetailsActivity.
 */
package com.welberio.roader.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welberio.roader.R;
import com.welberio.roader.entities.BookingEntity;
import com.welberio.roader.helpers.MyGlobal;
import com.welberio.roader.kitchenService.KitchenOrderDetailsActivity;
import com.welberio.roader.taxiRideService.DriverDetailsActivity;
import com.welberio.roader.taxiRideService.TaxiRideBookingActivity;

import java.util.List;

public class BookingListAdapter extends RecyclerView.Adapter<BookingListAdapter.ViewHolder> {
    /**
     * Held by reference, so getItemCount and binding always see the caller's current list
     * contents.
     */
    List<BookingEntity> bookingEntityList;
    private Context context;
    MyGlobal global;

    /**
     * Looks up each card's views once per inflated card so that rebinding a recycled card needs no
     * findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public FloatingActionButton taxiType_fab;
        public TextView tvStatus;
        public TextView bookingRef_tv;
        public TextView tvFromPoint;
        public TextView tvDestPoint;
        public TextView tvPickupDate;
        public TextView tvPickupTime;
        public RelativeLayout mainLayout;
        public LinearLayout layer0_ll;
        public LinearLayout layer1_ll;

        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            taxiType_fab = (FloatingActionButton) itemView.findViewById(R.id.serviceType);
            tvStatus = (TextView) itemView.findViewById(R.id.status_tv);
            bookingRef_tv = (TextView) itemView.findViewById(R.id.booking_ref_tv);
            tvFromPoint = (TextView) itemView.findViewById(R.id.tvFromPoint);
            tvDestPoint = (TextView) itemView.findViewById(R.id.tvDestPoint);
            tvPickupDate = (TextView) itemView.findViewById(R.id.tvPickupDate);
            tvPickupTime = (TextView) itemView.findViewById(R.id.tvPickupTime);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
            layer0_ll = (LinearLayout) itemView.findViewById(R.id.layer_0);
            layer1_ll = (LinearLayout) itemView.findViewById(R.id.layer_1);
        }

    }

    /**
     * The context also starts the next activities. Its application must be MyGlobal, or the cast
     * throws ClassCastException.
     */
    public BookingListAdapter(List<BookingEntity> bookingEntityList, Context context) {
        this.bookingEntityList = bookingEntityList;
        this.context = context;
        global = (MyGlobal) context.getApplicationContext();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies its layout params but leaves
        // attaching the card to the RecyclerView.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.booking_item_adapter, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Declared final so the click listener created below can capture the record bound to this
        // position.
        final BookingEntity bookingEntity = bookingEntityList.get(position);

        // booking status color
        if (bookingEntity.bookingStatus.equalsIgnoreCase("canceled") ||
                bookingEntity.bookingStatus.equalsIgnoreCase("otw")) {
            // Case-insensitive status colors: "canceled" and "otw" are orange, "completed" is
            // blue, "confirmed" is green and anything else is grey. Every branch sets both the
            // strip and the button tint, so a recycled card never keeps the previous row's color.
            holder.layer0_ll.setBackgroundColor(Color.parseColor("#FF5722"));
            holder.taxiType_fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF5722")));
        } else if (bookingEntity.bookingStatus.equalsIgnoreCase("completed")) {
            holder.layer0_ll.setBackgroundColor(Color.parseColor("#2196F3"));
            holder.taxiType_fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#2196F3")));
        } else if (bookingEntity.bookingStatus.equalsIgnoreCase("confirmed")) {
            holder.layer0_ll.setBackgroundColor(Color.parseColor("#8BC34A"));
            holder.taxiType_fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#8BC34A")));
        }else{
            holder.layer0_ll.setBackgroundColor(Color.parseColor("#a9a9a9"));
            holder.taxiType_fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#a9a9a9")));
        }

        //capitalize first letter of string
        holder.tvStatus.setText(bookingEntity.bookingStatus.substring(0, 1).toUpperCase() + bookingEntity.bookingStatus.substring(1));
        // Just above, the status is capitalized by hand, e.g. "confirmed" shows as "Confirmed"; an
        // empty status makes substring(0, 1) throw StringIndexOutOfBoundsException.
        holder.tvFromPoint.setText(bookingEntity.pickupAddress);
        holder.tvDestPoint.setText(bookingEntity.destinationAddress);
        // The date and time are cut out by character position. For "YYYY-MM-DD HH:MM" the date is
        // the first 10 characters, character 10 is skipped, and the time is the rest. A value
        // shorter than 10 characters throws.
        holder.tvPickupDate.setText(bookingEntity.bookingDateTime.substring(0, 10));
        holder.tvPickupTime.setText(bookingEntity.bookingDateTime.substring(11));
        holder.bookingRef_tv.setText(bookingEntity.bookingRef);

        // Taxi rows ("101") take their icon from taxiType ("1" or "0") and show the second layer.
        // Kitchen rows ("303") show the chef hat and hide that layer. Other service types and
        // other taxiType values set neither the icon nor the visibility, so the card keeps
        // whatever it showed before.
        if (bookingEntity.serviceType.equalsIgnoreCase("101")) {

            if (bookingEntity.taxiType.equalsIgnoreCase("1")) {
                holder.taxiType_fab.setImageResource(R.mipmap.budget_icon_1);

            } else if (bookingEntity.taxiType.equalsIgnoreCase("0")) {
                holder.taxiType_fab.setImageResource(R.mipmap.teks1m_icon_1);
            }
            holder.layer1_ll.setVisibility(View.VISIBLE);
        } else if (bookingEntity.serviceType.equalsIgnoreCase("303")) {
            holder.taxiType_fab.setImageResource(R.mipmap.chef_hat_icon);
            holder.layer1_ll.setVisibility(View.GONE);
        }


        // The listener is replaced on each bind, so it always acts on the record now bound to this
        // card.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only confirmed taxi bookings keep their reference for the driver screen; other
                // taxi statuses go back to the booking form.
                if (bookingEntity.serviceType.equalsIgnoreCase("101")) {
                    if (bookingEntity.bookingStatus.equalsIgnoreCase("confirmed")) {
                        global.setBookingRef(bookingEntity.bookingRef); // so that other activity can use this
                        global.setPickUpAddress(bookingEntity.pickupAddress);
                        // Coordinates are stored as strings and parsed here; a non-numeric value
                        // throws NumberFormatException.
                        global.setPickUpLongitude(Double.valueOf(bookingEntity.pickupLongitude));
                        global.setPickUpLatitude(Double.valueOf(bookingEntity.pickupLatitude));
                        global.setDestinationAddress(bookingEntity.destinationAddress);
                        global.setDestinationLatitude(Double.valueOf(bookingEntity.destinationLatitude));
                        global.setDestinationLongitude(Double.valueOf(bookingEntity.destinationLongitude));

                        Intent intent = new Intent(context, DriverDetailsActivity.class);
                        context.startActivity(intent);
                    } else {
                        // Clears the reference and resets the booking options (time tag 0, taxi
                        // type 1, tips "0", empty note, estimates and fares).
                        // TaxiRideBookingActivity then gets this route with these defaults instead
                        // of values from an earlier booking.
                        global.setBookingRef("");
                        global.setPickUpAddress(bookingEntity.pickupAddress);
                        global.setPickUpLongitude(Double.valueOf(bookingEntity.pickupLongitude));
                        global.setPickUpLatitude(Double.valueOf(bookingEntity.pickupLatitude));
                        global.setDestinationAddress(bookingEntity.destinationAddress);
                        global.setDestinationLatitude(Double.valueOf(bookingEntity.destinationLatitude));
                        global.setDestinationLongitude(Double.valueOf(bookingEntity.destinationLongitude));
                        global.setPickupDateTime("");
                        global.setTimeTag(0);
                        global.setTaxiType(1);
                        global.setBookingTag(0);
                        global.setNoteToDrive("");
                        global.setTips("0");
                        global.setEstimatedDuration("");
                        global.setEstimatedDistance("");
                        global.setMinFare("");
                        global.setMaxFare("");

                        Intent intent = new Intent(context, TaxiRideBookingActivity.class);
                        context.startActivity(intent);
                    }
                } else {
                    // For non-taxi rows, the booking reference is stored as the order reference
                    // that the kitchen detail screen reads from MyGlobal.
                    global.setOrderRef(bookingEntity.bookingRef);
                    Intent intent = new Intent(context, KitchenOrderDetailsActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return bookingEntityList.size();
    }

}
