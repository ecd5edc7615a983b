package com.bradano.bubugao.components.mine.coupon

private const val CATEGORY_COU_DATA = "cat.cou.data"
const val CATEGORY_TYPE = "cat.type"
const val TYPE_COMMON = "100"
const val TYPE_BOOK = "0"
const val TYPE_VIDEO = "1"
const val TYPE_AUDIO = "2"
const val TYPE_COMBO = "3"//套餐
const val TYPE_ALL = "0,1,2,3,100"
