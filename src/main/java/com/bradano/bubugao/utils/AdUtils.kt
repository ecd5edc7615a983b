/*
 * Reads an ad link string by plain substring matching and either opens the matching screen
 * (adJump) or maps it to a numeric type (getLinkType). Both methods test the same markers in the
 * same order. A link that holds several markers is therefore decided by the first marker that
 * matches, and getLinkType reports the branch that adJump takes. Parameter values are the text
 * after the marker up to the next "&". The coupon center and new-user screens open only for a
 * logged-in user.
 */
package com.bradano.bubugao.utils

import android.content.Context
import android.content.Intent

import com.bradano.bubugao.components.category.CategoryContentListActivity
import com.bradano.bubugao.components.course.CourseDetail2Activity
import com.bradano.bubugao.components.course.NewUserExclusiveActivity
import com.bradano.bubugao.components.home.SpecialTopicActivity
import com.bradano.bubugao.components.mine.coupon.CouponCenterActivity
import com.orhanobut.logger.Logger

object AdUtils {
    /**
     * For example, "a=1&goodsId=88&b=2" opens CourseDetail2Activity with "key.goods.id" set to
     * "88"; a null link does nothing.
     */
    fun adJump(context: Context, adLink: String?) {
        if (adLink == null) {
            return
        }
        // When both markers are present, merchandise= wins; the id is passed on as a string
        // without conversion.
        if (adLink.contains("merchandise=") || adLink.contains("goodsId=")) {
            val from = adLink.indexOf("merchandise=")
            val goodsIdFrom = adLink.indexOf("goodsId=")
            // The text from the marker onward loses every copy of the marker text and is cut at
            // the first "&"; a marker at the end of the link yields an empty id.
            var result = if (from != -1) {
                adLink.substring(from).replace("merchandise=", "").substringBefore("&")
            } else {
                adLink.substring(goodsIdFrom).replace("goodsId=", "").substringBefore("&")
            }
            val intent = Intent(context, CourseDetail2Activity::class.java)
            intent.putExtra("key.goods.id", result)
            context.startActivity(intent)
        } else if (adLink.contains("specialId=")) {
            val from = adLink.indexOf("specialId=")
            // "specialId=12&x=1" gives 12; a value that is not a number makes toInt throw
            // NumberFormatException.
            val result = adLink.substring(from).replace("specialId=", "").substringBefore("&").toInt()
            if (from != -1) {
                val intent = Intent(context, CategoryContentListActivity::class.java)
                intent.putExtra("specialId", result)
                // Both category routes send all four extras: the specialId route sets cat_id to 0,
                // and the catId route sets specialId to 0.
                intent.putExtra("cat_id", 0)
                intent.putExtra("keyword", "")
                intent.putExtra("catId1", 0)
                context.startActivity(intent)
            }
        } else if (adLink.contains("catId=")) {
            val from = adLink.indexOf("catId=")
            val result = adLink.substring(from).replace("catId=", "").substringBefore("&").toInt()
            if (from != -1) {
                val intent = Intent(context, CategoryContentListActivity::class.java)
                intent.putExtra("cat_id", result)
                intent.putExtra("keyword", "")
                intent.putExtra("catId1", 0)
                intent.putExtra("specialId", 0)
                context.startActivity(intent)
            }
        } else if (adLink.contains("couponcenter")) {
            // A user who is not logged in sees a toast asking them to log in, and no screen opens.
            if (!LoginUtil.isLogin(context)) {
                ToastUtil.showToast(context, "该页面需要登录，请登录后再进行操作")
                return
            }
            context.startActivity(Intent(context, CouponCenterActivity::class.java))
        } else if (adLink.contains("newexclusive")) {
            if (!LoginUtil.isLogin(context)) {
                ToastUtil.showToast(context, "该页面需要登录，请登录后再进行操作")
                return
            }
            context.startActivity(Intent(context, NewUserExclusiveActivity::class.java))
        } else if (adLink.contains("activityId=")) {
            val from = adLink.indexOf("activityId=")
            // The activity id goes out as an Int under "special.id", with an empty name and
            // classify.type "1".
            val result = adLink.substring(from).replace("activityId=", "").substringBefore("&").toInt()
            if (from != -1) {
                val intent = Intent(context, SpecialTopicActivity::class.java)
                intent.putExtra("special.id", result)
                intent.putExtra("special.name", "")
                intent.putExtra("classify.type", "1")
                context.startActivity(intent)
            }
        } else {
            // Links that match no marker are only logged.
            Logger.d("不能解析的ad_link")
        }
    }

    /**
     * Mirrors adJump's branch order, so for example "catId=5&specialId=2" is reported as
     * SPECIAL_DETAIL; a null or unmatched link gives NONE_HANDLER.
     */
    fun getLinkType(adLink: String?): Int {
        if (adLink == null) {
            return NONE_HANDLER
        }
        if (adLink.contains("merchandise=") || adLink.contains("goodsId=")) {
            return GOODS_DETAIL
        } else if (adLink.contains("specialId=")) {
            return SPECIAL_DETAIL
        } else if (adLink.contains("catId=")) {
            return THREE_LEVEL
        } else if (adLink.contains("couponcenter")) {
            return COUPON_CENTER
        } else if (adLink.contains("newexclusive")) {
            return NEW_USER
        } else if (adLink.contains("activityId=")) {
            return NEW_SPECIAL_TOPIC
        }
        return NONE_HANDLER
    }

    /**
     * The value -1 marks a null or unrecognised link; the recognised types use the values 2
     * through 7.
     */
    const val NONE_HANDLER = -1
    const val SPECIAL_DETAIL = 3 //专题二级页面
    const val THREE_LEVEL = 4 //专题三级页面
    const val GOODS_DETAIL = 2 //商品详情
    const val COUPON_CENTER = 5 //优惠券中心
    const val NEW_USER = 6//新人专享
    const val NEW_SPECIAL_TOPIC = 7 //新专题
}
