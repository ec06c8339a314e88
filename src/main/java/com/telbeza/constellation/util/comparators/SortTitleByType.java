package com.telbeza.constellation.util.comparators;

import com.telbeza.constellation.repository.models.Title;

import java.util.Comparator;

public class SortTitleByType implements Comparator<Title> {
    @Override
    public int compare(Title o1, Title o2) {
        // The result depends only on the first title: -1 when its content type is 0, otherwise 1.
        if (o1.getContentType() == 0) {
            return -1;
        } else if (o1.getContentType() != 0)
            return 1;
        return 0;
    }
}
