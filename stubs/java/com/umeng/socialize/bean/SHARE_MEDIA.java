/*
 * Stand-in for the Umeng share SDK's SHARE_MEDIA (no registry serves the SDK): the platforms a
 * share can go to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA
}
