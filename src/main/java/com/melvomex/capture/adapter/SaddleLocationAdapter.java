/*
 * Shows SaddleLocationMaster records as single-line rows and lets them be filtered by the text in
 * their stack field. The constructor keeps the caller's list as the live data and takes a separate
 * copy as the unfiltered source. The Filter searches that copy, and publishResults rewrites the
 * live list in place, so every filter run changes the list that was passed in. getView recycles
 * rows through a ViewSaddleLocation holder kept in each view's tag.
 */
package com.melvomex.capture.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.melvomex.capture.R;
import com.melvomex.capture.classtypes.SaddleLocationMaster;

import java.util.ArrayList;
import java.util.List;

public class SaddleLocationAdapter extends ArrayAdapter<SaddleLocationMaster> {
    private final Context mContext;
    int layoutResourceId;
    private static LayoutInflater inflater=null;
    /**
     * Snapshot of the items at construction; every filter run starts from this copy, so later
     * edits to the passed list are not searched.
     */
    private List<SaddleLocationMaster> exampleListFull;

    private final List<SaddleLocationMaster> data;

    public SaddleLocationAdapter(Context context, int layoutResourceId,List<SaddleLocationMaster> assignmentList ) {
        super(context, layoutResourceId, assignmentList);

        this.layoutResourceId = layoutResourceId;
        this.mContext = context;
        this.data= assignmentList;
        this.exampleListFull = new ArrayList<>(assignmentList);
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
            holder.stack = (TextView) vi.findViewById(R.id.txtWorkShop);
            vi.setTag(holder);
        }
        else
        {
            ViewSaddleLocation wholder = new ViewSaddleLocation();
            holder=(ViewSaddleLocation)vi.getTag();
        }


        final SaddleLocationMaster assignObj = data.get(position);

        // Three fields are combined into one label: stack "A1", tier "2" and row "3" give
        // "A1(Tier2) - Row3".
        holder.stack.setText(assignObj.stack +"(Tier" +assignObj.tier+") - Row" + assignObj.row);

        holder.id =assignObj.id ;
        holder.tier =assignObj.tier ;
        holder.row =assignObj.row ;

        return vi;
    }

    public class ViewSaddleLocation {

        public TextView stack;
        public String id;
        public String row;
        public String tier;

    }

    public Filter getFilter(){
        return exampleFilter;

    }

    private Filter exampleFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<SaddleLocationMaster> filteredList = new ArrayList<>();
            // A null or empty query restores the full snapshot.
            if(constraint ==null || constraint.length()==0) {
                filteredList.addAll(exampleListFull);
            }else{
                // The query is lowercased and trimmed, and only stack is tested as a
                // case-insensitive substring, so "a1" matches "BA1X". Each item's stack must be
                // non-null because it is lowercased.
                String filterPattern = constraint.toString().toLowerCase().trim();
                for(SaddleLocationMaster item :exampleListFull)
                {
                    if(item.stack.toLowerCase().contains(filterPattern))
                    {
                        filteredList.add(item);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. This is the same list the ArrayAdapter was built with, so
            // clearing and refilling it changes what the adapter reports, and notifyDataSetChanged
            // then redraws the rows.
            data.clear();
            data.addAll((List)results.values);
            notifyDataSetChanged();
        }
    };


}
