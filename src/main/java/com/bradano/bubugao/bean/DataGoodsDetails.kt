package com.bradano.bubugao.bean

/**
 * 商品详情：goodsFlag 为 "0" 时是实物；validCourse 为 "Y" 时已购课程
 */
data class DataGoodsDetails(
        val goodsId: String,
        val goodsName: String,
        val goodsDesc: String,
        val goodsFlag: String,
        val groupFlag: String,
        val activeStatus: String,
        val validCourse: String,
        val validBookingId: String,
        val validCourseId: String,
        val myCollect: String?,
        val myPurchase: String,
        val price: Double,
        val priceOrg: String?,
        val purchaseTtl: String?,
        val repliedAll: String?,
        var cartCount: Int,
        val goodsImgUrl: String,
        val imgUrl: List<ImgUrl>?,
        val detail: List<Detail>,
        val discussInfo: List<DiscussInfo>?,
        val catalog: List<Catalog>?,
        val groupGoods: List<GroupGoods>?,
        val labelList: List<LabelGoodsDetails>?,
        val lecturer: Lecturer?,
        val lastplay: Child?,
        val guessUlike: GuessUlike?
)
