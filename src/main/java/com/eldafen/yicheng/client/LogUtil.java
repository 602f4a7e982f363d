/*
 * Makes log tags: "Androidpn_" plus the class's simple name, e.g. Androidpn_LogUtil.
 */
package com.eldafen.yicheng.client;

/** 类描述:日志工具类 */
public class LogUtil {

    /**返回日志tag*/
    public static String makeLogTag(Class cls) {
        return "Androidpn_" + cls.getSimpleName();
    }
}
