package com.telbeza.constellation.util.comparators;

import com.telbeza.constellation.repository.models.Title;

import java.util.Comparator;

public class SortTitleByDownload implements Comparator<Title> {
    @Override
    public int compare(Title o1, Title o2) {
        // Titles whose download percentage is exactly 100 sort before the others; titles in the
        // same group compare as equal.
        if (o1.getDownloadPercentage() == 100 && o2.getDownloadPercentage() != 100)
            return -1;
        else if (o1.getDownloadPercentage() != 100 && o2.getDownloadPercentage() == 100)
            return 1;
        return 0;
    }
}
