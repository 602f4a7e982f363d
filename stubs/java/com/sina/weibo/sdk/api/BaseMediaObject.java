// Stand-in for the Sina Weibo SDK media object base: the common type of what a WeiboMessage carries.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
