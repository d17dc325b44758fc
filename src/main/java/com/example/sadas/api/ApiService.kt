/*
 * Declares the Retrofit interface for every backend call the app makes, as suspend functions that
 * must run inside a coroutine. Each method pairs one HTTP verb and relative path with its
 * arguments: @Query values are appended to the URL, and @Body values are sent as an OkHttp
 * RequestBody the caller has already built. Every response is decoded into ApiResult, and paged
 * endpoints wrap their items in PagingApiData. Several paths fix pageSize, pageNo, id or tagId in
 * the path string, so callers pass only the page number. Paths with a leading slash resolve from
 * the host root and the rest resolve against the base URL's path, which gives the same URL when
 * the base URL has no path of its own, as with the hosts in Constants.kt.
 */
package com.example.sadas.api

import com.example.sadas.a_audio_book.apidata.AudioBookSeriesApiData
import com.example.sadas.a_novel.apidata.BookShelfApiData
import com.example.sadas.a_novel.apidata.BookStoreApiData
import com.example.sadas.a_novel.apidata.BookStoreMoreFunApiData
import com.example.sadas.a_novel.apidata.ChapterInfoApiData
import com.example.sadas.a_novel.apidata.NovelDetailApiData
import com.example.sadas.a_novel.apidata.NovelTextByIdApiData
import com.example.sadas.api.domain.AppNewVersionInfoApiData
import com.example.sadas.api.domain.BestHotMediaApiData
import com.example.sadas.api.domain.DailyShareItemApiData
import com.example.sadas.api.domain.LoginResultApiData
import com.example.sadas.api.domain.MediaCommentInfoApiData
import com.example.sadas.api.domain.MediaDetailInfoApiData
import com.example.sadas.api.domain.MediaInfoApiData
import com.example.sadas.api.domain.MediaPlayInfoApiData
import com.example.sadas.api.domain.MediaSubEpisodeIndexApiData
import com.example.sadas.api.domain.MediaSubEpisodeInfoApiData
import com.example.sadas.api.domain.MediaTypeInfoApiData
import com.example.sadas.api.domain.MessageApiData
import com.example.sadas.api.domain.PayRecordApiData
import com.example.sadas.api.domain.SadaConfigApiData
import com.example.sadas.api.domain.ShortVideoBuyInfoApiData
import com.example.sadas.api.domain.SubEpisodeMediaBuyInfoApiData
import com.example.sadas.api.domain.TemplateApiData
import com.example.sadas.api.domain.TopRankApiData
import com.example.sadas.api.domain.UserInfoApiData
import com.example.sadas.api.domain.VideoInfoApiData
import com.example.sadas.api.domain.VideoMediaInfoApiData
import com.example.sadas.api.domain.VipPackageApiData
import com.example.sadas.api.domain.WechatPayInfoApiData
import com.example.sadas.home.apidata.HomeDataPopupApiData
import com.example.sadas.vip.apidata.HomeDataVipContentApiData
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * Retrofit 接口定义，所有接口均为挂起函数
 */
interface ApiService {
    /**
     * 获取验证码
     */
    @POST("sada-app/sys/sms")
    suspend fun getVerifyCode(@Body requestBody: RequestBody): ApiResult<Any>

    /**
     * 通过手机登录
     */
    @POST("sada-app/sys/phoneLogin")
    suspend fun verifyCodeLogin(@Body requestBody: RequestBody): ApiResult<LoginResultApiData>

    /**
     * 通过微信登录
     */
    @POST("sada-app/sys/wxLogin")
    suspend fun wechatLogin(@Query("wxCode") accessToken: String)
            : ApiResult<LoginResultApiData>

    /**
     * 绑定手机号
     * @param bindPhone 用于绑定的手机号
     */
    @PUT("sada-app/app/user/wxBindPhone")
    suspend fun bindPhone(@Query("newPhone") bindPhone: String, @Query("code") verifyCode: String): ApiResult<Any>

    /**
     * 绑定微信
     */
    @PUT("sada-app/app/user/phoneBindWx")
    suspend fun bindWeChat(@Query("wxCode") wxAccessToken: String)
            : ApiResult<Any>

    /**
     * 修改手机
     * @param newPhoneNumber 用于绑定的手机号
     */
    @PUT("sada-app/app/user/changePhone")
    suspend fun modifyPhoneNumber(
        @Query("newPhone") newPhoneNumber: String, @Query("newPhoneCode") newPhoneVerifyCode: String,
        @Query("oldPhoneCode") oldPhoneVerifyCode: String
    ): ApiResult<Any>

    /**
     * 修改开关设置
     */
    @POST("sada-app/app/user/changeIsOn")
    suspend fun changeIsOn(@Body body: RequestBody): ApiResult<Any>

    /**
     * 修改用户信息
     * @param headPicUrl 上传后的图片链接
     */
    @GET("sada-app/app/user/editUserInfo")
    suspend fun modifyUserInfo(@Query("avatar") headPicUrl: String?, @Query("nickName") nickname: String?)
            : ApiResult<Any>

    /**
     * 获取主页推荐数据
     */
    @GET("sada-app/app/homeData/pageConfigList?id=1")
    suspend fun getRecommendDataList(): ApiResult<List<TemplateApiData>>

    /**
     * 获取主页发现数据
     */
    @GET("sada-app/app/homeData/pageConfigList?id=2")
    suspend fun getMediaFoundList(): ApiResult<List<TemplateApiData>>

    /**
     * 获取主页榜单数据
     */
    @GET("sada-app/app/homeData/pageConfigList?id=3")
    suspend fun getMediaTopRankList(): ApiResult<List<TemplateApiData>>

    /**
     * 获取主页瀑布流推荐数据
     */
    @GET("sada-app/app/homeData/albumWaterfall?pageSize=10")
    suspend fun getStaggeredRecommendDataList(@Query("pageNo") currentPage: Int)
            : ApiResult<PagingApiData<MediaInfoApiData>>

    /**
     * 获取所有专辑分类列表
     */
    @GET("sada-app/app/homeData/tagList")
    suspend fun getMediaTypeList(): ApiResult<List<MediaTypeInfoApiData>>

    /**
     * 获取短剧推荐列表
     */
    @GET("/sada-app/app/drama/getDramaRecommendPage?pageSize=10")
    suspend fun getRecommendShortVideoList(
        @Query("pageNo") currentPage: Int, @Query("randFactor") randomFactor: Int
    ): ApiResult<PagingApiData<VideoInfoApiData>>

    /**
     * 获取指定短剧中的子集视频列表
     * @param videoId 短剧 id
     */
    @GET("/sada-app/app/drama/getDramaSubsetPage?pageSize=-1&pageNo=1")
    suspend fun getSpecificShortVideoList(@Query("dramaId") videoId: String)
            : ApiResult<PagingApiData<VideoInfoApiData>>

    /**
     * 获取全部短剧列表
     */
    @GET("/sada-app/app/drama/getDramaPage?pageSize=10")
    suspend fun getShortVideoMediaList(@Query("pageNo") currentPage: Int)
            : ApiResult<PagingApiData<VideoMediaInfoApiData>>

    /**
     * 获取指定短剧的收费信息
     * @param videoId 短剧 id
     */
    @GET("sada-app/app/dramaPlay/getDramaPrice")
    suspend fun getShortVideoBuyInfo(@Query("dramaId") videoId: String)
            : ApiResult<ShortVideoBuyInfoApiData>

    /**
     * 获取全部短视频剧 id 列表
     * @param type 短视频类型
     */
    @GET("sada-app/app/drama/getDramaIds")
    suspend fun getAllVideoMediaIdList(@Query("type") type: String): ApiResult<List<String>>

    /**
     * 获取近期用户播放的短剧列表
     */
    @GET("sada-app/app/user/getUserDramaHistory?pageSize=10")
    suspend fun getUserShortVideoPlayHistoryMediaList(@Query("pageNo") currentPage: Int)
            : ApiResult<PagingApiData<VideoMediaInfoApiData>>

    /**
     * 获取用户购买的短剧列表
     */
    @GET("sada-app/app/user/getUserDramaBuyed?pageSize=10")
    suspend fun getUserBuyShortVideoList(@Query("pageNo") currentPage: Int)
            : ApiResult<PagingApiData<VideoMediaInfoApiData>>

    /**
     * 点赞或者点踩短剧中的视频
     * @param videoId 短剧 id
     * @param subEpisodeVideoId 子集短剧 id
     * @param like 是否点赞
     */
    @POST("sada-app/app/dramaPlay/addLikeSubSet")
    suspend fun likeOrDislikeSubEpisodeVideo(
        @Query("dramaId") videoId: String,
        @Query("dramaSubsetId") subEpisodeVideoId: String,
        @Query("like") like: Int
    ): ApiResult<Any>

    /**
     * 获取小说章节列表
     * @param sortRule 排序规则
     */
    @GET("sada-app/app/novelDetail/chapterList")
    suspend fun chapterList(
        @Query("novelId") novelId: String,
        @Query("userId") userId: String,
        @Query("sortRule") sortRule: Int
    ): ApiResult<PagingApiData<ChapterInfoApiData>>

    /**
     * 分页获取小说章节列表
     * @param sortRule 排序规则
     */
    @GET("sada-app/app/novelDetail/chapterList")
    suspend fun chapterList(
        @Query("novelId") novelId: String,
        @Query("userId") userId: String,
        @Query("sortRule") sortRule: Int,
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: Int
    ): ApiResult<PagingApiData<ChapterInfoApiData>>

    /**
     * 上传反馈内容
     * @param requestBody 构建好的表单对象
     */
    @POST("/sada-app/app/play/addAdviceCommentSubSet")
    suspend fun uploadFeedback(@Body requestBody: RequestBody): ApiResult<Any>

    /**
     * 上传选中的用户信息
     * @param age 年龄段
     * @param gender 性别
     */
    @POST("/sada-app/sys/deviceAge")
    suspend fun uploadChooseUserInfo(@Query("deviceAge") age: String, @Query("gender") gender: Int)
            : ApiResult<Any>

    /**
     * 获取用户购买的专辑列表
     */
    @GET("sada-app/app/user/getUserAlbumBuyed?pageSize=10")
    suspend fun getUserBuyMediaList(@Query("pageNo") currentPage: Int)
            : ApiResult<PagingApiData<MediaInfoApiData>>

    /**
     * 获取近期用户播放的专辑列表
     */
    @GET("sada-app/app/user/getUserAlbumHistory?pageSize=10")
    suspend fun getUserPlayHistoryMediaList(
        @Query("pageNo") currentPage: Int
    ): ApiResult<PagingApiData<MediaInfoApiData>>

    /**
     * 上传用户的播放记录
     */
    @POST("/sada-app/app/user/addAlbumHistory")
    suspend fun uploadUserPlayHistory(
        @Query("albumId") mediaId: String,
        @Query("albumSubSetId") subEpisodeId: String,
        @Query("playTime") currentPlayTime: Int
    ): ApiResult<Any>

    /**
     * 上传用户短剧的播放记录
     */
    @POST("/sada-app/app/user/addDramaHistory")
    suspend fun uploadUserShortVideoPlayHistory(
        @Query("dramaId") videoId: String,
        @Query("dramaIdSubset") subEpisodeVideoId: String,
        @Query("playTime") currentPlayTime: Int
    ): ApiResult<Any>

    /**
     * 上传文件
     * @param body 构建好的表单对象
     */
    @POST("sada-app/sys/common/upload")
    suspend fun uploadFile(@Body body: RequestBody): ApiResult<String>

    /**
     * 给专辑子集点赞或点踩
     * @param mediaId 专辑 id
     * @param subEpisodeId 子集 id
     * @param like 是否点赞
     */
    @POST("sada-app/app/play/addLikeSubSet")
    suspend fun likeOrDislikeSubEpisode(
        @Query("albumId") mediaId: String,
        @Query("albumSubsetId") subEpisodeId: String,
        @Query("like") like: Int
    ): ApiResult<Any>

    /**
     * 收藏专辑
     * @param mediaId 专辑 id
     */
    @POST("sada-app/app/play/addSubSetCollect")
    suspend fun collectMedia(@Query("albumId") mediaId: String)
            : ApiResult<Any>

    /**
     * 取消收藏专辑
     * @param mediaId 专辑 id
     */
    @POST("sada-app/app/play/cancelSubSetCollect")
    suspend fun unCollectMedia(@Query("albumId") mediaId: String)
            : ApiResult<Any>

    /**
     * 通过专辑 id 获取专辑详情
     */
    @GET("/sada-app/app/albumDetail/getById")
    suspend fun getMediaDetail(
        @Query("albumId") mediaId: String,
        @Query("userId") userId: String = if (com.example.sadas.store.userId == "-1") "" else com.example.sadas.store.userId
    ): ApiResult<MediaDetailInfoApiData>

    /**
     * 获取专辑子集视频列表
     * @param mediaId 专辑 id
     * @param currentPage 当前页面的下标( 从 1 开始 )
     * @param sortType 排序类型
     */
    @GET("sada-app/app/albumDetail/getAlbumSubSet?pageSize=10")
    suspend fun getSubEpisodeIndexList(
        @Query("albumId") mediaId: String,
        @Query("pageNo") currentPage: Int,
        @Query("sortRule") sortType: Int,
        @Query("userId") userId: String = if (com.example.sadas.store.userId == "-1") "" else com.example.sadas.store.userId
    )
            : ApiResult<PagingApiData<MediaSubEpisodeIndexApiData>>

    /**
     * 获取专辑子集视频详细信息
     * @param mediaId 专辑 id
     * @param subEpisodeId 视频子集 id
     */
    @GET("sada-app/app/play/getSubSetByPlay")
    suspend fun getMediaSubEpisodeDetail(
        @Query("albumId") mediaId: String,
        @Query("albumSubsetId") subEpisodeId: String,
        @Query("sadaUserId") userId: String = if (com.example.sadas.store.userId == "-1") "" else com.example.sadas.store.userId
    ): ApiResult<MediaSubEpisodeInfoApiData>

    /**
     * 获取专辑子集视频收费信息
     * @param subEpisodeId 专辑子集视频的 id
     */
    @GET("sada-app/app/play/getPriceSubSet")
    suspend fun getSubEpisodeMediaByInfo(@Query("albumSubsetId") subEpisodeId: String)
            : ApiResult<SubEpisodeMediaBuyInfoApiData>

    /**
     * 获取各个标签下专辑列表
     * @param status 完结状态，为 null 时不传
     */
    @GET("sada-app/app/homeData/albumByTagPage?pageSize=10")
    suspend fun getMediaListInMediaType(
        @Query("pageNo") currentPage: Int,
        @Query("tagId") mediaTypeId: String,
        @Query("endStatus") status: Int?
    ): ApiResult<PagingApiData<MediaInfoApiData>>

    /**
     * 获取书城配置
     */
    @GET("sada-app/app/homeData/pageConfigList?id=4")
    suspend fun getNovelStoreConfig(): ApiResult<List<BookStoreApiData>>

    /**
     * 获取小说瀑布流
     */
    @GET("sada-app/app/homeData/novelWaterfall")
    suspend fun getNovelWaterfall(
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: Int,
    ): ApiResult<BookStoreMoreFunApiData>

    /**
     * 获取小说详情
     */
    @GET("sada-app/app/novelDetail/detail")
    suspend fun novelDetail(
        @Query("novelId") novelId: String,
        @Query("userId") userId: String
    ): ApiResult<NovelDetailApiData>

    /**
     * 获取原文
     * @param novelSubSetId 章节 id
     */
    @GET("sada-app/app/novelDetail/getNovelTextById")
    suspend fun getNovelTextById(
        @Query("novelId") novelId: String,
        @Query("novelSubSetId") novelSubSetId: String,
    ): ApiResult<NovelTextByIdApiData>

    /**
     * 上报小说阅读统计
     */
    @GET("/sada-app/app/novelDetail/addToStatistic")
    suspend fun addToStatistic(
        @Query("novelId") novelId: String,
        @Query("novelSubSetId") novelSubSetId: String
    ): ApiResult<Any>

    /**
     * 添加书籍历史
     * @param novelSubsetId 章节的 id
     */
    @POST("/sada-app/app/user/addNovelHistory")
    suspend fun addNovelHistory(
        @Query("novelId") novelId: String,
        @Query("novelSubsetId") novelSubsetId: String,
        @Query("playInt") playInt: Int
    ): ApiResult<Any>

    /**
     * 获取小说书架列表
     */
    @GET("sada-app/app/sadaAppNovelBookshelf/list")
    suspend fun getNovelShelfList(
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: Int
    ): ApiResult<BookShelfApiData>

    /**
     * 添加书架
     */
    @POST("sada-app/app/sadaAppNovelBookshelf/add")
    suspend fun addBookShelf(
        @Body body: RequestBody
    ): ApiResult<Any>

    /**
     * Removes a single novel from the shelf, sending its id as the novelId query on a DELETE with
     * no body, and returns a Boolean payload. The method below, deleteBookShelf, takes several ids
     * at once in one ids string and targets deleteBatch. Because this path starts with a slash and
     * that one does not, the two resolve the same way only when the base URL has no path segment.
     */
    @DELETE("/sada-app/app/sadaAppNovelBookshelf/delete")
    suspend fun deleteBookShelfSingle(
        @Query("novelId") novelId: String
    ): ApiResult<Boolean>


    /**
     * 删除书架
     */
    @DELETE("sada-app/app/sadaAppNovelBookshelf/deleteBatch")
    suspend fun deleteBookShelf(
        @Query("ids") ids: String
    ): ApiResult<Boolean>

    /**
     * 获取有声书系列
     */
    @POST("/sada-app/app/play/getSeries")
    suspend fun getSeries(
        @Body body: RequestBody
    ): ApiResult<List<AudioBookSeriesApiData>>

    /**
     * 根据用户 IP 所在城市获取判断结果
     */
    @GET("sada-app/app/user/getUserIpCity")
    suspend fun getUserIp(): ApiResult<Boolean>

    /**
     * Fetches the profile as UserInfoApiData. Unlike getRankList, homeDataPopup or getMediaDetail,
     * it has no userId parameter, so nothing in this method's query tells the server which user is
     * meant.
     */
    @GET("sada-app/app/user/getUserInfo")
    suspend fun getUserInfo(): ApiResult<UserInfoApiData>

    /**
     * 获取排行榜数据
     */
    @GET("sada-app/app/user/getUserPlayTime")
    suspend fun getRankList(
        @Query("userId") userId: String = if (com.example.sadas.store.userId == "-1") "" else com.example.sadas.store.userId
    ): ApiResult<TopRankApiData>

    /**
     * 获取会员套餐列表
     */
    @GET("sada-app/app/pay/getVipPackList")
    suspend fun getVipPackageList(): ApiResult<List<VipPackageApiData>>

    /**
     * 创建订单
     */
    @PUT("sada-app/app/pay/createOrder")
    suspend fun createOrder(
        @Query("id") id: String,
        @Query("payType") payType: Int
    ): ApiResult<WechatPayInfoApiData?>


    /**
     * 注销账户
     * @param verifyCode 验证码
     */
    @POST("sada-app/app/user/userLogOff")
    suspend fun unregisterAccount(@Query("code") verifyCode: String): ApiResult<Any>

    /**
     * 获取用户支付记录
     */
    @GET("sada-app/app/user/getPayRecordByUser?pageSize=10")
    suspend fun getUserPayRecordList(
        @Query("pageNo") pageIndex: Int,
    ): ApiResult<PagingApiData<PayRecordApiData>>

    /**
     * 添加广告信息
     */
    @POST("/sada-app/app/ad/addAdInfo")
    suspend fun addAdInfo(
        @Body body: RequestBody
    ): ApiResult<Boolean>

    /**
     * 获取广告开关
     */
    @POST("/sada-app/app/ad/adSwitch")
    suspend fun adSwitch(
        @Body body: RequestBody
    ): ApiResult<Boolean>

    /**
     * 获取通知
     */
    @GET("sada-app/app/user/getUserMessageList?pageSize=10")
    suspend fun getMessageList(@Query("pageNo") currentPage: Int): ApiResult<PagingApiData<MessageApiData>>

    /**
     * 获取一条通知
     */
    @GET("sada-app/app/user/getUserMessageList?pageSize=1&pageNo=1")
    suspend fun getNewestMessage(): ApiResult<PagingApiData<MessageApiData>>

    /**
     * 获取应用配置
     */
    @GET("sada-app/app/homeData/getSadaConfig")
    suspend fun getSadaConfig(
    ): ApiResult<SadaConfigApiData>

    /**
     * 检测版本更新
     */
    @GET("/sada-app/app/user/checkAppVersion")
    suspend fun checkAppVersion(@Query("appVersion") appVersion: String): ApiResult<AppNewVersionInfoApiData>

    /**
     * 获得新番榜数据
     */
    @GET("sada-app/app/homeData/getBestHotAlbums")
    suspend fun getBestHotMedia(): ApiResult<MutableList<BestHotMediaApiData>>

    /**
     * 获得新短剧数据
     */
    @GET("sada-app/app/homeData/getBestHotDramas")
    suspend fun getBestHotShortVideo(): ApiResult<MutableList<BestHotMediaApiData>>

    /**
     * 获取指定标签下的专辑列表
     */
    @GET("/sada-app/app/homeData/albumByTagPage?tagId=5&pageSize=10")
    suspend fun getHaveFunList(
        @Query("pageNo") currentPage: Int,
    ): ApiResult<PagingApiData<MediaInfoApiData>>


    /**
     * 获取弹窗数据
     */
    @GET("/sada-app/app/homeData/popup")
    suspend fun homeDataPopup(
        @Query("userId") userId: String = if (com.example.sadas.store.userId == "-1") "" else com.example.sadas.store.userId
    ): ApiResult<HomeDataPopupApiData>

    /**
     * 上报浏览、点击数据
     */
    @POST("/sada-app//app/homeData/report")
    suspend fun reportEvent(@Body body: RequestBody): ApiResult<Any>

    /**
     * 热门推荐-VIP专享
     * @param type 类型
     */
    @GET("/sada-app/app/homeData/vipContent")
    suspend fun homeDataVipContent(
        @Query("type") type: Int,
        @Query("pageNo") pageNo: Int,
        @Query("pageSize") pageSize: Int
    ): ApiResult<PagingApiData<HomeDataVipContentApiData>>

    /**
     * Fetches the daily share list. The default for userId is evaluated again on each call that
     * omits the argument, so it always reads the current com.example.sadas.store.userId. For
     * example, when that value is "-1" the query becomes userId= with an empty value, because
     * Retrofit leaves out a null query but still sends an empty string. When the value is "42",
     * the query is userId=42. Passing userId explicitly bypasses this mapping entirely.
     */
    @GET("/sada-app/app/homeData/everyDayShare")
    suspend fun getDailyShareList(@Query("userId") userId: String = if (com.example.sadas.store.userId == "-1") "" else com.example.sadas.store.userId): ApiResult<List<DailyShareItemApiData>>

    /**
     * Likes or dislikes one daily share item by its id, using PUT with both values as query
     * parameters. The like flag is an Int rather than a Boolean, so the caller decides which
     * number stands for which choice. likeOrDislikeSubEpisode and likeOrDislikeSubEpisodeVideo use
     * the same convention.
     */
    @PUT("sada-app/app/user/everyDayShare/like")
    suspend fun likeOrDislikeDailyShare(@Query("id") dailyShareId: String, @Query("like") like: Int): ApiResult<Any>

    /**
     * Pages through an album's comments. pageSize=10 is fixed in the path, and Retrofit appends
     * the other queries after it. For example, albumId "a1" with page 2 gives
     * getSubsetCommentList?pageSize=10&albumId=a1&pageNo=2&sadaUserId=… The user id goes under the
     * key sadaUserId, as in getMediaSubEpisodeDetail, not userId as in most other methods. It
     * still falls back to an empty string when the stored id is "-1".
     */
    @GET("/sada-app/app/play/getSubsetCommentList?pageSize=10")
    suspend fun getMediaCommentList(
        @Query("albumId") mediaId: String,
        @Query("pageNo") currentPage: Int,
        @Query("sadaUserId") userId: String = if (com.example.sadas.store.userId == "-1") "" else com.example.sadas.store.userId
    ): ApiResult<PagingApiData<MediaCommentInfoApiData>>

    /**
     * Posts a comment whose body the caller builds in full; this method adds no query parameters
     * of its own. The response decodes to MediaCommentInfoApiData, the same type
     * getMediaCommentList returns per item, so the result can be handled like an entry from that
     * list.
     */
    @POST("/sada-app/app/play/addCommentSubSet")
    suspend fun publishComment(@Body requestBody: RequestBody): ApiResult<MediaCommentInfoApiData>

    /**
     * Fetches play information for an album using only albumId. Unlike getMediaDetail and
     * getSubEpisodeIndexList, it has no userId default, so the query carries no user id.
     */
    @GET("sada-app/app/albumDetail/getAlbumPlayInfo")
    suspend fun getAlbumPlayInfo(@Query("albumId") mediaId: String): ApiResult<MediaPlayInfoApiData>

    /**
     * Pages through the user's collected albums, 10 per page with pageNo from the caller. The page
     * type is PagingApiData<MediaInfoApiData>, the same as getUserBuyMediaList and
     * getUserPlayHistoryMediaList, so one page handler can serve all three lists.
     */
    @GET("sada-app/app/user/getUserCollectList?pageSize=10")
    suspend fun getUserCollectMediaList(
        @Query("pageNo") currentPage: Int
    ): ApiResult<PagingApiData<MediaInfoApiData>>


    /**
     * Posts with no body: both ids travel as query parameters, albumId and albumSubsetId. These
     * are the same keys that likeOrDislikeSubEpisode and getMediaSubEpisodeDetail use for an album
     * and one of its sub-episodes.
     */
    @POST("sada-app/app/play/addPlaySubSet")
    suspend fun addSubEpisodePlayCount(
        @Query("albumId") mediaId: String,
        @Query("albumSubsetId") subEpisodeId: String,
    ): ApiResult<Any>
}
