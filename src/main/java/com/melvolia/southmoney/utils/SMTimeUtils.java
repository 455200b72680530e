/*
 * Turns a timestamp into zero-padded date and time strings in the default time zone, built once by
 * init and joined by the convert methods.
 */
package com.melvolia.southmoney.utils;

import java.util.Date;

public class SMTimeUtils {

    private static final int EIGHTHOURS = 28800;

    private Date mDate;

    private String day;
    private String year;
    private String month;
    private String hour;
    private String minute;

    public SMTimeUtils(int inTime) {
        // The int form takes seconds; multiplying by 1000L widens to long so the product cannot
        // overflow int.
        mDate = new Date(inTime * 1000L);
        init();
    }

    public SMTimeUtils(long inTime) {
        mDate = new Date(inTime);
        init();
    }

    private void init() {
        // Date counts years from 1900 and months from 0, hence the corrections; the year is never
        // padded.
        year = Integer.toString(mDate.getYear() + 1900);
        month = Integer.toString(mDate.getMonth() + 1);
        day = Integer.toString(mDate.getDate());
        hour = Integer.toString(mDate.getHours());
        minute = Integer.toString(mDate.getMinutes());

        // Parts below 10 get a leading zero, so hour 7 and minute 5 read "07:05".
        if (mDate.getHours() < 10) {
            hour = "0" + hour;
        }
        if (mDate.getMinutes() < 10) {
            minute = "0" + minute;
        }
        if (mDate.getDate() < 10) {
            day = "0" + day;
        }
        if (mDate.getMonth() + 1 < 10) {
            month = "0" + month;
        }
    }

    public String convertInBody() {
        return month + "-" + day
                + " " + hour + ":" + minute;
    }

    public String convertInContent() {
        return year + "-" + month + "-" + day
                + " " + hour + ":" + minute;
    }

    public String convertInShare() {
        return year + month;
    }

}
