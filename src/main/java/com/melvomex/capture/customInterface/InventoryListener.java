package com.melvomex.capture.customInterface;

public interface InventoryListener {
    /**
     * The meaning of position, flag and action is set by whoever calls it.
     */
    void onButtonClickListner(int position, int flag, String action);

}
