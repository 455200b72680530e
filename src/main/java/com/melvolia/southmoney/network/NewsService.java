/*
 * News feed endpoints, bound by RetrofitClient.newsService() to BASE_API, with results delivered
 * through the callbacks.
 */
package com.melvolia.southmoney.network;

import com.melvolia.southmoney.model.NewsContent;
import com.melvolia.southmoney.model.NewsList;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface NewsService {

    /**
     * Both ints fill the path, so channel 3 and page 2 request /3/2 under the base URL.
     */
    @GET("/{channel}/{page}")
    void getNewsList(@Path("channel")int channel, @Path("page")int page, Callback<NewsList> callback);

    @GET("/{articleId}")
    void getArticleContent(@Path("articleId") int articleId, Callback<NewsContent> callback);

}
