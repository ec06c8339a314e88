/*
 * Holds the bundle list in a ViewModel and finds a bundle by product ID with a linear scan.
 */
package com.telbeza.constellation.viewmodels;

import androidx.lifecycle.ViewModel;

import com.telbeza.constellation.repository.models.Bundles;

import java.util.ArrayList;

public class BundleListViewModel extends ViewModel {
    private ArrayList<Bundles> bundleList = new ArrayList<>();

    /**
     * Returns the first bundle whose product ID equals the argument, or null when none does.
     */
    public Bundles getBundle(String productId){
        for(Bundles bundle : bundleList){
            if(bundle.getProductID().equals(productId))
                return bundle;
        }
        return null;
    }

    public ArrayList<Bundles> getBundleList() {
        return bundleList;
    }

    public void setBundleList(ArrayList<Bundles> bundleList) {
        this.bundleList = bundleList;
    }
}
