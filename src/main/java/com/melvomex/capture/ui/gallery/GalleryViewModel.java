/*
 * Supplies a fixed placeholder text to a gallery screen as LiveData.
 */
package com.melvomex.capture.ui.gallery;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class GalleryViewModel extends ViewModel {

    private final MutableLiveData<String> mText;

    public GalleryViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is gallery fragment");
    }

    /**
     * The value is returned as LiveData so observers can read it but not set it.
     */
    public LiveData<String> getText() {
        return mText;
    }
}
