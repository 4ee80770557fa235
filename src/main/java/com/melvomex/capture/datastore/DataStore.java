/*
 * Keeps one lazily created, process-wide map of Category objects keyed by cat_id. Both add methods
 * clear and refill this same map, and both get methods copy its values into a new list. The Edit
 * pair and the plain pair therefore share the same state.
 */
package com.melvomex.capture.datastore;

import com.melvomex.capture.classtypes.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataStore {

    private static DataStore instance = null;

    public static boolean ASC = false;


    private final HashMap<String, Category> m_FavoriteAlertMerchantEditMap = new HashMap<>();

    private DataStore() {

    }

    public static synchronized DataStore getInstance() {
        if (instance == null) {
            instance = new DataStore();

        }
        return instance;
    }


    public void addFavoriteAlertMerchantEdit(List<Category> categories) {
        // Clearing first means a null or empty list leaves the store empty, and a repeated cat_id
        // keeps the last Category given.
        m_FavoriteAlertMerchantEditMap.clear();
        if (categories != null && categories.size() > 0) {
            for (Category category : categories) {
                m_FavoriteAlertMerchantEditMap.put(category.getCat_id(), category);
            }
        }
    }

    public List<Category> getFavoriteAlertMerchantEdit() {
        List<Category> categories = new ArrayList<>();
        // The new list holds the same Category objects in HashMap order, not insertion order, and
        // changing the list leaves the map alone.
        categories.addAll(m_FavoriteAlertMerchantEditMap.values());
        return categories;
    }

    public void addFavoriteAlertMerchant(List<Category> categories) {
        m_FavoriteAlertMerchantEditMap.clear();
        if (categories != null && categories.size() > 0) {
            for (Category category : categories) {
                m_FavoriteAlertMerchantEditMap.put(category.getCat_id(), category);
            }
        }
    }

    public List<Category> getFavoriteAlertMerchant() {
        List<Category> categories = new ArrayList<>();
        categories.addAll(m_FavoriteAlertMerchantEditMap.values());
        return categories;
    }


}
