/*
 * Turns HTML into plain text by deleting script and style blocks with their content, then every
 * remaining tag, and trimming the result; null yields an empty string.
 */
package com.bradano.bubugao.utils.ktx

import java.util.regex.Pattern

fun String?.filterHtmlTag(): String {
    if (this == null) return ""
    var result: String = this
    val regEx_script = "<script[^>]*?>[\\s\\S]*?</script>"
    val regEx_style = "<style[^>]*?>[\\s\\S]*?</style>"
    val regEx_html = "<[^>]+>"
    val p_scrpit = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE)
    val m_scrpit = p_scrpit.matcher(result)
    result = m_scrpit.replaceAll("")
    //过滤style
    val p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE)
    val m_style = p_style.matcher(result)
    result = m_style.replaceAll("")
    //过滤html tag
    val p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE)
    val m_html = p_html.matcher(result)
    // Blocks are removed before tags so their inner text is dropped: "<p>a<script>x</script>b</p>"
    // becomes "<p>ab</p>", then "ab".
    result = m_html.replaceAll("")
    return result.trim()//返回文本字符串
}
