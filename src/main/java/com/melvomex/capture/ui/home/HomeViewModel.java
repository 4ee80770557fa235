package com.melvomex.capture.ui.home;

import androidx.lifecycle.ViewModel;

/**
 * HomeFragment's ViewModel; the menu it shows is built from the stored role, so it holds nothing.
 */
public class HomeViewModel extends ViewModel {
}
