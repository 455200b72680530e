package com.melvolia.southmoney.utils.quickreturn;

/**
 * Enum representing the type of quick return that should be executed.
 */
public enum QuickReturnType {
    /**
     * Reordering these constants changes their ordinal values and compareTo order.
     */
    HEADER, FOOTER, BOTH, GOOGLE_PLUS, TWITTER
}
