package com.telbeza.constellation.util.comparators;

import com.telbeza.constellation.repository.models.Title;

import java.util.Comparator;

public class SortTitleByDownload implements Comparator<Title> {
    @Override
    public int compare(Title o1, Title o2) {
        // The result depends only on the first title: -1 when its download percentage is exactly
        // 100, otherwise 1.
        if (o1.getDownloadPercentage() == 100)
            return -1;
        else if (o1.getDownloadPercentage() != 100)
            return 1;
        return 0;
    }
}
