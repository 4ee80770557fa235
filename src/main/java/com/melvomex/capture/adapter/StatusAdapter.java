/*
 * Displays StatusMaster records as rows of status text, recycling row views through a ViewStatus
 * holder stored in each view's tag. The id and colour code are kept on the holder rather than
 * shown, so a caller that has a row view can read them back.
 */
package com.melvomex.capture.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melvomex.capture.R;
import com.melvomex.capture.classtypes.StatusMaster;

import java.util.List;

public class StatusAdapter extends ArrayAdapter<StatusMaster> {
    private final Context mContext;
    int layoutResourceId;
    private static LayoutInflater inflater=null;

    private final List<StatusMaster> data;

    public StatusAdapter(Context context, int layoutResourceId,List<StatusMaster> assignmentList ) {
        super(context, layoutResourceId, assignmentList);

        this.layoutResourceId = layoutResourceId;
        this.mContext = context;
        this.data= assignmentList;
        inflater = ( LayoutInflater )mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Returns the position itself, so ids follow list order rather than the record's own id.
     */
    public long getItemId(int position){
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {


        View vi=convertView;
        ViewStatus holder = null;

        // A fresh row is inflated only when there is no view to recycle; otherwise the holder
        // saved in the tag avoids repeating the view lookups.
        if(vi==null){

            vi = inflater.inflate(layoutResourceId, null);
            holder = new ViewStatus();
            holder.wstatus = (TextView) vi.findViewById(R.id.txtWorkShop);
            vi.setTag(holder);
        }
        else
        {
            ViewStatus wholder = new ViewStatus();
            holder=(ViewStatus)vi.getTag();
        }


        final StatusMaster assignObj = data.get(position);

        holder.wstatus.setText(assignObj.wstatus );

        holder.id =assignObj.id ;
        holder.color_code =assignObj.color_code ;

        return vi;
    }

    public class ViewStatus {

        public TextView wstatus;
        public String id;
        public String color_code;

    }
}
