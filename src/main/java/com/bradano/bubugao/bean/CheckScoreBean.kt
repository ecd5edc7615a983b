/*
 * Response holding a nullable total score kept as a string.
 */
package com.bradano.bubugao.bean

data class CheckScoreBean(val totalScore: String?)
