package com.bradano.bubugao.bean

data class ImgInfo(val imgUrl: String)
