/*
 * Binds a list of SaddleDetailsMaster records to rows of an Android list widget. The constructor
 * keeps the caller's list and gets a layout inflater. getView either inflates the row layout and
 * caches its four text views in a ViewSaddle holder stored as the view's tag, or takes a recycled
 * row and reads that holder back. It then fills the text from the record at the given position.
 * Item ids are simply row positions.
 */
package com.melvomex.capture.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melvomex.capture.R;
import com.melvomex.capture.classtypes.SaddleDetailsMaster;

import java.util.List;

public class SaddleDetailAdapter2 extends ArrayAdapter<SaddleDetailsMaster> {
    private final Context mContext;
    int layoutResourceId;
    private static LayoutInflater inflater=null;

    private final List<SaddleDetailsMaster> data;

    public SaddleDetailAdapter2(Context context, int layoutResourceId, List<SaddleDetailsMaster> wsList ) {
        super(context, layoutResourceId, wsList);

        this.layoutResourceId = layoutResourceId;
        this.mContext = context;
        this.data= wsList;
        inflater = ( LayoutInflater )mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Returns the position as the id, so ids are not stable when the list changes: after the first
     * record is removed, the record that was at position 1 reports id 0.
     */
    public long getItemId(int position){
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {


        View vi=convertView;
        ViewSaddle holder = null;

        // A null convertView means there is no recycled row, so the layout is inflated and its
        // text views are looked up once; later reuse of this row skips the findViewById calls.
        if(vi==null){

            vi = inflater.inflate(layoutResourceId, null);
            holder = new ViewSaddle();
            holder.stack = (TextView) vi.findViewById(R.id.txtStack);
            holder.batch_no = (TextView) vi.findViewById(R.id.txtBatchNo);
            holder.gross_wt = (TextView) vi.findViewById(R.id.txtGrossWt);
            holder.net_wt = (TextView) vi.findViewById(R.id.txtNetWt);

            vi.setTag(holder);
        }
        else
        {
            ViewSaddle wholder = new ViewSaddle();
            holder=(ViewSaddle)vi.getTag();
        }


        final SaddleDetailsMaster assignObj = data.get(position);


        holder.stack.setText(assignObj.stack );
        holder.batch_no.setText(assignObj.batch_no );
        holder.gross_wt.setText(assignObj.gross_wt );
        holder.net_wt.setText(assignObj.net_wt );


        // The record's id and saddle_id are copied onto the holder, which lives as the row's tag,
        // so code that holds the row view can read them back without the list.
        holder.id =assignObj.id ;
        holder.saddle_id=assignObj.saddle_id ;

        return vi;
    }

    public class ViewSaddle {

        public TextView stack;
        public TextView batch_no;
        public TextView gross_wt;
        public TextView net_wt;
        public String saddle_id;
        public String id;
    }
}
