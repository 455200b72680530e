// Stand-in for the LeanCloud AVOS SDK: the error its callbacks report; not the real SDK.
package com.avos.avoscloud;

/**
 * An error with a numeric code. The in-process store reports only local I/O failures.
 */
public class AVException extends Exception {

    /** A failure not caused by the request itself, e.g. a file that cannot be written. */
    public static final int OTHER_CAUSE = -1;

    private final int mCode;

    public AVException(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
