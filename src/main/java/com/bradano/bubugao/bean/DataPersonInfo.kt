/*
 * Profile with nick, avatar, mobile, sex, an optional member code, AreaInfo, ExtInfo counters and
 * an optional property list.
 */
package com.bradano.bubugao.bean

/**
 * 个人信息：callFlag 不为空时已绑定微信
 */
data class DataPersonInfo(
        val nick: String,
        val imgUrl: String,
        val mobile: String,
        val sex: String,
        val memCode: String?,
        val callFlag: String,
        val authInfo: AreaInfo,
        val extInfo: ExtInfo,
        val memProperties: List<MemProperty>?
) {

    /**
     * All ExtInfo values are strings. signed is the only var, so it can be changed on the existing
     * instance without copying.
     */
    data class ExtInfo(
            var signed: String,
            val collectCourse: String,
            val collectArticle: String,
            val newCoupon: String,
            val payedCourse: String
    )
}
