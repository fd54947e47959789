/*
 * Binds a list of subscription plan JSON objects to cards in a RecyclerView, one card per object.
 * onCreateViewHolder inflates the card layout and wraps it in the inner ViewHolder, which finds
 * its child views once. onBindViewHolder then reads amount, subscription_plan, valid_from and
 * valid_till from the object at that position and writes them into those views. Validity dates
 * arrive as year-month-day strings and are shown as day, short month name and year. The adapter
 * keeps the list it is given rather than a copy, so the row count follows that list's current
 * size.
 */
package com.melsafen.payswift.AfterLogin;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.melsafen.payswift.R;
import com.melsafen.payswift.customviews.CustomTextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterCurrentSubscription extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   /**
    * Replaced by the constructor's list, which is held by reference.
    */
   private List<JSONObject> currentPlanList = new ArrayList<>();
    /**
     * Scratch values rewritten on every bind and read only within that same bind, so they carry
     * nothing from one row to the next.
     */
    private String valid_from, valid_till;
    /**
     * Used only to resolve the amount text colour.
     */
    Activity activity;

    public AdapterCurrentSubscription(List<JSONObject> currentPlanList, Activity activity) {
        this.currentPlanList = currentPlanList;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inflate_subscription_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only creates the inner ViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;
        // Rows here show current plans, so the update button is hidden on every bind.
        viewHolder.btn_update.setVisibility(View.GONE);
      // The source parser is pinned to English so the numeric pattern parses the same on any
      // device; the target formatter uses the default locale, so the month abbreviation follows
      // the device language.
      DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
      DateFormat targetFormat = new SimpleDateFormat("dd MMM yyyy");

        // A missing key throws JSONException, which ends the bind at that point; views set before
        // it show the new values and the rest keep whatever the reused holder last showed.
        try {
            try {
                // Each date is parsed in its own try, so one malformed date does not prevent the
                // other from being formatted. A malformed date shows as sent.
                Date date = originalFormat.parse(currentPlanList.get(position).getString("valid_from"));
                valid_from = targetFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
                // This fallback getString can itself throw JSONException, which the outer catch
                // takes.
                valid_from = currentPlanList.get(position).getString("valid_from");
            }

            try {
                Date date = originalFormat.parse(currentPlanList.get(position).getString("valid_till"));
                valid_till = targetFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
                valid_till = currentPlanList.get(position).getString("valid_till");
            }

            viewHolder.rupees_icon.setVisibility(View.VISIBLE);
            viewHolder.amount_balance.setText(currentPlanList.get(position).getString("amount"));
            viewHolder.name.setVisibility(View.VISIBLE);
            viewHolder.name.setText(currentPlanList.get(position).getString("subscription_plan"));
            viewHolder.amount_balance.setTextColor(activity.getResources().getColor(R.color.text_color_border));
            viewHolder.duration_title.setText("Valid From:");
            viewHolder.duration_txt.setText(valid_from);
            viewHolder.expiry_title.setText("Valid Till:");
            viewHolder.expiry_date_text.setText(valid_till);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return currentPlanList.size();
    }

    /**
     * Looks up each child view once when a card is inflated, so later binds reuse the references.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        CardView converted_view;
        CustomTextView amount_balance;
        CustomTextView name;
        ImageView rupees_icon;
        CustomTextView duration_txt, duration_title;
        CustomTextView expiry_title, expiry_date_text;
        Button btn_update;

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
