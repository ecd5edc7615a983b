/*
 * Holds login state and the shopping-cart count in companion fields, so any code can read them
 * without an instance. onCreate stores the application as the shared context and reloads the saved
 * user id, token and user type. It then registers itself on the event bus, so onEvent keeps
 * shopCarNum in step with cart events.
 */
package com.bradano.bubugao

import android.app.Application
import android.content.Context
import com.bradano.bubugao.eventbus.BusEvent
import com.bradano.bubugao.eventbus.EventBusManager
import com.bradano.bubugao.utils.ShareUtil
import org.greenrobot.eventbus.Subscribe

class AppApplication : Application() {

    // 渠道号
    val channel: String
        get() = Companion.channel

    override fun onCreate() {
        super.onCreate()
        // Set first so that applicationContext() works. Calling it before onCreate runs throws,
        // because the field is lateinit.
        context = this
        // 恢复上次登录的用户
        val shareUtil = ShareUtil(this)
        AppApplication.userId = shareUtil.getUserId("user_id")
        AppApplication.token = shareUtil.getToken("token")
        AppApplication.userType = shareUtil.getUserType("user.type")
        EventBusManager.getInstance().register(this)
    }

    /**
     * 购物车数量：加入购物车、购物车列表、下单后发出的 update_shop_car_num（equal 为设置，否则为减少）
     */
    @Subscribe
    fun onEvent(event: BusEvent) {
        if (event.mTarget == "update_shop_car_num") {
            // Example: with shopCarNum at 5 and num at 2, an equal event sets 2 and any other
            // event leaves 3.
            shopCarNum = if (event.equal) event.num else shopCarNum - event.num
        }
    }

    companion object {
        private lateinit var context: Context

        val channel = "official"

        @JvmField
        var userId: String? = null
        @JvmField
        var token: String? = null
        var userType: String? = null
        var avatar: String? = null
        var nickname: String? = null
        var shopCarNum = 0

        fun getUserId() = userId

        fun setUserId(id: String?) {
            userId = id
        }

        fun getToken() = token

        fun setToken(t: String?) {
            token = t
        }

        fun applicationContext() = context
    }
}
