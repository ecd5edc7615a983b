/*
 * ImgInfo is an alias of ReplyImage, so the two names denote one type.
 */
package com.bradano.bubugao.bean

typealias ImgInfo = ReplyImage
