/*
 * Lists InventoryMaster records for checking, each row showing batch number, coil number, net and
 * gross weight, a validation status and optional remarks, plus OK and Not OK buttons. getView
 * reuses rows through the ViewInventory holder kept as the view's tag, then rebinds every field
 * and both button listeners for the current position. Button taps go to the InventoryListener set
 * through setCustomButtonListner, with code 1 for OK and 2 for Not OK; a tap made while no
 * listener is set is ignored.
 */
package com.melvomex.capture.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvomex.capture.R;
import com.melvomex.capture.classtypes.InventoryMaster;
import com.melvomex.capture.customInterface.InventoryListener;

import java.util.List;

public class InventoryAdapter extends ArrayAdapter<InventoryMaster> {
    private final List<InventoryMaster> data;
    private static LayoutInflater inflater = null;
    int layoutResourceId;
    /**
     * May be set or replaced at any time, because the click handlers read it when tapped rather
     * than when the row is bound.
     */
    InventoryListener inventoryListner;

    public void setCustomButtonListner(InventoryListener listener) {
        this.inventoryListner = listener;
    }

    private final Context mContext;

    public InventoryAdapter(Context context, int layoutResourceId, List<InventoryMaster> wsList) {
        super(context, layoutResourceId, wsList);
        this.layoutResourceId = layoutResourceId;
        mContext = context;
        data = wsList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class ViewInventory {
        public TextView txtServerBatchNo;
        public TextView txtServerNetWt;
        public TextView txtServerGrossWt;
        public TextView txtServerStatus, txtServerCoilNo;
        public TextView txtRemarks;
        public LinearLayout linearRemarks;
        public Button btnOk;
        public Button btnNotOk;
        public String id;

        ;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewInventory holder;

        if (convertView == null) {
            vi = inflater.inflate(layoutResourceId, null);
            holder = new ViewInventory();
            holder.txtServerBatchNo = vi.findViewById(R.id.txtServerBatchNo);
            holder.txtServerCoilNo = vi.findViewById(R.id.txtServerCoilNo);
            holder.txtServerNetWt = vi.findViewById(R.id.txtServerNetWt);
            holder.txtServerGrossWt = vi.findViewById(R.id.txtServerGrossWt);
            holder.txtServerStatus = vi.findViewById(R.id.txtServerStatus);
            holder.linearRemarks = vi.findViewById(R.id.linearRemark);
            holder.txtRemarks = vi.findViewById(R.id.txtRemarks);
            holder.btnOk = vi.findViewById(R.id.btnOk);
            holder.btnNotOk = vi.findViewById(R.id.btnNotOk);
            vi.setTag(holder);
        } else {
            holder = (ViewInventory) vi.getTag();
        }
        InventoryMaster assignObj = data.get(position);

        holder.txtServerBatchNo.setText(assignObj.batch_no);
        // A null, empty or literal "null" coil number all show "N/A".
        holder.txtServerCoilNo.setText(assignObj.coil_no == null || assignObj.coil_no.isEmpty() || assignObj.coil_no.equals("null") ? "N/A" : assignObj.coil_no);
        holder.txtServerNetWt.setText(assignObj.net_wt);
        holder.txtServerGrossWt.setText(assignObj.gross_wt);

        // The remarks block is hidden for the same three empty forms and shown otherwise. Both
        // branches set visibility, so a reused row never keeps the previous row's remarks state.
        if (assignObj.validate_comment == null || assignObj.validate_comment.equalsIgnoreCase("") || assignObj.validate_comment.equals("null")) {
            holder.linearRemarks.setVisibility(View.GONE);
        } else {
            holder.linearRemarks.setVisibility(View.VISIBLE);
            holder.txtRemarks.setText(assignObj.validate_comment);
        }
        holder.btnOk.setTag(position);
        // validate must be non-null, because a switch on a null String throws
        // NullPointerException. Empty or "0" shows Pending, "1" shows Verified Ok and "2" shows
        // Not OK; any other value leaves whatever status text the reused row already had.
        switch (assignObj.validate) {
            case "":
            case "0":
                holder.txtServerStatus.setText("Pending");
                break;
            case "1":
                holder.txtServerStatus.setText("Verified Ok");
                break;
            case "2":
                holder.txtServerStatus.setText("Not OK");
                break;
            default:
        }
        holder.id = assignObj.id;
        // The listeners are replaced on every bind, so the position and id they report belong to
        // the row now shown, not to the row the recycled view was first built for.
        holder.btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (inventoryListner != null) {
                    inventoryListner.onButtonClickListner(position, 1, assignObj.id);
                }
            }
        });

        holder.btnNotOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (inventoryListner != null) {
                    // Code 2 stands for Not OK, matching the "2" validate value displayed above.
                    inventoryListner.onButtonClickListner(position, 2, assignObj.id);
                }
            }
        });

        return vi;
    }
}
