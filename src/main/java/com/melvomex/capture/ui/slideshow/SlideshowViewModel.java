/*
 * Holds one fixed display string for a screen, set at construction so observers see it as soon as
 * they subscribe.
 */
package com.melvomex.capture.ui.slideshow;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SlideshowViewModel extends ViewModel {

    private final MutableLiveData<String> mText = new MutableLiveData<>();

    public SlideshowViewModel() {
        mText.setValue("This is slideshow fragment");
    }

    /**
     * Returned as read-only LiveData, so callers can observe the text but cannot change it.
     */
    public LiveData<String> getText() {
        return mText;
    }
}
