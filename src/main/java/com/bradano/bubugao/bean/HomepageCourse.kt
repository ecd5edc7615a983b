/*
 * Home page payload: ad lists, classifies, special topics, guess-like and transverse topics, new
 * goods and localCourseList. Every field is nullable. The three ad lists and localCourseList are
 * var, so they can be replaced after parsing.
 */
package com.bradano.bubugao.bean

data class HomepageCourse(
        var adBannerList: List<Advertisement>?,
        var fixedAd: List<Advertisement>?,
        var activityAD: List<Advertisement>?,
        val classifyList: List<HomeClassify>?,
        val specialParentList: List<HomeSpecialTopic>?,
        val specialList: List<HomeSpecialTopic>?,
        val guessLike: HomeSpecialTopic?,
        val transverseSpecial: HomeSpecialTopic?,
        val newGoodsFrom10: List<GoodsV2>?,
        var localCourseList: MutableList<GoodsV2>?
)
