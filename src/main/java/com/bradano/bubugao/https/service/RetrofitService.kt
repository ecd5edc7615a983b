/*
 * Declares the server API as a Retrofit interface: each method becomes a POST to the relative
 * @POST path and returns a Call that the caller runs with enqueue or execute. Requests take one of
 * three forms: form fields (@FormUrlEncoded/@Field), a Gson-serialized JSON body (@Body
 * BaseRequest or a prebuilt RequestBody), or multipart uploads with extra @Query values in the
 * URL. Most replies are wrapped in BaseBean<T>; a few map straight to their own bean.
 * @JvmSuppressWildcards stops Kotlin from compiling List<...> and BaseRequest<Any> parameters as
 * wildcard types, which Retrofit refuses when it builds a method.
 */
package com.bradano.bubugao.https.service

import com.bradano.bubugao.base.callback.BaseBean
import com.bradano.bubugao.bean.*
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.*

/**
 * 接口：每个方法对应 POST /方法名
 */
@JvmSuppressWildcards
interface RetrofitService {

    /*------------------ 登录 ------------------*/

    // loginType：2 密码登录，3 验证码登录
    @FormUrlEncoded
    @POST("login")
    fun login(@Field("loginType") loginType: String, @Field("mobile") mobile: String, @Field("code") code: String,
              @Field("channel") channel: String): Call<BaseBean<DataLogin>>

    // type：2 登录，3 找回密码，4 绑定手机；length 验证码位数
    @FormUrlEncoded
    @POST("getCode")
    fun getCode(@Field("mobile") mobile: String, @Field("type") type: String, @Field("length") length: String): Call<BaseBean<Any>>

    // Form-encoded: mobile, type and code go as fields; the BaseBean<Any> reply carries no typed
    // data, so callers act on success or failure alone.
    @FormUrlEncoded
    @POST("checkCode")
    fun checkCode(@Field("mobile") mobile: String, @Field("type") type: String, @Field("code") code: String): Call<BaseBean<Any>>

    // password 为 Md5Util.getMD5String(密码)
    @FormUrlEncoded
    @POST("register")
    fun register(@Field("mobile") mobile: String, @Field("code") code: String, @Field("password") password: String): Call<BaseBean<Any>>

    // Same three fields as register, posted to resetPassword; no hashing happens here, so the
    // password field is sent exactly as the caller passes it.
    @FormUrlEncoded
    @POST("resetPassword")
    fun resetPassword(@Field("mobile") mobile: String, @Field("code") code: String, @Field("password") password: String): Call<BaseBean<Any>>

    // UpdatePasswordActivity passes Md5Util hashes for both fields, not the typed passwords.
    @FormUrlEncoded
    @POST("updatePassword")
    fun updatePassword(@Field("oldPassword") oldPassword: String, @Field("newPassword") newPassword: String): Call<BaseBean<Any>>

    // Six form fields, all non-null String, so every one is always sent; the reply maps to
    // DataThirdParty.
    @FormUrlEncoded
    @POST("thirdPartyLogin")
    fun thirdPartyLogin(@Field("uid") uid: String, @Field("thirdCode") thirdCode: String, @Field("thirdName") thirdName: String,
                        @Field("userNick") userNick: String, @Field("userImgUrl") userImgUrl: String,
                        @Field("channel") channel: String): Call<BaseBean<DataThirdParty>>

    // Binds the mobile with a code; both fields are required.
    @FormUrlEncoded
    @POST("bindPhone")
    fun bindPhone(@Field("mobile") mobile: String, @Field("code") code: String): Call<BaseBean<Any>>

    // Only userId goes in the form; the token header from RetrofitUtils is added when one is set.
    @FormUrlEncoded
    @POST("logout")
    fun logout(@Field("userId") userId: String): Call<BaseBean<Any>>

    /*------------------ 个人信息 ------------------*/

    @FormUrlEncoded
    @POST("getPersonInfo")
    fun getPersonInfo(@Field("userId") userId: String, @Field("token") token: String?): Call<BaseBean<DataPersonInfo>>

    // Parameters default to null, and Retrofit leaves a null @Field out, so a Kotlin call such as
    // updatePersonInfo(token, nickname = "a") posts only token and nickname.
    @FormUrlEncoded
    @POST("updatePersonInfo")
    fun updatePersonInfo(@Field("token") token: String?, @Field("nickname") nickname: String? = null,
                         @Field("gender") gender: String? = null, @Field("email") email: String? = null): Call<BaseBean<Any>>

    // Changes only the nickname and is keyed by userId instead of token.
    @FormUrlEncoded
    @POST("updatePersonInfoName")
    fun updatePersonInfoName(@Field("userId") userId: String, @Field("nickname") nickname: String): Call<BaseBean<Any>>

    // sex and callFlag go as plain strings; nothing here limits their values.
    @FormUrlEncoded
    @POST("updatePersonInfoSex")
    fun updatePersonInfoSex(@Field("userId") userId: String, @Field("sex") sex: String, @Field("callFlag") callFlag: String): Call<BaseBean<Any>>

    // Multipart: each MultipartBody.Part in the list becomes one part of the body, so the caller
    // builds the file part and any text parts.
    @Multipart
    @POST("updateUserHeaderImage")
    fun updateUserHeaderImage(@Part parts: List<MultipartBody.Part>): Call<BaseBean<Any>>

    // 打卡
    @FormUrlEncoded
    @POST("tick")
    fun tick(@Field("userId") userId: String, @Field("type") type: String): Call<BaseBean<DataTick>>

    // Reads the score summary for userId into CheckScoreBean.
    @FormUrlEncoded
    @POST("getScoreDetail")
    fun getScoreDetail(@Field("userId") userId: String): Call<BaseBean<CheckScoreBean>>

    // Paged by page and pageCount, sent as strings, like all numeric values in these form methods.
    @FormUrlEncoded
    @POST("getMyScoreList")
    fun getMyScoreList(@Field("userId") userId: String, @Field("type") type: String, @Field("page") page: String,
                       @Field("pageCount") pageCount: String): Call<BaseBean<MyScoreListBean>>

    /*------------------ 首页、广告、推送 ------------------*/

    @POST("getAdList")
    fun getAdList(@Body request: BaseRequest<Any>): Call<BaseBean<List<Advertisement>>>

    // JSON body made from BaseRequest by Gson, the converter set in RetrofitUtils; reply data is
    // untyped (Any).
    @POST("clickAd")
    fun clickAd(@Body request: BaseRequest<Any>): Call<BaseBean<Any>>

    // data.classifyList 为首页分类
    @POST("getHomeCatalog")
    fun getHomeCatalog(@Body request: BaseRequest<Any>): Call<BaseBean<Map<String, MutableList<HomeClassify>?>>>

    // Reply data maps to a single HomepageCourse.
    @POST("getHomeCourseList")
    fun getHomeCourseList(@Body request: BaseRequest<Any>): Call<BaseBean<HomepageCourse>>

    // data is a map from String to Boolean, so each key reads as a flag.
    @POST("getMsgChannel")
    fun getMsgChannel(@Body request: BaseRequest<Any>): Call<BaseBean<Map<String, Boolean>>>

    /*------------------ 分类、商品、课程 ------------------*/

    @FormUrlEncoded
    @POST("getCategoryList")
    fun getCategoryList(@Field("parentId") parentId: String?, @Field("type") type: String): Call<BaseBean<DataCategoryList>>

    // 商品搜索页的热门搜索词
    @POST("getHotSearchList")
    fun getHotSearchList(): Call<BaseBean<List<HotSearchList>>>

    // The reply maps straight to GoodsListBean, not BaseBean; userId may be null and is then left
    // out of the form.
    @FormUrlEncoded
    @POST("getGoodsListByCatId")
    fun getGoodsListByCatId(@Field("catId") catId: String, @Field("keyword") keyword: String, @Field("flag") flag: String,
                            @Field("userId") userId: String?, @Field("page") page: String, @Field("pageCount") pageCount: String,
                            @Field("orderBy") orderBy: String, @Field("asc") asc: String): Call<GoodsListBean>

    // Same fields and reply as getGoodsListByCatId plus catId1, posted to its own path.
    @FormUrlEncoded
    @POST("getGoodsListByCatId1")
    fun getGoodsListByCatId1(@Field("catId") catId: String, @Field("catId1") catId1: String, @Field("keyword") keyword: String,
                             @Field("flag") flag: String, @Field("userId") userId: String?, @Field("page") page: String,
                             @Field("pageCount") pageCount: String, @Field("orderBy") orderBy: String,
                             @Field("asc") asc: String): Call<GoodsListBean>

    // Like getGoodsListByCatId but keyed by specialId, with an extra goodsIds field.
    @FormUrlEncoded
    @POST("getGoodsListBySpecialId")
    fun getGoodsListBySpecialId(@Field("specialId") specialId: String, @Field("keyword") keyword: String, @Field("flag") flag: String,
                                @Field("userId") userId: String?, @Field("page") page: String, @Field("pageCount") pageCount: String,
                                @Field("orderBy") orderBy: String, @Field("asc") asc: String,
                                @Field("goodsIds") goodsIds: String): Call<GoodsListBean>

    // page and pageCount are sent even though the reply is a single DataGoodsDetails.
    @FormUrlEncoded
    @POST("getGoodsDetails")
    fun getGoodsDetails(@Field("userId") userId: String, @Field("goodsId") goodsId: String, @Field("page") page: String,
                        @Field("pageCount") pageCount: String): Call<BaseBean<DataGoodsDetails>>

    // Shares the DataGoodsDetails reply type with getGoodsDetails but looks it up by bookingId,
    // goodsId and courseId.
    @FormUrlEncoded
    @POST("getCourseDetailInfo")
    fun getCourseDetailInfo(@Field("bookingId") bookingId: String, @Field("goodsId") goodsId: String,
                            @Field("courseId") courseId: String): Call<BaseBean<DataGoodsDetails>>

    // 记录播放
    @FormUrlEncoded
    @POST("startWatchMedia")
    fun startWatchMedia(@Field("bookingId") bookingId: String, @Field("goodsId") goodsId: String, @Field("courseId") courseId: String,
                        @Field("catId") catId: String, @Field("mediaId") mediaId: String, @Field("name") name: String,
                        @Field("mediaUrl") mediaUrl: String, @Field("type") type: String): Call<BaseBean<Any>>

    // Differs from getGoodsDetails by one letter: it takes a BaseRequest JSON body and returns
    // GoodsDetail.
    @POST("getGoodsDetail")
    fun getGoodsDetail(@Body request: BaseRequest<Any>): Call<BaseBean<GoodsDetail>>

    // ffGoodsId and courseId are nullable and dropped from the form when null; the other four
    // fields are always sent.
    @FormUrlEncoded
    @POST("getMaterialDetail")
    fun getMaterialDetail(@Field("id") id: String, @Field("ffGoodsId") ffGoodsId: String?, @Field("courseId") courseId: String?,
                          @Field("pid") pid: String, @Field("goodsId") goodsId: String,
                          @Field("userId") userId: String): Call<BaseBean<Material>>

    // JSON body via BaseRequest; reply data is untyped.
    @POST("addWatchHistory")
    fun addWatchHistory(@Body request: BaseRequest<Any>): Call<BaseBean<Any>>

    // 分享码 data.fxCode
    @FormUrlEncoded
    @POST("getFxCode")
    fun getFxCode(@Field("userId") userId: String): Call<BaseBean<Any>>

    // type goes as a string beside userId; reply data maps to DataGoods.
    @FormUrlEncoded
    @POST("getULikeList")
    fun getULikeList(@Field("userId") userId: String, @Field("type") type: String): Call<BaseBean<DataGoods>>

    // url is sent as a form value, so Retrofit form-encodes its characters; userId may be null and
    // is then omitted.
    @FormUrlEncoded
    @POST("getCourseDetailsByQrCode")
    fun getCourseDetailsByQrCode(@Field("userId") userId: String?, @Field("url") url: String): Call<BaseBean<QRCodeGoodData>>

    // No parameters: Retrofit still sends a POST, with an empty body.
    @POST("getNewUserCourseList")
    fun getNewUserCourseList(): Call<BaseBean<NewUserCourseList>>

    // Takes a ready RequestBody, which Retrofit sends as is without Gson, so the caller sets the
    // content type.
    @POST("getNewUserFreeCourse")
    fun getNewUserFreeCourse(@Body body: RequestBody): Call<BaseBean<Any>>

    /*------------------ 搜索 ------------------*/

    @POST("getUserSearchHistory")
    fun getUserSearchHistory(@Body request: BaseRequest<Any>): Call<BaseBean<SearchWords>>

    // JSON body; like the other BaseRequest methods, it goes through the Gson converter.
    @POST("deleteUserSearchHistory")
    fun deleteUserSearchHistory(@Body request: BaseRequest<Any>): Call<BaseBean<Any>>

    // Reply data is a list of GoodsV2.
    @POST("getGoodsList")
    fun getGoodsList(@Body request: BaseRequest<Any>): Call<BaseBean<List<GoodsV2>>>

    /*------------------ 购物车、订单 ------------------*/

    @FormUrlEncoded
    @POST("addToCart")
    fun addToCart(@Field("activityType") activityType: String, @Field("goodsId") goodsId: String, @Field("source") source: String,
                  @Field("goodsNum") goodsNum: String): Call<BaseBean<Any>>

    // Posts a BaseRequest as JSON to addToShopCar, a different path from addToCart's form post.
    @POST("addToShopCar")
    fun addToShopCar(@Body request: BaseRequest<Any>): Call<BaseBean<Any>>

    // Cart for userId; reply data is a list of DataCart.
    @FormUrlEncoded
    @POST("getCartList")
    fun getCartList(@Field("userId") userId: String): Call<BaseBean<List<DataCart>>>

    // seq and goodsIds are both sent; how their values are joined is up to the caller.
    @FormUrlEncoded
    @POST("delFromCart")
    fun delFromCart(@Field("seq") seq: String, @Field("goodsIds") goodsIds: String): Call<BaseBean<Any>>

    // GoodsMessage 的 JSON
    @POST("immediateBuy")
    fun immediateBuy(@Body body: RequestBody): Call<BaseBean<DataImmadiateBuy>>

    // Same reply type as immediateBuy, but the request is a BaseRequest serialized by Gson instead
    // of a prebuilt body.
    @POST("buyNow")
    fun buyNow(@Body request: BaseRequest<Any>): Call<BaseBean<DataImmadiateBuy>>

    // The reply maps straight to VoucherBean rather than to a BaseBean wrapper.
    @FormUrlEncoded
    @POST("checkVoucher")
    fun checkVoucher(@Field("code") code: String, @Field("goodsIds") goodsIds: String, @Field("bookingNo") bookingNo: String): Call<VoucherBean>

    // OrderMessage 的 JSON
    @POST("commitOrder")
    fun commitOrder(@Body body: RequestBody): Call<BaseBean<CommitSuccessBean>>

    // orderStatus takes an OrderStatus code as a string, e.g. "1" for WAIT_TO_PAY.
    @FormUrlEncoded
    @POST("getOrderList")
    fun getOrderList(@Field("orderStatus") orderStatus: String): Call<BaseBean<List<DataOrder>>>

    // JSON list request whose items are OrderDetailData, the same type the JSON getOrderDetails
    // returns.
    @POST("orderList")
    fun orderList(@Body request: BaseRequest<Any>): Call<BaseBean<List<OrderDetailData>>>

    // Form overload; Kotlin picks it for a String bookingNo and picks the JSON overload for a
    // BaseRequest.
    @FormUrlEncoded
    @POST("getOrderDetails")
    fun getOrderDetails(@Field("bookingNo") bookingNo: String): Call<BaseBean<DataOrderDetails>>

    // 与上一个同路径，以 JSON 请求体区分
    @POST("getOrderDetails")
    fun getOrderDetails(@Body request: BaseRequest<Any>): Call<BaseBean<OrderDetailData>>

    // Form overload; its reply is BaseBean<Any?> while the JSON overload's is BaseBean<Any>, and
    // both post to cancelOrder.
    @FormUrlEncoded
    @POST("cancelOrder")
    fun cancelOrder(@Field("bookingNo") bookingNo: String): Call<BaseBean<Any?>>

    // 与上一个同路径，以 JSON 请求体区分
    @POST("cancelOrder")
    fun cancelOrder(@Body request: BaseRequest<Any>): Call<BaseBean<Any>>

    // bookingNo names the order; reply data may be null (Any?).
    @FormUrlEncoded
    @POST("deleteOrder")
    fun deleteOrder(@Field("bookingNo") bookingNo: String): Call<BaseBean<Any?>>

    // Reply data is typed as String.
    @FormUrlEncoded
    @POST("confirmReceived")
    fun confirmReceived(@Field("bookingNo") bookingNo: String): Call<BaseBean<String>>

    // Delivery info for one order, read into DataDelivery.
    @FormUrlEncoded
    @POST("getDeliveryDetail")
    fun getDeliveryDetail(@Field("bookingNo") bookingNo: String): Call<BaseBean<DataDelivery>>

    // Refund info for one order, read into DataRefundDetail.
    @FormUrlEncoded
    @POST("getRefundDetail")
    fun getRefundDetail(@Field("bookingNo") bookingNo: String): Call<BaseBean<DataRefundDetail>>

    // refundType：1 退货退款，2 仅退款
    @FormUrlEncoded
    @POST("applyRefund")
    fun applyRefund(@Field("bookingNo") bookingNo: String, @Field("refundType") refundType: String, @Field("reason") reason: String,
                    @Field("remark") remark: String): Call<BaseBean<Any>>

    // 成功时 meta.msg 为评论 id
    @FormUrlEncoded
    @POST("commentOrder")
    fun commentOrder(@Field("bookingNo") bookingNo: String, @Field("type") type: String, @Field("score") score: String,
                     @Field("content") content: String): Call<BaseBean<Any>>

    // Multipart post: commentId and type ride in the URL query while the body holds only image
    // parts. commentId is the id that commentOrder returns in meta.msg, so commentOrder must be
    // called first.
    @Multipart
    @POST("uploadCommentImg")
    fun uploadCommentImg(@Query("commentId") commentId: String, @Query("type") type: String,
                         @Part parts: List<MultipartBody.Part>): Call<BaseBean<Any>>

    /*------------------ 优惠券、学习卡 ------------------*/

    @POST("couponCenterList")
    fun couponCenterList(@Body request: BaseRequest<Any>): Call<BaseBean<MutableList<CouponDetail>>>

    // The reply is a read-only List, unlike couponCenterList's MutableList.
    @POST("goodCouponList")
    fun goodCouponList(@Body request: BaseRequest<Any>): Call<BaseBean<List<CouponDetail>>>

    // meta.res 为 -31006 时已领完
    @POST("pickupCoupon")
    fun pickupCoupon(@Body request: BaseRequest<Any>): Call<BaseBean<Any>>

    // Paged by page and pageCount; the reply maps to MyCouponListBean.
    @FormUrlEncoded
    @POST("getMyVoucher")
    fun getMyVoucher(@Field("type") type: String, @Field("page") page: String, @Field("pageCount") pageCount: String): Call<BaseBean<MyCouponListBean>>

    // Also returns MyCouponListBean, keyed by couponId and userId.
    @FormUrlEncoded
    @POST("getCoupon")
    fun getCoupon(@Field("couponId") couponId: String, @Field("userId") userId: String): Call<BaseBean<MyCouponListBean>>

    // JSON body; data is a list of LearningCard.
    @POST("getLearningCards")
    fun getLearningCards(@Body request: BaseRequest<Any>): Call<BaseBean<List<LearningCard>>>

    // JSON body; reply data is untyped.
    @POST("addLearningCards")
    fun addLearningCards(@Body request: BaseRequest<Any>): Call<BaseBean<Any>>

    /*------------------ 收藏 ------------------*/

    @FormUrlEncoded
    @POST("collectGoods")
    fun collectGoods(@Field("goodsId") goodsId: String, @Field("userId") userId: String): Call<BaseBean<String>>

    // type：1 商品，2 文章；ids 逗号分隔
    @FormUrlEncoded
    @POST("cancelCollect")
    fun cancelCollect(@Field("type") type: String, @Field("ids") ids: String): Call<BaseBean<Any>>

    // userId may be null and is then omitted; seq is always sent.
    @FormUrlEncoded
    @POST("CollectArticle")
    fun CollectArticle(@Field("userId") userId: String?, @Field("seq") seq: String): Call<BaseBean<Any>>

    // Paged by page and pageCount with a type filter; data is DataCollection.
    @FormUrlEncoded
    @POST("getCollectionList")
    fun getCollectionList(@Field("type") type: String, @Field("page") page: String, @Field("pageCount") pageCount: String): Call<BaseBean<DataCollection>>

    // JSON body; delFav below takes the same BaseRequest<Any> type.
    @POST("addFav")
    fun addFav(@Body request: BaseRequest<Any>): Call<BaseBean<Any>>

    // JSON body; reply data is untyped.
    @POST("delFav")
    fun delFav(@Body request: BaseRequest<Any>): Call<BaseBean<Any>>

    /*------------------ 评论 ------------------*/

    @POST("getCommentsList")
    fun getCommentsList(@Body request: BaseRequest<Any>): Call<BaseBean<List<Comment>>>

    // addComment and reportComments both post a BaseRequest as JSON and expect no typed data.
    @POST("addComment")
    fun addComment(@Body request: BaseRequest<Any>): Call<BaseBean<Any>>

    @POST("reportComments")
    fun reportComments(@Body request: BaseRequest<Any>): Call<BaseBean<Any>>

    // type：0 全部，1 有图，2 无图
    @FormUrlEncoded
    @POST("getGoodsComment")
    fun getGoodsComment(@Field("goodsId") goodsId: String, @Field("type") type: String, @Field("userId") userId: String,
                        @Field("page") page: String, @Field("pageCount") pageCount: String): Call<BaseBean<GoodsCommentListBean>>

    // No userId field: only type, page and pageCount go in the form, alongside the token header.
    @FormUrlEncoded
    @POST("getMyComment")
    fun getMyComment(@Field("type") type: String, @Field("page") page: String, @Field("pageCount") pageCount: String): Call<BaseBean<DataMyComment>>

    /*------------------ 发现、文章 ------------------*/

    @FormUrlEncoded
    @POST("getDiscoverList")
    fun getDiscoverList(@Field("grp") grp: String, @Field("fromTs") fromTs: String, @Field("page") page: String,
                        @Field("pageCount") pageCount: String): Call<BaseBean<DataDiscoveryList>>

    // Five required fields, including paging; data is DataArticleDetail.
    @FormUrlEncoded
    @POST("getArticalDetail")
    fun getArticalDetail(@Field("userId") userId: String, @Field("seq") seq: String, @Field("type") type: String,
                         @Field("page") page: String, @Field("pageCount") pageCount: String): Call<BaseBean<DataArticleDetail>>

    // userId may be null and is then omitted from the form.
    @FormUrlEncoded
    @POST("likeArticle")
    fun likeArticle(@Field("userId") userId: String?, @Field("seq") seq: String): Call<BaseBean<Any>>

    // Text-only comment; CommentArticleWithImage posts the same content and seq plus images.
    @FormUrlEncoded
    @POST("CommentArticle")
    fun CommentArticle(@Field("content") content: String, @Field("seq") seq: String): Call<BaseBean<Any>>

    // Multipart: content and seq travel as URL query values, URL-encoded by Retrofit, while each
    // image is a body part.
    @Multipart
    @POST("CommentArticleWithImage")
    fun CommentArticleWithImage(@Query("content") content: String, @Query("seq") seq: String,
                                @Part parts: List<MultipartBody.Part>): Call<BaseBean<Any>>

    // disid 评论 id，to 回复人，said 回复内容
    @FormUrlEncoded
    @POST("replyComment")
    fun replyComment(@Field("disid") disid: String, @Field("type") type: String, @Field("to") to: String,
                     @Field("said") said: String): Call<BaseBean<Any>>

    /*------------------ 消息 ------------------*/

    @FormUrlEncoded
    @POST("getMessageList")
    fun getMessageList(@Field("fromTs") fromTs: String, @Field("page") page: String, @Field("pageCount") pageCount: String): Call<BaseBean<DataMessage>>

    // seq 逗号分隔
    @FormUrlEncoded
    @POST("setMessageRead")
    fun setMessageRead(@Field("userId") userId: String, @Field("seq") seq: String): Call<BaseBean<Any?>>

    // Same userId and seq fields as setMessageRead, posted to deleteMessage.
    @FormUrlEncoded
    @POST("deleteMessage")
    fun deleteMessage(@Field("userId") userId: String, @Field("seq") seq: String): Call<BaseBean<Any?>>

    /*------------------ 收货地址 ------------------*/

    @FormUrlEncoded
    @POST("getAddressList")
    fun getAddressList(@Field("seq") seq: String, @Field("dflag") dflag: String): Call<BaseBean<List<DataAddress>>>

    // addressId 为 "省id,市id,区id"
    @FormUrlEncoded
    @POST("addAddress")
    fun addAddress(@Field("seq") seq: String, @Field("cname") cname: String, @Field("cmobile") cmobile: String,
                   @Field("province") province: String, @Field("city") city: String, @Field("district") district: String,
                   @Field("daddr") daddr: String, @Field("addressId") addressId: String): Call<AddressBean>

    // Same eight fields as addAddress, all required; the reply maps straight to AddressBean.
    @FormUrlEncoded
    @POST("updateAddress")
    fun updateAddress(@Field("seq") seq: String, @Field("cname") cname: String, @Field("cmobile") cmobile: String,
                      @Field("province") province: String, @Field("city") city: String, @Field("district") district: String,
                      @Field("daddr") daddr: String, @Field("addressId") addressId: String): Call<AddressBean>

    // Sends only seq and dflag; the reply is AddressBean, not BaseBean.
    @FormUrlEncoded
    @POST("updateDefaultAddress")
    fun updateDefaultAddress(@Field("seq") seq: String, @Field("dflag") dflag: String): Call<AddressBean>

    // Despite its path, the reply is a BaseBean list of DataAddress, like getAddressList.
    @FormUrlEncoded
    @POST("deleteList")
    fun deleteList(@Field("seq") seq: String, @Field("dflag") dflag: String): Call<BaseBean<List<DataAddress>>>

    // Regions under parentId; data is a list of DataRegion.
    @FormUrlEncoded
    @POST("getRegionList")
    fun getRegionList(@Field("parentId") parentId: String): Call<BaseBean<List<DataRegion>>>

    /*------------------ 帮助、反馈 ------------------*/

    @FormUrlEncoded
    @POST("getStationInfo")
    fun getStationInfo(@Field("type") type: String): Call<BaseBean<DataStationInfo>>

    // Paged by fromTs, page and pageCount within grp, like getDiscoverList.
    @FormUrlEncoded
    @POST("getQuestionList")
    fun getQuestionList(@Field("grp") grp: String, @Field("fromTs") fromTs: String, @Field("page") page: String,
                        @Field("pageCount") pageCount: String): Call<BaseBean<DataQuestion>>

    // No parameters, so the POST body is empty.
    @POST("getFaqClassify")
    fun getFaqClassify(): Call<BaseBean<List<FaqClassify>>>

    // JSON body; data is a list of Faq.
    @POST("getFaqList")
    fun getFaqList(@Body request: BaseRequest<Any>): Call<BaseBean<List<Faq>>>

    // Three required form fields; reply data is untyped.
    @FormUrlEncoded
    @POST("commitSuggestion")
    fun commitSuggestion(@Field("type") type: String, @Field("content") content: String, @Field("source") source: String): Call<BaseBean<Any>>

    // Paged by fromTs, page and pageCount; data is DataFeedback.
    @FormUrlEncoded
    @POST("getFeedbackList")
    fun getFeedbackList(@Field("fromTs") fromTs: String, @Field("page") page: String, @Field("pageCount") pageCount: String): Call<BaseBean<DataFeedback>>

    // 上传图片，data.qnUrl 为图片地址
    @Multipart
    @POST("commonUploadPic")
    fun commonUploadPic(@Part parts: List<MultipartBody.Part>): Call<BaseBean<Map<String, String>>>

    // JSON body built from BaseRequest; reply data is untyped.
    @POST("postFeedback")
    fun postFeedback(@Body request: BaseRequest<Any>): Call<BaseBean<Any>>

    /*------------------ 礼物 ------------------*/

    @FormUrlEncoded
    @POST("giftDetail")
    fun giftDetail(@Field("giftPrimeId") giftPrimeId: String, @Field("memId") memId: String): Call<BaseBean<GiftCourse>>

    // All six fields are required strings, shareNum included.
    @FormUrlEncoded
    @POST("sendGift")
    fun sendGift(@Field("giftPrimeId") giftPrimeId: String, @Field("memId") memId: String, @Field("giftPicId") giftPicId: String,
                 @Field("shareWord") shareWord: String, @Field("shareNum") shareNum: String,
                 @Field("giftShareUuid") giftShareUuid: String): Call<BaseBean<Any>>

    // Paged by type, page and pageCount into MyGiftCourseListBean.
    @FormUrlEncoded
    @POST("getMyGiftCourseList")
    fun getMyGiftCourseList(@Field("type") type: String, @Field("page") page: String, @Field("pageCount") pageCount: String): Call<BaseBean<MyGiftCourseListBean>>

    /*------------------ 我的课程 ------------------*/

    @FormUrlEncoded
    @POST("getWatchHistory")
    fun getWatchHistory(@Field("fromTs") fromTs: String, @Field("page") page: String, @Field("pageCount") pageCount: String): Call<BaseBean<MyPlayHistoryBean>>

    // The reply shares MyPlayHistoryBean with getWatchHistory and getOfflineList.
    @FormUrlEncoded
    @POST("deleteWatchHistory")
    fun deleteWatchHistory(@Field("ids") ids: String, @Field("type") type: String): Call<BaseBean<MyPlayHistoryBean>>

    // Same paging fields and reply type as getWatchHistory.
    @FormUrlEncoded
    @POST("getOfflineList")
    fun getOfflineList(@Field("fromTs") fromTs: String, @Field("page") page: String, @Field("pageCount") pageCount: String): Call<BaseBean<MyPlayHistoryBean>>

    // Paged by type, page and pageCount into MyCourseListBean.
    @FormUrlEncoded
    @POST("getMyCourseList")
    fun getMyCourseList(@Field("type") type: String, @Field("page") page: String, @Field("pageCount") pageCount: String): Call<BaseBean<MyCourseListBean>>

    /*------------------ 监护 ------------------*/

    @POST("getMonitorList")
    fun getMonitorList(): Call<BaseBean<List<Monitor>>>

    // childrenCode：扫描孩子账号二维码（lewen:会员码）得到的会员码
    @FormUrlEncoded
    @POST("addMonitor")
    fun addMonitor(@Field("childrenCode") childrenCode: String): Call<BaseBean<Any>>

    // JSON body; data is a list of MonitorBoughtRecord.
    @POST("getMonitorBoughtRecord")
    fun getMonitorBoughtRecord(@Body request: BaseRequest<Any>): Call<BaseBean<List<MonitorBoughtRecord>>>

    // JSON body; data is a list of MonitorLearningRecord.
    @POST("getLearningRecord")
    fun getLearningRecord(@Body request: BaseRequest<Any>): Call<BaseBean<List<MonitorLearningRecord>>>
}
