// 代替 xUtils 2 的 BitmapLoadFrom：图片来源（本替代只从地址加载）
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	URI
}
