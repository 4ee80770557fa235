/*
 * Shows TierMaster records as rows labelled with their tier, so tier "3" appears as "Tier: 3". Row
 * views are inflated once and reused. A ViewWorkShop holder in the tag carries the label view plus
 * the record's other fields, so the record's details can be recovered from a row view.
 */
package com.melvomex.capture.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melvomex.capture.R;
import com.melvomex.capture.classtypes.TierMaster;

import java.util.List;

public class TierAdapter extends ArrayAdapter<TierMaster>{
    private final Context mContext;
    int layoutResourceId;
    private static LayoutInflater inflater=null;

    private final List<TierMaster> data;

    public TierAdapter(Context context, int layoutResourceId, List<TierMaster> wsList ) {
        super(context, layoutResourceId, wsList);

        this.layoutResourceId = layoutResourceId;
        this.mContext = context;
        this.data= wsList;
        inflater = ( LayoutInflater )mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * The position is returned as the id, so it shifts whenever records are inserted or removed.
     */
    public long getItemId(int position){
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {


        View vi=convertView;
        ViewWorkShop holder = null;

        if(vi==null){

            vi = inflater.inflate(layoutResourceId, null);
            holder = new ViewWorkShop();
            holder.code = (TextView) vi.findViewById(R.id.txtWorkShop);
            vi.setTag(holder);
        }
        else
        {
            ViewWorkShop wholder = new ViewWorkShop();
            holder=(ViewWorkShop)vi.getTag();
        }


        final TierMaster assignObj = data.get(position);

        // Only the tier is visible; the assignments below only store values on the holder.
        holder.code.setText("Tier: " + assignObj.tier );

        holder.id =assignObj.id ;
        holder.pid =assignObj.pid ;
        holder.saddle_id =assignObj.saddle_id ;
        holder.saddle_name =assignObj.saddle_name ;
        holder.tier =assignObj.tier ;
        holder.row =assignObj.row ;
        holder.stack =assignObj.stack ;
        holder.wstatus =assignObj.wstatus ;
        holder.type =assignObj.type ;
        holder.pid =assignObj.pid ;
        holder.zone_id =assignObj.zone_id ;
        holder.status =assignObj.status ;

        return vi;
    }

    /**
     * Holder kept as the row's tag. Apart from code, its fields mirror the TierMaster fields
     * copied in getView and are overwritten each time the row is bound again.
     */
    public class ViewWorkShop {

        public TextView code;
        public String id;
        public String pid;
        public String saddle_id;
        public String saddle_name;
        public String tier;
        public String row;
        public String stack;
        public String wstatus;
        public String type;
        public String zone_id;
        public String status;

    }
}
