/*
 * Shows WorkshopMaster records as rows of zone name, zone code and an Active or Inactive label.
 * For new rows, getView inflates the constructor's layout and caches the three TextViews in a
 * ViewLocation holder kept as the view's tag. On every bind it fills the text and copies the
 * record's id and pid into that holder.
 */
package com.melvomex.capture.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melvomex.capture.R;
import com.melvomex.capture.classtypes.WorkshopMaster;

import java.util.List;

public class LocationAdapter extends ArrayAdapter<WorkshopMaster> {
    private final List<WorkshopMaster> data;
    /**
     * Shared by every instance of this class, and each constructor call replaces it.
     */
    private static LayoutInflater inflater = null;
    int layoutResourceId;
    private final Context mContext;

    public LocationAdapter(Context context, int layoutResourceId, List<WorkshopMaster> wsList) {
        super(context, layoutResourceId, wsList);
        this.layoutResourceId = layoutResourceId;
        mContext = context;
        data = wsList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class ViewLocation {
        public TextView zone;
        public TextView code;
        public TextView status;
        public String id;
        public String pid;

    }

    @Override
    public long getItemId(int position) {
        // Ids equal row positions.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewLocation holder;

        if (convertView == null) {
            vi = inflater.inflate(layoutResourceId, null);
            holder = new ViewLocation();
            holder.zone =  vi.findViewById(R.id.txtLocation);
            holder.code = vi.findViewById(R.id.txtcode);
            holder.status = vi.findViewById(R.id.txtStatus);
            vi.setTag(holder);
        } else {
            holder = (ViewLocation) vi.getTag();
        }
        WorkshopMaster assignObj = data.get(position);

        holder.zone.setText(assignObj.zone);
        holder.code.setText(assignObj.zcode);
        // status must be non-null. "y" in either case shows Active, and every other value,
        // including an empty string, shows Inactive.
        holder.status.setText(assignObj.status.equalsIgnoreCase("y") ? "Active" : "Inactive");
        holder.id = assignObj.id;
        holder.pid = assignObj.pid;

        return vi;
    }
}
