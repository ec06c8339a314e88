package com.telbeza.constellation.util.comparators;

import com.telbeza.constellation.repository.models.Title;

import java.util.Comparator;

public class SortTitleByType implements Comparator<Title> {
    @Override
    public int compare(Title o1, Title o2) {
        // Titles with content type 0 come first: -1 when only the first has it, 1 when only the second does, otherwise 0.
        if (o1.getContentType() == 0 && o2.getContentType() != 0) {
            return -1;
        } else if (o1.getContentType() != 0 && o2.getContentType() == 0)
            return 1;
        return 0;
    }
}
