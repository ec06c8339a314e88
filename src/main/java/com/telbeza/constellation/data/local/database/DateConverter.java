/*
 * Converts between Date and epoch-millisecond Long so Room can store Date fields as INTEGER
 * columns, passing null through unchanged both ways.
 */
package com.telbeza.constellation.data.local.database;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateConverter {

    @TypeConverter
    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }


    @TypeConverter
    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
