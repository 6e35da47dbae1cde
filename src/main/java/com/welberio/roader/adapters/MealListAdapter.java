/*
 * Shows the cart's meals as editable rows and sends each quantity change to the server; the
 * adapter is its own callback for ChangeOrderQtyWebService. The plus, minus and delete controls
 * all go through callChangeQtyAPI, which shows a progress dialog, builds an MD5 check code and
 * starts the request. When the reply has status "success", onProcessFinish starts
 * ShoppingCartActivity and finishes the hosting activity. The cart count in MyGlobal is lowered
 * locally when a row is deleted or the minus button reaches zero.
 */
package com.welberio.roader.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welberio.roader.R;
import com.welberio.roader.entities.ChangeMealQtyEntity;
import com.welberio.roader.entities.MealEntity;
import com.welberio.roader.helpers.GeneralHelper;
import com.welberio.roader.helpers.MyGlobal;
import com.welberio.roader.kitchenService.AsyncChangeOrderQtyWebService;
import com.welberio.roader.kitchenService.ChangeOrderQtyWebService;
import com.welberio.roader.kitchenService.ShoppingCartActivity;

import java.util.ArrayList;
import java.util.List;

public class MealListAdapter extends RecyclerView.Adapter<MealListAdapter.ViewHolder> implements AsyncChangeOrderQtyWebService {
    List<MealEntity> mealEntityList;
    private List<ViewHolder> items;
    private Context context;
    MyGlobal global;
    /**
     * One dialog, created in the constructor, is reused for every request and dismissed when the
     * result arrives.
     */
    ProgressDialog pd;

    @Override
    public void onProcessFinish(ChangeMealQtyEntity changeMealQtyEntity) {
        // The dialog is dismissed first whatever the outcome. A null result or any status other
        // than "success" leaves the current screen as it is.
        pd.dismiss();
        if (changeMealQtyEntity != null) {
            if (changeMealQtyEntity.status.equals("success")) {
                Intent intent = new Intent(context, ShoppingCartActivity.class);
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public TextView mealName_tv;
        public TextView mealNote_tv;
        public TextView mealCost_tv;
        public TextView plusSign_tv;
        public TextView minusSign_tv;
        public TextView mealQty_tv;
        public ImageButton delete_ib;
        public TextView mealID_tv;

        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mealName_tv = (TextView) itemView.findViewById(R.id.meal_name_tv);
            mealNote_tv = (TextView) itemView.findViewById(R.id.meal_note_tv);
            mealCost_tv = (TextView) itemView.findViewById(R.id.meal_charge_tv);
            plusSign_tv = (TextView) itemView.findViewById(R.id.plus_sign_tv);
            minusSign_tv = (TextView) itemView.findViewById(R.id.minus_sign_tv);
            mealQty_tv = (TextView) itemView.findViewById(R.id.meal_qty_tv);
            delete_ib = (ImageButton) itemView.findViewById(R.id.delete_ib);
            mealID_tv = (TextView) itemView.findViewById(R.id.meal_id_tv);

        }

    }

    /**
     * The context must be an Activity, because onProcessFinish casts it to finish it, and its
     * application must be MyGlobal.
     */
    public MealListAdapter(List<MealEntity> mealEntityList, Context context) {
        this.mealEntityList = mealEntityList;
        this.context = context;
        global = (MyGlobal) context.getApplicationContext();
        pd = new ProgressDialog(context);
        items = new ArrayList<>();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.meal_item_adapter, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final MealEntity mealEntity = mealEntityList.get(position);

        //capitalize first letter of string
        holder.mealName_tv.setText(mealEntity.name.substring(0, 1).toUpperCase()
                + mealEntity.name.substring(1));
        holder.mealNote_tv.setText("Note: " + mealEntity.mealNote);
        holder.mealCost_tv.setText("RM" + mealEntity.cost);
        holder.mealQty_tv.setText(mealEntity.qty);
        holder.mealID_tv.setText(mealEntity.id);  //send ID for AMend API

        holder.delete_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is removed locally before the server is told, and the cart count drops
                // by one. A quantity of "0" is then sent for this meal.
                mealEntityList.remove(position);
                notifyItemRemoved(position);
                // Rebinds every row from the removed position onward, so each listener captures
                // its new, shifted position.
                notifyItemRangeChanged(position, mealEntityList.size());
                global.setNumOfOrderInCart(global.getNumOfOrderInCart() - 1);

                callChangeQtyAPI("0", mealEntity.id);
            }
        });

        holder.minusSign_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new quantity comes from the displayed text, not the entity, e.g. shown "3"
                // sends "2". It is clamped at 0, so the value sent is never negative.
                int amendedValue = Integer.valueOf(holder.mealQty_tv.getText().toString()) - 1;


                if (amendedValue < 0) {
                    amendedValue = 0;
                }

                // A result of 0 lowers the cart count, as deleting the row does.
                if(amendedValue==0){
                    global.setNumOfOrderInCart(global.getNumOfOrderInCart() - 1);

                }

                callChangeQtyAPI(String.valueOf(amendedValue), mealEntity.id);
            }
        });

        holder.plusSign_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown "3" sends "4". No upper limit is applied here.
                int amendedValue = Integer.valueOf(holder.mealQty_tv.getText().toString()) +1;


                callChangeQtyAPI(String.valueOf(amendedValue), mealEntity.id);
            }
        });



        items.add(holder);
    }

    @Override
    public int getItemCount() {
        return mealEntityList.size();
    }

    /**
     * The check code is the MD5 of order ref, meal id and quantity joined with no separators, e.g.
     * "A1", "7", "2" hash "A172". execute receives the values in a different order (quantity,
     * order ref, meal id, code), so the service must read its parameters in that order.
     */
    public void callChangeQtyAPI(String mealQty, String mealID) {
        pd.setMessage(context.getString(R.string.your_msg_has_been_sent));
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setCancelable(true);
        pd.show();
        String vCode = GeneralHelper.md5(global.getOrderRef() + mealID + mealQty);

        ChangeOrderQtyWebService thread = new ChangeOrderQtyWebService();
        thread.execute(mealQty, global.getOrderRef(), mealID, vCode);
        // Routes the service's result back to this adapter's onProcessFinish.
        thread.delegate = this;
    }
}
