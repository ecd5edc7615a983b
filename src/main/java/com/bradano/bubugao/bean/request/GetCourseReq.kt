/*
 * Course request carrying a mutable list of GoodsNum entries.
 */
package com.bradano.bubugao.bean.request

import com.bradano.bubugao.bean.GoodsNum

data class GetCourseReq(val goodsList: MutableList<GoodsNum>)
