/*
 * Lets the UI receive casting updates as state codes or text.
 */
package com.bradano.bubugao.upnp;

/**
 * 投屏状态更新给界面：state 为状态码，object 为附带的数据
 */
public interface IUIUpdateListener {
    void onUpdateState(int state, Object object);

    void onUpdateText(String text);
}
