package com.telbeza.constellation.util.comparators;

import com.telbeza.constellation.repository.models.Title;

import java.util.Comparator;

/**
 * Only pairs where both titles have content type 0 are ordered, by title name; every other pair
 * compares as equal.
 */
public class SortFreeTitles implements Comparator<Title> {
    @Override
    public int compare(Title o1, Title o2) {
        if (o1.getContentType() == 0 && o2.getContentType() == 0) {
            return o1.getTitleName().compareTo(o2.getTitleName());
        }
        return 0;
    }
}
