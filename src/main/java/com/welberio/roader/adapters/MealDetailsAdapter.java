/*
 * Supplies meal rows to a list-style AdapterView, reusing recycled row views through a holder kept
 * in each view's tag. Every field of a MealEntity, including its image URL and kitchen id, is
 * written as plain text into its own TextView.
 */
package com.welberio.roader.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welberio.roader.R;
import com.welberio.roader.entities.MealEntity;

import java.util.ArrayList;

public class MealDetailsAdapter extends BaseAdapter {
    LayoutInflater inflater;
    public Activity mContext;
    ArrayList<MealEntity> mealList;


    /**
     * The inflater is fetched once from the activity and reused for every new row.
     */
    public MealDetailsAdapter(Activity pContext, ArrayList<MealEntity> pMealList) {
        super();
        mContext = pContext;
        mealList = pMealList;
        inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mealList.size();
    }

    @Override
    public Object getItem(int position) {
        return mealList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Meal ids are strings, so the id is parsed here, e.g. "42" gives 42. A non-numeric id
        // throws NumberFormatException.
        return Integer.valueOf(mealList.get(position).id);
    }

    /**
     * Static, so it holds no reference to the adapter; one instance is stored as the tag of each
     * inflated row.
     */
    public static class ViewHolder {
        TextView mealName_tv;
        TextView mealCost_tv;
        TextView mealDescription_tv;
        TextView mealID_tv;
        TextView mealQuantity_tv;
        TextView mealPhoto_tv;
        TextView mealKitchenID_tv;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //From the list locate the required value.
        ViewHolder vHolder;
        // Only a new row is inflated and has its views looked up. A recycled row gets its holder
        // back from the tag, which skips the findViewById calls.
        if (convertView == null) {
            vHolder = new ViewHolder();
            // With a null parent, the layout params of the layout's root are not applied.
            convertView = inflater.inflate(R.layout.meal_spinner_item, null);

            vHolder.mealName_tv = (TextView) convertView
                    .findViewById(R.id.meal_name_tv);
            vHolder.mealCost_tv = (TextView) convertView
                    .findViewById(R.id.meal_cost_tv);
            vHolder.mealDescription_tv = (TextView) convertView
                    .findViewById(R.id.meal_description_tv);
            vHolder.mealID_tv = (TextView) convertView
                    .findViewById(R.id.meal_id_tv);
            vHolder.mealQuantity_tv = (TextView) convertView
                    .findViewById(R.id.meal_qty_tv);
            vHolder.mealPhoto_tv = (TextView) convertView
                    .findViewById(R.id.meal_image_tv);
            vHolder.mealKitchenID_tv = (TextView) convertView
                    .findViewById(R.id.kitchen_id_tv);


            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();

        }

        // All seven fields are written on every call, so a recycled row never shows text from its
        // previous meal.
        MealEntity hold = mealList.get(position);
        vHolder.mealName_tv.setText(hold.name);
        vHolder.mealCost_tv.setText("RM" + hold.cost);
        vHolder.mealDescription_tv.setText(hold.description);
        vHolder.mealKitchenID_tv.setText(hold.kitchenID);
        vHolder.mealQuantity_tv.setText(hold.qty);
        vHolder.mealID_tv.setText(hold.id);
        vHolder.mealPhoto_tv.setText(hold.imageURL);


        return convertView;
    }


}
