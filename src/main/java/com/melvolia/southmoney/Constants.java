/*
 * Static tables that tie the drawer to the news channels: the drawer lists DRAWER_TITLES,
 * ViewPagerTabFragment reads row i of CHANNEL_IDS and CHANNEL_TITLES for entry i, and
 * getUrlPatterById builds a channel's share-address prefix.
 */
package com.melvolia.southmoney;

/**
 * The news channels: each drawer entry opens the tabs of its channels, index for index.
 */
public class Constants {

    /**
     * Start of every article's share address.
     */
    private static final String SHARE_URL = "http://news.example/";

    /**
     * Must have as many entries as CHANNEL_IDS has rows, since each drawer row opens the row of
     * the same index.
     */
    public static final String[] DRAWER_TITLES = {"要闻", "股票", "理财"};

    /**
     * CHANNEL_IDS[i] and CHANNEL_TITLES[i] are the tabs of drawer entry i; the ids are the news
     * server's channels.
     */
    public static final int[][] CHANNEL_IDS = {{1, 2, 3}, {4, 5, 6}, {7, 8}};
    /**
     * Each row must be exactly as long as the matching CHANNEL_IDS row: the pager takes its page
     * count from the ids and each tab title from here.
     */
    public static final String[][] CHANNEL_TITLES = {{"头条", "宏观", "产经"},
            {"大盘", "个股", "新股"}, {"基金", "银行"}};

    /**
     * The part of an article's share address before its year and month, e.g. channel 4 gives
     * "http://news.example/4/".
     */
    public static String getUrlPatterById(int channelId) {
        return SHARE_URL + channelId + "/";
    }
}
