// Stands in for the Umeng social share SDK's SHARE_MEDIA platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, QZONE, QQ, WEIXIN, WEIXIN_CIRCLE, TENCENT
}
