/*
 * Lays out the stacks of one saddle as RecyclerView tiles, each showing its stack label, plus
 * batch number and gross and net weights when the record's wstatus is not "e". onCreateViewHolder
 * inflates a tile, and the ViewHolder looks up its views once. onBindViewHolder then picks the
 * tile's look from wstatus and fills all the texts. The item count follows the size of the list
 * given to the constructor.
 */
package com.melvomex.capture.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvomex.capture.R;
import com.melvomex.capture.classtypes.SaddleDetailsMaster;

import java.util.List;

public class SaddleDetailAdapter extends RecyclerView.Adapter<SaddleDetailAdapter.ViewHolder> {

    List<SaddleDetailsMaster> saddleArray;

    LayoutInflater inflater;
    Context mContext;

    public SaddleDetailAdapter(Context ctx, List<SaddleDetailsMaster> saddleArray) {
        this.saddleArray = saddleArray;
        this.mContext = ctx;
        this.inflater = LayoutInflater.from(ctx);
    }

    @Override
    public SaddleDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.saddle_grid_layout, parent, false);
        SaddleDetailAdapter.ViewHolder viewHolder = new SaddleDetailAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SaddleDetailAdapter.ViewHolder holder, int position) {
        SaddleDetailsMaster assignObj = saddleArray.get(position);
        holder.stack.setText(assignObj.stack);

        // A wstatus of "e" in either case hides the batch number and weights with INVISIBLE, which
        // keeps their space so tiles stay the same size, and paints the tile white; any other
        // value shows them on brown. Both branches set all three properties, so a recycled holder
        // never keeps the previous stack's look, and wstatus must be non-null.
        if (assignObj.wstatus.equalsIgnoreCase("e")) {
            holder.batch_no.setVisibility(View.INVISIBLE);
            holder.linearWt.setVisibility(View.INVISIBLE);
            holder.linearParent.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.batch_no.setVisibility(View.VISIBLE);
            holder.linearWt.setVisibility(View.VISIBLE);
            holder.linearParent.setBackgroundColor(mContext.getResources().getColor(R.color.brown));
        }

        // The texts are set in both cases; on an "e" tile they stay invisible but still hold this
        // record's values.
        holder.batch_no.setText(assignObj.batch_no);
        holder.gross_wt.setText(assignObj.gross_wt);
        holder.net_wt.setText(assignObj.net_wt);
        // id and saddle_id are kept on the holder and replaced on each bind, so they always match
        // the stack now shown.
        holder.id = assignObj.id;
        holder.saddle_id = assignObj.saddle_id;
    }

    @Override
    public int getItemCount() {
        return saddleArray.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout linearParent;
        public TextView stack;
        public TextView batch_no, gross_wt, net_wt;
        public LinearLayout linearWt;
        public String id;
        public String saddle_id;

        public ViewHolder(View itemView) {
            super(itemView);
            stack = (TextView) itemView.findViewById(R.id.txtStack);
            linearWt = (LinearLayout) itemView.findViewById(R.id.linearWt);
            batch_no = (TextView) itemView.findViewById(R.id.txtBatchNo);
            gross_wt = (TextView) itemView.findViewById(R.id.txtGrossWt);
            net_wt = (TextView) itemView.findViewById(R.id.txtNetWt);
            linearParent = (LinearLayout) itemView.findViewById(R.id.linearParent);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                }
            });
        }
    }
}
