/*
 * Shows a list of InventoryLocationMaster records, with only the zone name visible in each row.
 * getView reuses rows through a ViewWorkShop holder stored as the view's tag. On each bind it
 * copies the record's id, pid, zcode and status into that holder alongside the visible text, so
 * the holder reflects the row currently displayed.
 */
package com.melvomex.capture.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melvomex.capture.R;
import com.melvomex.capture.classtypes.InventoryLocationMaster;

import java.util.List;

public class InventoryLocationAdapter extends ArrayAdapter<InventoryLocationMaster> {
    private final List<InventoryLocationMaster> data;
    /**
     * Shared by every instance of this class, and each constructor call replaces it.
     */
    private static LayoutInflater inflater = null;
    int layoutResourceId;
    private final Context mContext;

    public InventoryLocationAdapter(Context context, int layoutResourceId, List<InventoryLocationMaster> wsList) {
        super(context, layoutResourceId, wsList);
        this.layoutResourceId = layoutResourceId;
        mContext = context;
        data = wsList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class ViewWorkShop {
        public TextView zone;
        public String id;
        public String status;
        public String pid;
        public String zcode;
    }

    ;

    @Override
    public long getItemId(int position) {
        // Ids equal row positions, not the record's own id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewWorkShop holder;

        // A null convertView means a new row, so the zone TextView is found once here; reused rows
        // take it from the tag instead.
        if (convertView == null) {
            vi = inflater.inflate(layoutResourceId, null);
            holder = new ViewWorkShop();
            holder.zone =  vi.findViewById(R.id.txtWorkShop);

            vi.setTag(holder);
        } else {
            holder = (ViewWorkShop) vi.getTag();
        }
        InventoryLocationMaster assignObj = data.get(position);

        holder.zone.setText(assignObj.zone);
        holder.id = assignObj.id;
        holder.pid = assignObj.pid;
        holder.zcode = assignObj.zcode;
        holder.status = assignObj.status;

        return vi;
    }
}
