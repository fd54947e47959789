package com.melsafen.payswift.AfterLogin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsafen.payswift.R;
import com.melsafen.payswift.customviews.CustomTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists toll plazas with the cost for one vehicle category. vehicleCategory names the JSON key in
 * each toll object that holds that cost.
 */
public class TollCostListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    List<JSONObject> tollList = new ArrayList<>();
    String vehicleCategory = "";
    Activity activity;

    public TollCostListAdapter(List<JSONObject> tollList, String vehicleCategory, Activity activity) {
        // Keeps the given list rather than a copy, so changes to it show after a notify call.
        this.tollList = tollList;
        this.activity = activity;
        this.vehicleCategory = vehicleCategory;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        // Only view type 0 is handled. getItemViewType is not overridden, so every row is type 0.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_home_tc, parent, false);
                return new ViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case 0:
                ViewHolder viewHolder = (ViewHolder) holder;
                try {
                    // Each toll object needs the vehicleCategory key and "toll_plaza_name". If the
                    // cost key is missing, neither text is set and the recycled holder keeps its old
                    // text.
                    viewHolder.toll_cost.setText(tollList.get(position).getString(vehicleCategory));
                    viewHolder.toll_name.setText(tollList.get(position).getString("toll_plaza_name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;


        }

    }

    @Override
    public int getItemCount() {
        return tollList.size();
    }

    /**
     * Redraws from tollList without using the argument, so updates must be made to the list given
     * to the constructor.
     */
    public void notifyDataSetChanged(ArrayList<JSONObject> searchModelArrayList) {
        super.notifyDataSetChanged();
    }


    private class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextView toll_name, toll_cost;

        public ViewHolder(View itemView) {
            super(itemView);
            toll_name = itemView.findViewById(R.id.toll_name);
            toll_cost = itemView.findViewById(R.id.toll_cost);
        }
    }
}
