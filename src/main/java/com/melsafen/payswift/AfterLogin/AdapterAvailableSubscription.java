/*
 * Binds a list of subscription-plan JSON objects to card rows in a `RecyclerView`. Each row shows
 * the plan's amount and name and its validity dates, converted from "yyyy-MM-dd" to "dd MMM yyyy".
 * Each row's button opens `CheckoutActivitySubscription` with the plan's id and amount, but only
 * when the amount is usable and the device is online. The adapter keeps the caller's list itself,
 * so `getItemCount` and each bind read whatever that list holds at the time.
 */
package com.melsafen.payswift.AfterLogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.melsafen.payswift.R;
import com.melsafen.payswift.customviews.CustomTextView;
import com.melsafen.payswift.util.CommonUtill;
import com.melsafen.payswift.util.NetworkUtill;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterAvailableSubscription extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This empty list is always replaced in the constructor by the caller's list.
     */
    List<JSONObject> availablePlanList = new ArrayList<>();
    Activity activity;
    SharedPreferences preferences;
    /**
     * Both fields are overwritten on every bind and are read only within that bind.
     */
    String valid_from,valid_till;
    public AdapterAvailableSubscription(List<JSONObject> availablePlanList, Activity activity) {
        this.availablePlanList = availablePlanList;
        this.activity = activity;
        preferences = activity.getSharedPreferences("App_preference", Context.MODE_PRIVATE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_subscription_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // The input format is tied to English so the numeric parse does not depend on the device;
        // the output uses the default locale, so month names follow the device language.
        DateFormat inputF = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        DateFormat outputF = new SimpleDateFormat("dd MMM yyyy");
        // A missing amount or plan name shows as empty text, so the row and its button are still
        // bound to this plan. A missing date key throws JSONException and ends binding there.
        try {
            // A date that does not parse is logged, and the row shows the date as sent.
            try {
                valid_from = outputF.format(inputF.parse(availablePlanList.get(position).getString("valid_from")));
            } catch (ParseException e) {
                e.printStackTrace();
                valid_from = availablePlanList.get(position).getString("valid_from");
            }
            try {
                valid_till = outputF.format(inputF.parse(availablePlanList.get(position).getString("valid_till")));
            } catch (ParseException e) {
                e.printStackTrace();
                valid_till = availablePlanList.get(position).getString("valid_till");
            }

            // The icon and the name are made visible on every bind, whatever the layout says.
            viewHolder.rupees_icon.setVisibility(View.VISIBLE);
            viewHolder.amount_balance.setText(availablePlanList.get(position).optString("amount"));
            viewHolder.name.setVisibility(View.VISIBLE);
            viewHolder.name.setText(availablePlanList.get(position).optString("subscription_plan"));
            viewHolder.amount_balance.setTextColor(activity.getResources().getColor(R.color.text_color_border));
            viewHolder.duration_title.setText("Valid From:");
            viewHolder.duration_txt.setText(valid_from);
            viewHolder.expiry_title.setText("Valid Till:");
            viewHolder.expiry_date_text.setText(valid_till);
            // A new listener is set on each bind and captures this row's position; it reads the
            // plan from the list again at click time.
            viewHolder.btn_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A missing amount reads as empty text, and a JSON null as the text "null",
                        // so missing, empty and null amounts are all refused.
                        if(!TextUtils.isEmpty(availablePlanList.get(position).optString("amount"))
                                && !availablePlanList.get(position).getString("amount").contains("null")){
                            // The id and amount travel as strings. A plan without
                            // `id_subscription` throws inside this block, the exception is logged,
                            // and no screen opens.
                            if(NetworkUtill.isConnected(activity)){
                                Intent in = new Intent(activity,CheckoutActivitySubscription.class);
                                in.putExtra("id",availablePlanList.get(position).getString("id_subscription"));
                                in.putExtra("amount",availablePlanList.get(position).getString("amount"));
                                activity.startActivity(in);
                            }else {
                                NetworkUtill.showNetworkTost(activity);
                            }
                        }else {
                            CommonUtill.showTost(activity,"Please select valid plan.");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return availablePlanList.size();
    }

    /**
     * Looks up each row's views once, when the holder is created, so binding only sets their
     * values.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextView amount_balance, name, duration_txt, duration_title, expiry_title, expiry_date_text;
        ImageView rupees_icon;
        Button btn_update;CardView converted_view;

        public ViewHolder(View itemView) {
            super(itemView);
            amount_balance = (CustomTextView) itemView.findViewById(R.id.amount_balance);
            name = (CustomTextView) itemView.findViewById(R.id.name);
            rupees_icon = (ImageView) itemView.findViewById(R.id.rupees_icon);
            duration_txt = (CustomTextView) itemView.findViewById(R.id.duration_txt);
            duration_title = (CustomTextView) itemView.findViewById(R.id.duration_title);
            expiry_title = (CustomTextView) itemView.findViewById(R.id.expiry_title);
            expiry_date_text = (CustomTextView) itemView.findViewById(R.id.expiry_date_text);
            btn_update = (Button) itemView.findViewById(R.id.btn_update);
            converted_view = (CardView) itemView.findViewById(R.id.converted_view);
        }
    }

}
