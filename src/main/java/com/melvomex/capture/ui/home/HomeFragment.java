/*
 * Builds the home screen's menu grid from the stored user role. Role "4" gets seven tiles in three
 * columns, role "1" gets four tiles in two columns, and any other role gets an empty grid in three
 * columns. Titles and icons are built in step, one icon per title, and both lists go to
 * HomeAdapter together.
 */
package com.melvomex.capture.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvomex.capture.R;
import com.melvomex.capture.adapter.HomeAdapter;
import com.melvomex.capture.utils.Constant;
import com.melvomex.capture.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

    private HomeViewModel homeViewModel;



    HomeAdapter adapter;
    List<String> titles;
    List<Integer> images;
    RecyclerView dataList;


    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        homeViewModel =
                new ViewModelProvider(this).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        dataList = (RecyclerView) root.findViewById(R.id.dataList);
        titles = new ArrayList<>();
        images = new ArrayList<>();
        Integer arrowIcon=R.drawable.ic_right_arrow;
        Integer storeIcon=R.drawable.ic_inventory2;
        Integer searchIcon=R.drawable.ic_search2;
        Integer scanIcon=R.drawable.ic_scan;
        Integer coilIcon=R.drawable.ic_coil;
        Integer locationIcon=R.drawable.ic_warehouse;
        // Role values are compared as text, ignoring case.
        if ( (Utility.getDefaults(Constant.USER_ROLE, getActivity())).equalsIgnoreCase("4")) {
            titles.add("Manage Location");
            titles.add("Scan Coil");
            titles.add("Search Coil");
            titles.add("Manage Saddle");
            titles.add("Shift Coil");
            titles.add("Inventory");
            titles.add("Saddle / PDI");


            // Icons follow the title order above, so adding or moving a title means doing the same
            // here. "Manage Saddle" and "Saddle / PDI" both use the coil icon.
            images.add(locationIcon);
            images.add(scanIcon);
            images.add(searchIcon);
            images.add(coilIcon);
            images.add(arrowIcon);
            images.add(storeIcon);
           images.add(coilIcon);
        } else if ( (Utility.getDefaults(Constant.USER_ROLE, getActivity())).equalsIgnoreCase("1")) {
            titles.add("Scan Coil");
            titles.add("Search Coil");
            titles.add("Manage Saddle");
            titles.add("Shift Coil");
            images.add(scanIcon);
            images.add(searchIcon);
            images.add(coilIcon);
            images.add(arrowIcon);
        }
        // For any role other than "4" or "1", both lists are still empty here, so the adapter gets
        // no tiles.
        adapter = new HomeAdapter(getActivity(),titles,images);
        int spanCount=3;
        // For example, role "1" has four tiles in two columns, which gives two full rows. Role "4"
        // keeps three columns, so its seven tiles fill rows of three, three and one.
        if ( (Utility.getDefaults(Constant.USER_ROLE, getActivity())).equalsIgnoreCase("1")) {

            spanCount=2;

        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spanCount,GridLayoutManager.VERTICAL, false);
        dataList.setLayoutManager(gridLayoutManager);
        dataList.setAdapter(adapter);

        return root;
    }
}
