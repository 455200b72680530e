/*
 * A factory for Retrofit service proxies. Each public method builds a new RestAdapter for one
 * fixed base URL and has it implement the matching interface, so every call creates a fresh
 * adapter and proxy. Callers that want reuse should keep the service they get back. The relative
 * paths in each interface are appended to these endpoints.
 */
package com.melvolia.southmoney.network;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class RetrofitClient {

    /**
     * The news and group bases can be overridden with system properties. SOUTH_MONEY_API uses the
     * same property and default as HttpUtil.REQUEST_URL, so both clients reach one server.
     */
    private static final String BASE_API  = System.getProperty("southmoney.news.api", "http://203.0.113.10/v2/home");
    private static final String SINA_BASE_API  = "https://api.weibo.com";
    private static final String COMMENT_BASE_API  = "https://leancloud.cn:443/1/classes";
    private static final String SOUTH_MONEY_API  = System.getProperty("southmoney.group.api", "http://api.example/Aspx");
    private static final String SOUTH_MOMENTS_API = "http://api.example/mobile/api";


    RequestInterceptor requestInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            request.addHeader("User-Agent","");
        }
    };

    /**
     * Each adapter is built with only an endpoint, so Retrofit's default HTTP client and Gson
     * converter apply to its calls.
     */
    private RestAdapter buildRestAdapter() {
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(BASE_API);
        return builder.build();
    }

    private RestAdapter buildRestAdapterSina() {
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(SINA_BASE_API);
        return builder.build();
    }

    private RestAdapter buildRestAdapterComment() {
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(COMMENT_BASE_API);
        return builder.build();
    }

    private RestAdapter buildRestAdapterSouthMoney() {
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(SOUTH_MONEY_API);
        return builder.build();
    }

    //Retrofit将请求的URL地址定义成Java的接口，这样也就统一了请求的接口，方便用户请求各种后台服务器，这样用户只需要将每个请求接口描述成Java接口的形式
    //，然后通过RestAdapter我们就可以使用Java的interface了。
    public NewsService newsService() {
        // Retrofit creates a dynamic proxy whose method calls turn the interface annotations into
        // requests against this adapter's endpoint.
        return buildRestAdapter().create(NewsService.class);
    }

    public SinaService sinaService() {
        return buildRestAdapterSina().create(SinaService.class);
    }
    public CommentService commentService() {
        return buildRestAdapterComment().create(CommentService.class);
    }

    public SouthMomentsService southMoneyService() {
        return buildRestAdapterSouthMoney().create(SouthMomentsService.class);
    }

}
