/*
 * Shows SaddleMaster records as rows with zone name, saddle type, saddle name, total stack count,
 * in-use count and a derived available count. getView reuses rows through a ViewSaddle holder
 * stored as the view's tag, sets all six texts on each bind and copies id and saddle_id into the
 * holder. The counts arrive as strings, so the available figure is computed by parsing them.
 */
package com.melvomex.capture.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melvomex.capture.R;
import com.melvomex.capture.classtypes.SaddleMaster;

import java.util.List;

public class SaddleAdapter extends ArrayAdapter<SaddleMaster> {
    private final List<SaddleMaster> data;
    private static LayoutInflater inflater = null;
    int layoutResourceId;
    private final Context mContext;

    public SaddleAdapter(Context context, int layoutResourceId, List<SaddleMaster> wsList) {
        super(context, layoutResourceId, wsList);
        this.layoutResourceId = layoutResourceId;
        mContext = context;
        data = wsList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class ViewSaddle {
        public TextView zone;
        public TextView stype;
        public TextView saddle_name;
        public TextView total_stack;
        public TextView not_in_use;
        public TextView in_use;
        public String id;
        public String saddle_id;

    }

    ;

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewSaddle holder;

        if (convertView == null) {
            vi = inflater.inflate(layoutResourceId, null);
            holder = new ViewSaddle();
            holder.zone =  vi.findViewById(R.id.txtLocation);
            holder.stype =  vi.findViewById(R.id.txtSType);
            holder.saddle_name =  vi.findViewById(R.id.txtSaddleName);
            holder.total_stack =  vi.findViewById(R.id.txtTotalNo);
            holder.in_use =  vi.findViewById(R.id.txtInUse);
            holder.not_in_use =  vi.findViewById(R.id.txtAvailable);

            vi.setTag(holder);
        } else {
            holder = (ViewSaddle) vi.getTag();
        }
        SaddleMaster assignObj = data.get(position);

        holder.zone.setText(assignObj.zname);
        holder.stype.setText(assignObj.stype);
        holder.saddle_name.setText(assignObj.saddle_name);
        holder.total_stack.setText(assignObj.total_stack);
        holder.in_use.setText(assignObj.in_use);
        // Available is total_stack minus in_use; for example, 10 and 4 give 6. Both must be
        // decimal integer strings, because a null, empty or non-numeric value makes
        // Integer.parseInt throw NumberFormatException while the row is drawn. The result is
        // negative if in_use exceeds total_stack.
        holder.not_in_use.setText(String.valueOf(Integer.parseInt(assignObj.total_stack) - Integer.parseInt(assignObj.in_use)));

        holder.id = assignObj.id;
        holder.saddle_id = assignObj.saddle_id;
        return vi;
    }
}
