// 代替 xUtils 2 的 StringBody：UTF-8 文字段
package com.lidroid.xutils.http.client.multipart.content;

import org.apache.http.entity.ContentType;

import java.nio.charset.StandardCharsets;

public class StringBody extends org.apache.http.entity.mime.content.StringBody {
	public StringBody(String text) {
		super(text, ContentType.create("text/plain", StandardCharsets.UTF_8));
	}
}
