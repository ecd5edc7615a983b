/*
 * Lecturer with a nullable name plus image URL and slogan.
 */
package com.bradano.bubugao.bean

data class Lecturer(val leName: String?, val leImgUrl: String, val leSlogan: String)
