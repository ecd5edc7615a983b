/*
 * Question list as rows, each a nullable title and content.
 */
package com.bradano.bubugao.bean

data class DataQuestion(val rows: List<Row>) {

    data class Row(val title: String?, val content: String?)
}
