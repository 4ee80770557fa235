/*
 * Binds WorkshopMaster records to rows that show the zone name, reusing row views through a
 * ViewWorkShop holder saved as the view's tag. Each bind copies the record's id, pid, zcode and
 * status onto the holder, so a caller with the row view can read them.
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

public class WorkshopAdapter extends ArrayAdapter<WorkshopMaster> {
    private final Context mContext;
    int layoutResourceId;
    private static LayoutInflater inflater=null;

    private final List<WorkshopMaster> data;

    public WorkshopAdapter(Context context, int layoutResourceId, List<WorkshopMaster> wsList ) {
        super(context, layoutResourceId, wsList);

        this.layoutResourceId = layoutResourceId;
        this.mContext = context;
        this.data= wsList;
        inflater = ( LayoutInflater )mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * The position is the id, so it shifts if records are inserted or removed.
     */
    public long getItemId(int position){
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {


        View vi=convertView;
        ViewWorkShop holder = null;

        if(vi==null){

            // This runs only when no recycled view is passed in; the holder built here stays
            // attached to the view for every later reuse.
            vi = inflater.inflate(layoutResourceId, null);
            holder = new ViewWorkShop();
            holder.zone = (TextView) vi.findViewById(R.id.txtWorkShop);
            vi.setTag(holder);
        }
        else
        {
            ViewWorkShop wholder = new ViewWorkShop();
            holder=(ViewWorkShop)vi.getTag();
        }


        // position must be within data's bounds. data is the list given to the constructor, so
        // changes the caller makes to it appear on the next bind.
        final WorkshopMaster assignObj = data.get(position);

        holder.zone.setText(assignObj.zone );

        holder.id =assignObj.id ;
        holder.pid =assignObj.pid ;
        holder.zcode =assignObj.zcode ;
        holder.status =assignObj.status ;

        return vi;
    }

    public class ViewWorkShop {

        public TextView zone;
        public String id;
        public String pid;
        public String zcode;
        public String status;

    }
}
