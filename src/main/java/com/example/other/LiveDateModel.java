package com.example.other;

import java.util.Locale;

public class LiveDateModel {
    public int day;
    public boolean isToday;
    public boolean hasRecord;
    public String format;   // yyyy-MM-dd

    /**
     * month is 1 to 12. format is zero padded, e.g. 2026-03-07, to match the days of the record
     * reply.
     */
    public LiveDateModel(int year, int month, int day) {
        this.day = day;
        this.format = String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }
}
