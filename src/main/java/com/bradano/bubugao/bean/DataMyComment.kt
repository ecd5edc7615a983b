/*
 * Wraps a list of DiscussInfo entries under discussInfo.
 */
package com.bradano.bubugao.bean

data class DataMyComment(val discussInfo: List<DiscussInfo>)
