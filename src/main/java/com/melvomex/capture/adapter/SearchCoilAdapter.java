/*
 * Lists SearchCoilMaster search results, with each row showing the zone, tier and row, stack,
 * batch number, weights and status. getView inflates the row and caches its views in a holder
 * stored as the tag, then fills them from the record at the given position. It also colours the
 * row background according to the record's sval flag. The colour is set on both branches, which
 * matters because a recycled row keeps whatever background it was last given.
 */
package com.melvomex.capture.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvomex.capture.R;
import com.melvomex.capture.classtypes.SearchCoilMaster;

import java.util.List;

public class SearchCoilAdapter extends ArrayAdapter<SearchCoilMaster> {
    private final Context mContext;
    int layoutResourceId;
    private static LayoutInflater inflater=null;

    private final List<SearchCoilMaster> data;

    public SearchCoilAdapter(Context context, int layoutResourceId,List<SearchCoilMaster> assignmentList ) {
        super(context, layoutResourceId, assignmentList);

        this.layoutResourceId = layoutResourceId;
        this.mContext = context;
        this.data= assignmentList;
        inflater = ( LayoutInflater )mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public long getItemId(int position){
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {


        View vi=convertView;
        ViewSaddleLocation holder = null;

        if(vi==null){

            vi = inflater.inflate(layoutResourceId, null);
            holder = new ViewSaddleLocation();
            // linearRoot is the row container whose background is recoloured for each record.
            holder.linearRoot = (LinearLayout) vi.findViewById(R.id.linearRoot );
            holder.zone = (TextView) vi.findViewById(R.id.txtLocation);
            holder.rowtier = (TextView) vi.findViewById(R.id.txtTier );
            holder.stack = (TextView) vi.findViewById(R.id.txtSaddleLocation);
            holder.batch_no = (TextView) vi.findViewById(R.id.txtBatchNo);
            holder.net_wt = (TextView) vi.findViewById(R.id.txtNetWt);
            holder.gross_wt = (TextView) vi.findViewById(R.id.txtGrossWt);
            holder.wsstatus = (TextView) vi.findViewById(R.id.txtwsstatus);
            vi.setTag(holder);
        }
        else
        {
            ViewSaddleLocation wholder = new ViewSaddleLocation();
            holder=(ViewSaddleLocation)vi.getTag();
        }


        final SearchCoilMaster assignObj = data.get(position);

        // An sval of "c", in either case, makes the row black and any other value makes it white;
        // sval must not be null because equalsIgnoreCase is called on it.
        if(assignObj.sval.equalsIgnoreCase("c")){
            holder.linearRoot.setBackgroundColor(mContext.getResources().getColor(R.color.black));
        }
        else{
            holder.linearRoot.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }

        holder.zone.setText(assignObj.zone );
        // Tier and row are joined with no separator, so tier "2" and row "B" show as "Tier: 2B".
        holder.rowtier.setText("Tier: "+assignObj.tier +assignObj.row);
        holder.stack.setText(assignObj.stack);
        holder.batch_no.setText(assignObj.batch_no);
        holder.net_wt.setText(assignObj.net_wt);
        holder.gross_wt.setText(assignObj.gross_wt);
        holder.wsstatus.setText(assignObj.wstatus);
        // cid is kept only on the holder and is not shown.
        holder.cid =assignObj.cid ;

        return vi;
    }

    public class ViewSaddleLocation {

        public TextView zone;
        public TextView stack;
        public TextView rowtier;
        public TextView batch_no;
        public TextView net_wt;
        public TextView gross_wt;
        public TextView wsstatus;
        public String cid;
        public LinearLayout linearRoot;
    }
}
