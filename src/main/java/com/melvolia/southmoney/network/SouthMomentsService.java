package com.melvolia.southmoney.network;

import com.melvolia.southmoney.model.SouthMomentsListItem;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface SouthMomentsService {

    /**
     * 获取生活圈
     *
     * @param action
     * @param GID
     * @param callback
     */
    @GET("/southmoney.ashx")
    public void getSouthMoments(@Query("action") String action,
                                @Query("GID") String GID,
                                Callback<SouthMomentsListItem> callback);


    /**
     * 发贴子
     *
     * @param action
     * @param UID
     * @param GID
     * @param cont
     * @param callback
     */
    @GET("/southmoney.ashx")
    public void getMomentsTalk(@Query("action") String action,
                               @Query("UID") String UID,
                               @Query("GID") String GID,
                               @Query("Cont") String cont,
                               Callback<SouthMomentsListItem> callback);


    /**
     * 点赞
     *
     * @param action
     * @param UID
     * @param TalkID
     * @param callback
     */
    @GET("/southmoney.ashx")
    public void getMomentsPraise(@Query("action") String action,
                                 @Query("UID") String UID,
                                 @Query("TalkID") String TalkID,
                                 Callback<SouthMomentsListItem> callback);

    /**
     * 回复
     *
     * @param action
     * @param UID
     * @param TalkID
     * @param cont
     * @param callback
     */
    @GET("/southmoney.ashx")
    public void getMomentsReplay(@Query("action") String action,
                                 @Query("UID") String UID,
                                 @Query("TalkID") String TalkID,
                                 @Query("Cont") String cont,
                                 Callback<SouthMomentsListItem> callback);

    /**
     * 关注的圈列表
     *
     * @param action
     * @param UID
     * @param callback
     */
    @GET("/southmoney.ashx")
    public void getFocusGroupList(@Query("action") String action,
                                  @Query("UID") String UID,
                                  Callback<SouthMomentsListItem> callback);

    /**
     * 用户创建圈
     *
     * @param action
     * @param UID
     * @param callback
     */
    @GET("/southmoney.ashx")
    public void getUserCreateGroup(@Query("action") String action,
                                   @Query("UID") String UID,
                                   Callback<SouthMomentsListItem> callback);


    /**
     * 查询圈 关键字搜索
     *
     * @param action
     * @param name
     * @param callback
     */
    @GET("/southmoney.ashx")
    public void getSearchGroup(@Query("action") String action,
                               @Query("Name") String name,
                               Callback<SouthMomentsListItem> callback);

    /**
     * 会员登陆
     *
     * @param action
     * @param account
     * @param password
     * @param callback
     */
    @GET("/login_out.ashx")
    public void getLogin(@Query("action") String action,
                         @Query("Account") String account,
                         @Query("Password") String password,
                         Callback<SouthMomentsListItem> callback);


    /**
     * 会员登陆
     *
     * @param type
     * @param account
     * @param password
     * @param callback
     */
    @FormUrlEncoded
    @POST("/Mobilephone/MobileLogin.aspx")
    public void userLogin(@Field("Type") String type,
                          @Field("Account") String account,
                          @Field("Password") String password,
                          Callback<SouthMomentsListItem> callback);


    /**
     * 会员注册
     *
     * @param type
     * @param email
     * @param password
     * @param flag
     * @param callback
     */
    @FormUrlEncoded
    @POST("/Mobilephone/MobileLogin.aspx")
    public void userRegister(@Field("Type") String type,
                             @Field("Email") String email,
                             @Field("Password") String password,
                             @Field("Flag") int flag,
                             Callback<SouthMomentsListItem> callback);

    /**
     * 修改会员资料
     *
     * @param type
     * @param userid
     * @param updatetype
     * @param updatekey
     * @param callback
     */
    @FormUrlEncoded
    @POST("/Mobilephone/MobileLogin.aspx")
    public void changeUserInfo(@Field("Type") String type,
                               @Field("UserID") String userid,
                               @Field("UpdateType") String updatetype,
                               @Field("UpdateKey") String updatekey,
                               Callback<SouthMomentsListItem> callback);

    /**
     * 会员资料
     *
     * @param type
     * @param page
     * @param pageSize
     * @param userID
     * @param callback
     */
    @FormUrlEncoded
    @POST("/Mobilephone/MobileGroupInfo.aspx")
    public void getUserInfo(@Field("type") String type,
                            @Field("Page") String page,
                            @Field("PageSize") String pageSize,
                            @Field("UserID") String userID,
                            Callback<SouthMomentsListItem> callback);

    /**
     * 显示生活圈信息
     *
     * @param type
     * @param groupid
     * @param page
     * @param pagesize
     * @param callback
     */
    @FormUrlEncoded
    @POST("/Mobilephone/MobileGroupInfo.aspx")
    public void getMomentsInfo(@Field("Type") String type,
                               @Field("GroupID") String groupid,
                               @Field("Page") String page,
                               @Field("PageSize") String pagesize,
                               Callback<SouthMomentsListItem> callback);

    /**
     * 添加生活情报
     *
     * @param type
     * @param oacontent
     * @param createid
     * @param groupid
     * @param picture
     * @param callback
     */
    @FormUrlEncoded
    @POST("/Mobilephone/MobileGroupInfo.aspx")
    public void addTalk(@Field("Type") String type,
                        @Field("OAContent") String oacontent,
                        @Field("CreateID") String createid,
                        @Field("GroupID") String groupid,
                        @Field("Picture") String picture,
                        Callback<SouthMomentsListItem> callback);

    /**
     * 点赞
     *
     * @param type
     * @param comid
     * @param taskid
     * @param userid
     * @param callback
     */
    @FormUrlEncoded
    @POST("/Mobilephone/MobileGroupInfo.aspx")
    public void addPraise(@Field("Type") String type,
                          @Field("ComID") String comid,
                          @Field("TaskID") String taskid,
                          @Field("UserID") String userid,
                          Callback<SouthMomentsListItem> callback);

    /**
     * 回复
     *
     * @param type
     * @param replyid
     * @param content
     * @param taskid
     * @param userid
     * @param callback
     */
    @FormUrlEncoded
    @POST("/Mobilephone/MobileGroupInfo.aspx")
    public void replyTask(@Field("Type") String type,
                          @Field("ReplyID") String replyid,
                          @Field("Content") String content,
                          @Field("TaskID") String taskid,
                          @Field("UserID") String userid,
                          Callback<SouthMomentsListItem> callback);

    /**
     * 取消关注生活圈
     *
     * @param type
     * @param userid
     * @param groupid
     * @param callback
     */
    @FormUrlEncoded
    @POST("/Mobilephone/MobileGroupManage.aspx")
    public void cancelFocusGroup(@Field("Type") String type,
                                 @Field("UserID") String userid,
                                 @Field("GroupID") String groupid,
                                 Callback<SouthMomentsListItem> callback);

    /**
     * 解散生活圈
     *
     * @param type
     * @param userid
     * @param groupid
     * @param callback
     */
    @FormUrlEncoded
    @POST("/Mobilephone/MobileGroupManage.aspx")
    public void dissolutionGroup(@Field("Type") String type,
                                 @Field("UserID") String userid,
                                 @Field("GroupID") String groupid,
                                 Callback<SouthMomentsListItem> callback);

    /**
     * 关注生活圈
     *
     * @param type
     * @param userid
     * @param groupid
     * @param callback
     */
    @FormUrlEncoded
    @POST("/Mobilephone/MobileGroupManage.aspx")
    public void focusGroup(@Field("Type") String type,
                           @Field("UserID") String userid,
                           @Field("GroupID") String groupid,
                           Callback<SouthMomentsListItem> callback);

    /**
     * 我(用户)创建的生活圈
     *
     * @param type
     * @param userid
     * @param callback
     */
    @FormUrlEncoded
    @POST("/Mobilephone/MobileGroupManage.aspx")
    public void getCreateGroup(@Field("Type") String type,
                               @Field("UserID") String userid,
                               Callback<SouthMomentsListItem> callback);

    /**
     * 我(用户)关注的生活圈
     *
     * @param type
     * @param userid
     * @param callback
     */
    @FormUrlEncoded
    @POST("/Mobilephone/MobileGroupManage.aspx")
    public void getFocusGroup(@Field("Type") String type,
                              @Field("UserID") String userid,
                              Callback<SouthMomentsListItem> callback);

    /**
     * 生活圈信息
     *
     * @param type
     * @param userid
     * @param groupid
     * @param callback
     */
    @FormUrlEncoded
    @POST("/Mobilephone/MobileGroupManage.aspx")
    public void getGroupInfo(@Field("Type") String type,
                             @Field("UserID") String userid,
                             @Field("GroupID") String groupid,
                             Callback<SouthMomentsListItem> callback);

    /**
     * 上传图片
     * @param type
     * @param typeName
     * @param file
     * @param callback
     */
    @Multipart
    @POST("/Mobilephone/MobileGroupInfo.aspx")
    public void uploadFile(@Part("Type") String type,
                           @Part("TypeName") String typeName,
                           @Part("file") TypedFile file,
                           Callback<SouthMomentsListItem> callback);


    /**
     * 创建生活圈
     *
     * @param type
     * @param groupname
     * @param note
     * @param userid
     * @param groupid
     * @param img
     * @param callback
     */
    @FormUrlEncoded
    @POST("/Mobilephone/MobileGroupManage.aspx")
    public void createTransGroup(@Field("Type") String type,
                                 @Field("GroupName") String groupname,
                                 @Field("Note") String note,
                                 @Field("UserID") String userid,
                                 @Field("GroupID") String groupid,
                                 @Field("Img") String img,
                                 Callback<SouthMomentsListItem> callback);

    /**
     * 修改圈信息
     * @param type
     * @param updatetype
     * @param groupid
     * @param groupImg
     * @param groupName
     * @param groupInfo
     * @param userID
     * @param callback
     */
    @FormUrlEncoded
    @POST("/Mobilephone/MobileGroupManage.aspx")
    public void changeGroupInfo(@Field("Type") String type,
                                @Field("UpdateType") String updatetype,
                                @Field("GroupID") String groupid,
                                @Field("GroupImg") String groupImg,
                                @Field("GroupName") String groupName,
                                @Field("GroupInfo") String groupInfo,
                                @Field("UserID") String userID,
                                Callback<SouthMomentsListItem> callback);

    /**
     * 关键字搜索
     * @param type
     * @param userid
     * @param keyword
     * @param callback
     */
    @FormUrlEncoded
    @POST("/Mobilephone/MobileGroupManage.aspx")
    public void searchGroup(@Field("Type") String type,
                            @Field("UserID") String userid,
                            @Field("KeyWord") String keyword,
                            Callback<SouthMomentsListItem> callback);

}
