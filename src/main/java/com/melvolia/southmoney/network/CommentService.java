/*
 * Declares one asynchronous GET for the comment list. RetrofitClient.commentService() binds it to
 * COMMENT_BASE_API, and the callback receives the parsed CommentList.
 */
package com.melvolia.southmoney.network;

import com.melvolia.southmoney.model.CommentList;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Query;

public interface CommentService {
    /**
     * Both headers go out on every call; limit and order are appended as query parameters.
     */
    @GET("/CommentListItem")
    @Headers({"X-AVOSCloud-Application-Id: YOUR_APP_ID",
            "AVOSCloud-Application-Key: YOUR_APP_KEY"})
    public void getCommentList(@Query("limit")int limit, @Query("order")String order, Callback<CommentList> callback);
}
