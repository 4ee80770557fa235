package com.melvomex.capture.customInterface;

public interface InventoryListener {
    /**
     * The meaning of position, isValidate and id is set by whoever calls it.
     */
    void onButtonClickListner(int position, int isValidate, String id);

}
