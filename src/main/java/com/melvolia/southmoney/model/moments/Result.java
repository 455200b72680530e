/*
 * Status reply from a server request: error_flag tells whether it succeeded, and msg and pageCount
 * carry what it returned. All three fields are read-only.
 */
package com.melvolia.southmoney.model.moments;

/**
 * [请求结果bean] error_flag is "0" on success; msg is the server's message (after an upload, the
 * stored picture's address); pageCount is the number of pages of a paged list, as text.
 */
public class Result {

    private String error_flag;
    private String msg;
    private String pageCount;

    public String getError_flag() {
        return error_flag;
    }

    public String getMsg() {
        return msg;
    }

    public String getPageCount() {
        return pageCount;
    }
}
