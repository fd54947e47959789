/*
 * Binds a list of transaction JSON objects to cards showing id, amount, a reformatted date and a
 * cancelled or completed icon. Tapping a card packs the transaction's fields, its full JSON text
 * and normalised status and toll flags into an Intent and opens Transaction_Details, which reads
 * these extras.
 */
package com.melsafen.payswift.AfterLogin;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melsafen.payswift.R;
import com.melsafen.payswift.customviews.CustomTextView;
import com.melsafen.payswift.util.CommonUtill;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Transaction_RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<JSONObject> transaction_list = new ArrayList<>();
    Activity activity;

    /**
     * The list is kept by reference, so changes the caller makes to it appear after a notify call.
     */
    public Transaction_RecyclerViewAdapter(List<JSONObject> transaction_list, Activity activity) {
        this.transaction_list = transaction_list;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_transaction_list, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder creates only this ViewHolder type, so the cast holds.
        ViewHolder viewHolder = (ViewHolder) holder;
        try {
            // A missing key throws JSONException, caught at the end, so the remaining fields and
            // the click listener for that row are left unset.
            viewHolder.transaction_id.setText(transaction_list.get(position).getString("txnid"));
            viewHolder.amount.setText(transaction_list.get(position).getString("amount"));
            // Converts the server's "yyyy-MM-dd HH:mm:ss" time into "dd MMM yyyy | hh:mm a"; for
            // example hour 14 becomes "02" followed by PM.
            viewHolder.date_text.setText(CommonUtill.dateFormatChanger("yyyy-MM-dd HH:mm:ss", "dd MMM yyyy | hh:mm a", transaction_list.get(position).getString("addedon")));
            if ((transaction_list.get(position).getString("status")).equalsIgnoreCase("cancelled"))
                viewHolder.status_image.setImageResource(R.drawable.cancelled_transaction);
            else
                viewHolder.status_image.setImageResource(R.drawable.completed_transaction);

            // The listener is set on every bind, so a recycled card opens the item it currently
            // shows.
            viewHolder.converted_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(activity, Transaction_Details.class);

                        intent.putExtra("id_transactiontable", transaction_list.get(position).getString("id_transactiontable"));
                        intent.putExtra("txnid", transaction_list.get(position).getString("txnid"));
                        // The date is passed already formatted, so the details screen displays it
                        // as received.
                        intent.putExtra("addedon", CommonUtill.dateFormatChanger("yyyy-MM-dd HH:mm:ss", "dd MMM yyyy | hh:mm a", transaction_list.get(position).getString("addedon")));
                        intent.putExtra("id_user", transaction_list.get(position).getString("id_user"));
                        intent.putExtra("amount", transaction_list.get(position).getString("amount"));
                        // The whole transaction is passed as JSON text; Transaction_Details parses
                        // it again to read toll data.
                        intent.putExtra("object", transaction_list.get(position).toString());
                        // Status is normalised to exactly "cancelled" or "completed" whatever case
                        // the server used.
                        if (transaction_list.get(position).getString("status").equalsIgnoreCase("cancelled")) {
                            intent.putExtra("status", "cancelled");
                        } else {
                            intent.putExtra("status", "completed");
                        }

                        // toLowerCase followed by equalsIgnoreCase means any casing of "true"
                        // gives "true"; a missing of_toll key gives "false".
                        if (transaction_list.get(position).has("of_toll") && transaction_list.get(position).getString("of_toll").toLowerCase().equalsIgnoreCase("true")) {
                            intent.putExtra("of_toll", "true");
                        } else {
                            intent.putExtra("of_toll", "false");
                        }
                        activity.startActivity(intent);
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
        return transaction_list.size();
    }

    public void notifyDataSetChanged(ArrayList<JSONObject> filterdNames) {
        super.notifyDataSetChanged();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        CustomTextView transaction_id, date_text, amount;
        ImageView status_image;
        CardView converted_view;

        public ViewHolder(View itemView) {
            super(itemView);
            transaction_id = (CustomTextView) itemView.findViewById(R.id.transaction_id);
            date_text = (CustomTextView) itemView.findViewById(R.id.date_text);
            amount = (CustomTextView) itemView.findViewById(R.id.amount);
            status_image = (ImageView) itemView.findViewById(R.id.status_image);
            converted_view = (CardView) itemView.findViewById(R.id.converted_view);
        }
    }
}
