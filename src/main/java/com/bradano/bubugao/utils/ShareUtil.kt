/*
 * Wraps one private SharedPreferences file, "Sysini", with typed save and read helpers. The
 * preferences handle and its single editor live in the companion object, so all instances share
 * them and each new instance reassigns both. Setters stage a change on that editor and commit it
 * synchronously; getters read the shared handle. Defaults for absent keys differ between getters,
 * and string arrays are kept as one '#'-joined string.
 */
package com.bradano.bubugao.utils

import android.content.Context
import android.content.SharedPreferences

class ShareUtil(private val context: Context) {

    init {
        sp = context.getSharedPreferences("Sysini", Context.MODE_PRIVATE)
        editor = sp.edit()
    }

    fun setContent(name: String, content: String) {
        editor.putString(name, content)
        // commit writes to disk before returning; its success flag is ignored here and in every
        // setter below.
        editor.commit()
    }

    //保存用户唯一id
    fun saveUserId(name: String, userId: String) {
        editor.putString(name, userId)
        editor.commit()
    }

    fun getUserId(name: String): String {

        // An absent key yields the literal text "null", not a Kotlin null.
        return sp.getString(name, "null")
    }

    //保存用户登陆token
    fun saveToken(name: String, token: String) {
        editor.putString(name, token)
        editor.commit()
    }

    fun getToken(name: String): String {

        return sp.getString(name, "null")
    }

    //保存用户类型（会员属性）
    fun saveUserType(key: String = "user.type", value: String) {
        editor.putString(key, value)
        editor.commit()
    }

    fun getUserType(key: String): String? {
        return sp.getString(key, null)
    }

    //保存用户昵称、头像、手机号
    fun saveUserName(nick: String) {
        editor.putString("nick.name", nick)
        editor.commit()
    }

    fun getUserName(key: String = "nick.name"): String? {
        return sp.getString(key, null)
    }

    fun saveAvatar(imgUrl: String) {
        editor.putString("avatar", imgUrl)
        editor.commit()
    }

    fun savePhoneNum(mobile: String) {
        editor.putString("phone.num", mobile)
        editor.commit()
    }

    fun getPhoneNum(key: String): String {
        return sp.getString(key, "")
    }

    //设置项
    fun saveSetting(key: String, value: String) {
        editor.putString(key, value)
        editor.commit()
    }

    fun getSetting(key: String): String {
        return sp.getString(key, "")
    }

    fun setIntContent(name: String, content: Int) {
        editor.putInt(name, content)
        editor.commit()
    }

    fun saveLong(key: String, value: Long) {
        editor.putLong(key, value)
        editor.commit()
    }

    fun getLong(key: String): Long {
        return sp.getLong(key, 0)
    }

    // 保存用户登陆状态
    fun setLoginStatus(name: String, isLogin: Boolean) {
        editor.putBoolean(name, isLogin)
        editor.commit()
    }

    //开关
    fun getOpenStatue(name: String): Boolean {
        // Switches default to on: an unset key reads as true, whereas getLoginStatus defaults to
        // false.
        return sp.getBoolean(name, true)
    }

    fun setOpenStatue(name: String, openStatue: Boolean) {
        editor.putBoolean(name, openStatue)
        editor.commit()
    }


    fun getLoginStatus(name: String): Boolean {
        return sp.getBoolean(name, false)
    }

    fun getContent(name: String): String? {
        return sp.getString(name, null)
    }


    fun getIntContent(name: String): Int {
        // Unset int keys read as 1, not 0.
        return sp.getInt(name, 1)
    }

    fun removeContent(name: String) {

        editor.remove(name)
        editor.commit()

    }

    /**
     * Wipes every key in the Sysini file, including id, token and login state.
     */
    fun clearContent() {
        editor.clear()
        editor.commit()
    }

    fun getContentArray(key: String): Array<String> {

        // "a#b#" splits to a, b and an empty piece, and the trailing empty is dropped. A missing
        // key gives "", which ends as an empty array.
        val words = sp.getString(key, "")!!.split("#".toRegex())
            .dropLastWhile { it.isEmpty() }.toTypedArray()

        return words
    }


    fun setContentArray(key: String, values: Array<String>?) {
        var temp = ""
        // A null or empty array leaves the stored value untouched. Otherwise each element gets a
        // trailing '#', so ["a","b"] is stored as "a#b#".
        if (values != null && values.size > 0) {
            for (i in values.indices) {
                temp += values[i]
                temp += "#"
            }
            editor.putString(key, temp)
            editor.commit()
        }
    }


    companion object {

        private lateinit var sp: SharedPreferences
        private lateinit var editor: SharedPreferences.Editor
    }

}
