package d.d.a.b.a.b;

import android.content.Context;

/**
 * 数据库框架配置：是否加密数据库
 */
public class f_2 {
    private static final f_2 INSTANCE = new f_2();
    private boolean encrypt = true;

    public static f_2 c() {
        return INSTANCE;
    }

    /**
     * @param encrypt 是否使用密码打开数据库
     * @param debug   调试模式
     */
    public void a(Context context, boolean encrypt, boolean debug) {
        this.encrypt = encrypt;
    }

    boolean isEncrypt() {
        return encrypt;
    }
}
