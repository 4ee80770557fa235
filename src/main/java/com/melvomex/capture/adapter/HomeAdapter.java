/*
 * Drives a grid of home menu tiles from two parallel lists, one of titles and one of drawable
 * resource ids, and turns a tap on a tile into starting an activity. onCreateViewHolder inflates
 * each tile, and its ViewHolder attaches a click listener once; onBindViewHolder only fills the
 * title and icon. Where a tap leads depends on the tile's adapter position, read at click time,
 * and on two values read through Utility.getDefaults with the USER_ROLE and DEVICE_TYPE keys. The
 * order of tiles the caller supplies must therefore match the position numbers in the click
 * switches.
 */
package com.melvomex.capture.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvomex.capture.DTSManager;
import com.melvomex.capture.LocationList;
import com.melvomex.capture.R;
import com.melvomex.capture.SaddleList;
import com.melvomex.capture.SaddlePDIHomepage;
import com.melvomex.capture.ScanCoilDevice;
import com.melvomex.capture.SearchCoil;
import com.melvomex.capture.SearchInventory;
import com.melvomex.capture.SearchInventoryDevice;
import com.melvomex.capture.ShiftCoil;
import com.melvomex.capture.ShiftCoilDevice;
import com.melvomex.capture.utils.Constant;
import com.melvomex.capture.utils.Utility;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {

    /**
     * Its size sets the item count, so images must hold at least as many entries, or binding the
     * last tiles throws IndexOutOfBoundsException.
     */
    List<String> titles;
    List<Integer> images;
    LayoutInflater inflater;
    /**
     * Used both to inflate tiles and to start activities from clicks.
     */
    Context mContext;

    public HomeAdapter(Context ctx, List<String> titles, List<Integer> images) {
        this.titles = titles;
        this.images = images;
        this.mContext = ctx;
        this.inflater = LayoutInflater.from(ctx);
    }

    @Override
    public HomeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_grid_layout, parent, false);
        HomeAdapter.ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(HomeAdapter.ViewHolder holder, int position) {
        // The title and icon at the same index belong to the same tile.
        holder.title.setText(titles.get(position));
        holder.gridIcon.setImageResource(images.get(position));
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView gridIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.textView2);
            gridIcon = (ImageView) itemView.findViewById(R.id.imageView2);
            // Set once per holder; the position is looked up on each click, so a recycled tile
            // routes by the position it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Menu entries depend on the user role and the device type
                    if (Utility.getDefaults(Constant.USER_ROLE, mContext).equalsIgnoreCase("4")) {
                        // Role value "4" uses seven positions, 0 to 6. A position outside the
                        // cases, including the -1 that RecyclerView reports for a holder no longer
                        // bound, starts nothing.
                        switch (getAdapterPosition()) {
                            case 0:
                                mContext.startActivity(new Intent(mContext, LocationList.class));
                                break;
                            case 1:
                                // Device type "1" opens ScanCoilDevice, and any other value opens
                                // DTSManager. Positions 4 and 5 make the same kind of choice,
                                // between ShiftCoilDevice and ShiftCoil and between
                                // SearchInventoryDevice and SearchInventory.
                                if (Utility.getDefaults(Constant.DEVICE_TYPE, mContext).equalsIgnoreCase("1"))
                                    mContext.startActivity(new Intent(mContext, ScanCoilDevice.class));
                                else
                                    mContext.startActivity(new Intent(mContext, DTSManager.class));
                                break;
                            case 2:
                                mContext.startActivity(new Intent(mContext, SearchCoil.class));
                                break;
                            case 3:
                                mContext.startActivity(new Intent(mContext, SaddleList.class));
                                break;
                            case 4:
                                if (Utility.getDefaults(Constant.DEVICE_TYPE, mContext).equalsIgnoreCase("1"))
                                    mContext.startActivity(new Intent(mContext, ShiftCoilDevice.class));
                                else
                                    mContext.startActivity(new Intent(mContext, ShiftCoil.class));
                                break;
                            case 5:
                                if (Utility.getDefaults(Constant.DEVICE_TYPE, mContext).equalsIgnoreCase("1"))
                                    mContext.startActivity(new Intent(mContext, SearchInventoryDevice.class));
                                else
                                    mContext.startActivity(new Intent(mContext, SearchInventory.class));
                                break;
                            case 6:
                                mContext.startActivity(new Intent(mContext, SaddlePDIHomepage.class));
                                break;
                        }
                    } else if (Utility.getDefaults(Constant.USER_ROLE, mContext).equalsIgnoreCase("1")) {
                        // Role value "1" has only four routes, positions 0 to 3, in a different
                        // order from role "4": there is no LocationList entry, so the coil scan
                        // choice moves to position 0. Any role other than "4" or "1" makes every
                        // tap do nothing.
                        switch (getAdapterPosition()) {
                            case 0:
                                if (Utility.getDefaults(Constant.DEVICE_TYPE, mContext).equalsIgnoreCase("1"))
                                    mContext.startActivity(new Intent(mContext, ScanCoilDevice.class));
                                else
                                    mContext.startActivity(new Intent(mContext, DTSManager.class));
                                break;
                            case 1:
                                mContext.startActivity(new Intent(mContext, SearchCoil.class));
                                break;
                            case 2:
                                mContext.startActivity(new Intent(mContext, SaddleList.class));
                                break;
                            case 3:
                                if (Utility.getDefaults(Constant.DEVICE_TYPE, mContext).equalsIgnoreCase("1"))
                                    mContext.startActivity(new Intent(mContext, ShiftCoilDevice.class));
                                else
                                    mContext.startActivity(new Intent(mContext, ShiftCoil.class));
                                break;
                        }
                    }


                }
            });
        }
    }
}
