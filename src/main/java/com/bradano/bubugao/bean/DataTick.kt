/*
 * Response holding a nullable score string.
 */
package com.bradano.bubugao.bean

data class DataTick(val score: String?)
