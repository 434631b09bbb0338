/*
 * Callback interface that receives a ContentValues set through accept.
 */
package com.melrelix.easyfinder.callback;

import android.content.ContentValues;

public interface ValuesConsumer {
    /**
     * 回调参数
     */
    public void accept(ContentValues values);
}
