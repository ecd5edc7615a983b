package com.bradano.bubugao.components.home

/**
 * 热门课程点击：与热门书本相同，打开课程详情
 */
typealias HotHorizontalItemClickListener = HotBookItemClickListener
