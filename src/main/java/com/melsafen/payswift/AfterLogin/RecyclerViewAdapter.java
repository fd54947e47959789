/*
 * Adapter that shows a list of vehicle JSON objects as cards in a RecyclerView. Each row shows the
 * vehicle number and type, and tapping the card opens VehicleInfo for that vehicle's id. The
 * adapter keeps the list reference it was given, and that list's size sets the row count.
 */
package com.melsafen.payswift.AfterLogin;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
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

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this initial empty list with the caller's list, so the caller's
     * later changes appear after a refresh is requested.
     */
    List<JSONObject> vehicleList=new ArrayList<>();
    Activity activity;

    public RecyclerViewAdapter(List<JSONObject> vehicleList, Activity activity) {
        this.vehicleList = vehicleList;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_vehicle_list, parent, false);
        // There is only one view type, and onBindViewHolder casts every holder to ViewHolder.
        return new RecyclerViewAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        try{
            // getString throws if a key is missing. Binding then stops at that point, so the
            // remaining text and the click listener are not set for this row, and the error is
            // only printed.
            viewHolder.vehicle_no.setText(vehicleList.get(position).getString("vehicle_number"));
            viewHolder.fuel_type.setText(vehicleList.get(position).getString("vehicle_type"));

            viewHolder.converted_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(activity, VehicleInfo.class);
                        // The id is read when the card is tapped, using the position captured when
                        // the row was bound.
                        intent.putExtra("vehicle_id",vehicleList.get(position).getString("vehicle_id"));
                        activity.startActivity(intent);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });

        }catch (JSONException e){
            e.printStackTrace();
        }

    }


    @Override
    public int getItemCount() {
        return vehicleList.size();
    }


  /**
   * Calls the base full refresh, which rebinds every row from vehicleList.
   */
  public void notifyDataSetChanged(ArrayList<JSONObject> arrayList) {
        super.notifyDataSetChanged();
    }


    /**
     * Looks up the row's views once per inflated layout so that binding only sets text and
     * listeners.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextView vehicle_no,owner_name,vehicle_name,fuel_type;
        CardView converted_view;

        public ViewHolder(View view) {
            super(view);
            vehicle_no = (CustomTextView) view.findViewById(R.id.vehicle_no);
            owner_name = (CustomTextView) view.findViewById(R.id.owner_name);
            vehicle_name = (CustomTextView) view.findViewById(R.id.vehicle_name);
            fuel_type = (CustomTextView) view.findViewById(R.id.fuel_type);
            converted_view = (CardView) view.findViewById(R.id.converted_view);

        }
    }



}
