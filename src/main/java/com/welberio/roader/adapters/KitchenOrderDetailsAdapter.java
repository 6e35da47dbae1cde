/*
 * Shows the meals of one kitchen order as read-only RecyclerView rows. Each row shows the
 * capitalized name with its quantity, the note, the cost with an "RM" prefix and the meal id. No
 * click handlers are attached.
 */
package com.welberio.roader.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welberio.roader.R;
import com.welberio.roader.entities.MealEntity;
import com.welberio.roader.helpers.MyGlobal;

import java.util.List;

public class KitchenOrderDetailsAdapter extends RecyclerView.Adapter<KitchenOrderDetailsAdapter.ViewHolder> {
    List<MealEntity> mealEntityList;
    private Context context;
    MyGlobal global;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public TextView mealName_tv;
        public TextView mealNote_tv;
        public TextView mealCost_tv;
        public TextView mealID_tv;


        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mealName_tv = (TextView) itemView.findViewById(R.id.meal_name_tv);
            mealNote_tv = (TextView) itemView.findViewById(R.id.meal_note_tv);
            mealCost_tv = (TextView) itemView.findViewById(R.id.meal_charge_tv);
            mealID_tv = (TextView) itemView.findViewById(R.id.meal_id_tv);
        }

    }

    public KitchenOrderDetailsAdapter(List<MealEntity> mealEntityList, Context context) {
        this.mealEntityList = mealEntityList;
        this.context = context;
        // The application must be MyGlobal, or this cast throws ClassCastException.
        global = (MyGlobal) context.getApplicationContext();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.kitchen_order_details_adapter, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The name is capitalized and the quantity appended, e.g. name "fried rice" with qty "2"
        // shows "Fried rice X 2". An empty name makes substring(0, 1) throw.
        final MealEntity mealEntity = mealEntityList.get(position);

        //capitalize first letter of string
        holder.mealName_tv.setText(mealEntity.name.substring(0, 1).toUpperCase()
                + mealEntity.name.substring(1) + " X " + mealEntity.qty);
        holder.mealNote_tv.setText("Note: " + mealEntity.mealNote);
        // The cost is joined as stored, without number formatting, so "12.5" shows as "RM12.5".
        holder.mealCost_tv.setText("RM" + mealEntity.cost);
        holder.mealID_tv.setText(mealEntity.id);
    }

    @Override
    public int getItemCount() {
        return mealEntityList.size();
    }
}
