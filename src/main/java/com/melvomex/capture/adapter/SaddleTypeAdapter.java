/*
 * Renders SaddleTypeMaster records as rows that show only the saddle type name. getView inflates a
 * row when none is recycled, caches its single text view in a ViewWorkShop holder set as the
 * view's tag, and reads that holder back on reuse. It then writes the name and copies the id,
 * colour code, weight flag and status onto the holder.
 */
package com.melvomex.capture.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melvomex.capture.R;
import com.melvomex.capture.classtypes.SaddleTypeMaster;

import java.util.List;

public class SaddleTypeAdapter extends ArrayAdapter<SaddleTypeMaster> {
    private final Context mContext;
    int layoutResourceId;
    private static LayoutInflater inflater=null;

    private final List<SaddleTypeMaster> data;

    public SaddleTypeAdapter(Context context, int layoutResourceId,List<SaddleTypeMaster> assignmentList ) {
        super(context, layoutResourceId, assignmentList);

        this.layoutResourceId = layoutResourceId;
        this.mContext = context;
        this.data= assignmentList;
        inflater = ( LayoutInflater )mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * The position doubles as the item id.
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
            holder.saddle_type = (TextView) vi.findViewById(R.id.txtWorkShop);
            vi.setTag(holder);
        }
        else
        {
            ViewWorkShop wholder = new ViewWorkShop();
            holder=(ViewWorkShop)vi.getTag();
        }


        final SaddleTypeMaster assignObj = data.get(position);

        holder.saddle_type.setText(assignObj.saddle_type );

        holder.id =assignObj.id ;
        holder.color_code =assignObj.color_code ;
        // These values are not displayed; they are stored on the holder so that whoever gets the
        // row view can fetch them through getTag.
        holder.has_weight =assignObj.has_weight ;
        holder.status =assignObj.status ;

        return vi;
    }

    public class ViewWorkShop {

        public TextView saddle_type;
        public String id;
        public String color_code;
        public String has_weight;
        public String status;

    }
}
