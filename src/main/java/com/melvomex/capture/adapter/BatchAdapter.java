/*
 * Shows a list of BatchMaster records with one batch number per row. The first time a row is
 * needed, getView inflates the layout given to the constructor and caches its TextView in a
 * ViewBatch holder stored as the view's tag. When a row is reused, it reads that holder back
 * instead of searching the layout again.
 */
package com.melvomex.capture.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melvomex.capture.R;
import com.melvomex.capture.classtypes.BatchMaster;

import java.util.List;

public class BatchAdapter extends ArrayAdapter<BatchMaster> {
    private final List<BatchMaster> data;
    /**
     * Shared by every instance of this class, and each constructor call replaces it with the
     * inflater from its own context.
     */
    private static LayoutInflater inflater = null;
    int layoutResourceId;
    private final Context mContext;

    public BatchAdapter(Context context, int layoutResourceId, List<BatchMaster> wsList) {
        super(context, layoutResourceId, wsList);
        this.layoutResourceId = layoutResourceId;
        mContext = context;
        data = wsList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they carry no link to the record's own id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewBatch holder;

        if (convertView == null) {
            vi = inflater.inflate(layoutResourceId, null);
            holder = new ViewBatch();
            holder.code = (TextView) vi.findViewById(R.id.txtWorkShop);

            vi.setTag(holder);
        } else {
            holder = (ViewBatch) vi.getTag();
        }
        BatchMaster assignObj = data.get(position);

        holder.code.setText(assignObj.batch_no);
        holder.id = assignObj.id;

        return vi;
    }

    public class ViewBatch {
        public TextView code;
        public String id;

    }
}
