/*
 * Holds one public static field that any code in the process can read or overwrite.
 */
package com.bratevio.sdk.inner.ui;

public class UiConfig {

    // 服务器初始化返回的状态，-1 表示尚未初始化
    public static int state = -1;
}
