/*
 * Holds compile-time string constants for WeChat and QQ integration: app IDs and secrets, the
 * WeChat Pay merchant number, a mini program username and the fixed package value used when
 * signing payments.
 */
package com.bradano.bubugao.config

object WeChatConfig {


    /**
     * appID
     */
    const val APPID: String = "YOUR_WECHAT_APP_ID"



    /**
     * QQ账号
     */
    const val QQAPPID: String = "YOUR_QQ_APP_ID"

    /**
     * QQ账号
     */
    const val QQAPPSECRET: String = "YOUR_QQ_APP_SECRET"


    /**
     * appsecret
     */
    const val APPSECRET: String = "YOUR_WECHAT_APP_SECRET"



    /**
     * 商户号
     */
    const val PARTNERID: String = "YOUR_WECHAT_PARTNER_ID"

    /**
     * 微信小程序 用户名
     */
    //正式APP
    const val USERNAME: String = "YOUR_MINI_PROGRAM_USERNAME"


    /**
     * 固定值:Sign=WXPay
     */
    const val PACKAGE_VALUE: String = "Sign=WXPay"


}
