/*
 * Goods list response pairing the shared BaseBean.Meta with a DataGoods payload.
 */
package com.bradano.bubugao.bean

import com.bradano.bubugao.base.callback.BaseBean

data class GoodsListBean(val meta: BaseBean.Meta, val data: DataGoods)
