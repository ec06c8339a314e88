package com.telbeza.constellation.util.comparators;

import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.util.Constants;

import java.util.Comparator;

/**
 * Titles with content type 0 come first, ordered by title name; all other titles compare as equal
 * to each other.
 */
public class SortFreeTitles implements Comparator<Title> {
    @Override
    public int compare(Title o1, Title o2) {
        if (o1.getContentType() == Constants.FREE && o2.getContentType() == Constants.FREE) {
            return o1.getTitleName().compareTo(o2.getTitleName());
        }
        if (o1.getContentType() == Constants.FREE || o2.getContentType() == Constants.FREE) {
            return o1.getContentType() == Constants.FREE ? -1 : 1;
        }
        return 0;
    }
}
