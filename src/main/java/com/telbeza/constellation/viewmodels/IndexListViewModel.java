/*
 * Keeps a map of index lists keyed by string in a ViewModel; the getter returns the live map and
 * the setter stores the caller's map itself.
 */
package com.telbeza.constellation.viewmodels;

import androidx.lifecycle.ViewModel;

import com.telbeza.constellation.repository.models.IndexList;

import java.util.HashMap;
import java.util.Map;

public class IndexListViewModel extends ViewModel {
    Map<String, IndexList> indexLists = new HashMap<>();

    public Map<String, IndexList> getIndexLists() {
        return indexLists;
    }

    public void setIndexLists(Map<String, IndexList> indexLists) {
        this.indexLists = indexLists;
    }
}
