/*
 * Feedback history as rows, each with feedback text, message content, date and sender.
 */
package com.bradano.bubugao.bean

data class DataFeedback(val rows: List<Row>) {

    data class Row(
            val feedback: String,
            val msgContent: String,
            val msgDate: String?,
            val msgSender: String?
    )
}
