// 代替 xUtils 2 的 MultipartEntity：httpmime 的 multipart 正文，浏览器兼容模式、UTF-8
package com.lidroid.xutils.http.client.multipart;

import org.apache.http.entity.mime.HttpMultipartMode;

import java.nio.charset.StandardCharsets;

@SuppressWarnings("deprecation")
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
	public MultipartEntity() {
		super(HttpMultipartMode.BROWSER_COMPATIBLE, null, StandardCharsets.UTF_8);
	}
}
