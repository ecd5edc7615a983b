package com.bradano.bubugao.components.mine

import com.bradano.bubugao.components.mine.setting.UpdatePasswordActivity

/**
 * 个人信息页的修改登录密码，与账号安全里的修改密码相同
 */
class UpdateLoginPasswordActivity : UpdatePasswordActivity()
