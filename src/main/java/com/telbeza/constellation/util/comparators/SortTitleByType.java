package com.telbeza.constellation.util.comparators;

import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.util.Constants;

import java.util.Comparator;

public class SortTitleByType implements Comparator<Title> {
    @Override
    public int compare(Title o1, Title o2) {
        // Titles with content type 0 come first: -1 when only the first has it, 1 when only the second does, otherwise 0.
        if (o1.getContentType() == Constants.FREE && o2.getContentType() != Constants.FREE) {
            return -1;
        } else if (o1.getContentType() != Constants.FREE && o2.getContentType() == Constants.FREE)
            return 1;
        return 0;
    }
}
