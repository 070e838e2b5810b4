// 代替 xUtils 2 的 RequestParams：只有文字参数时发 UTF-8 表单，有文件时发 multipart（httpmime）
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final List<NameValuePair> texts = new ArrayList<NameValuePair>();
	private final List<Object[]> files = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		texts.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, File file) {
		files.add(new Object[] { name, file });
	}

	/** 供 HttpUtils 使用：按参数组装请求 */
	public HttpUriRequest buildRequest(HttpRequest.HttpMethod method, String url) {
		RequestBuilder rb = RequestBuilder.create(method.name()).setUri(url).setCharset(StandardCharsets.UTF_8);
		if (files.isEmpty()) {
			for (NameValuePair p : texts) {
				rb.addParameter(p);
			}
			return rb.build();
		}
		MultipartEntityBuilder mb = MultipartEntityBuilder.create()
				.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(StandardCharsets.UTF_8);
		ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
		for (NameValuePair p : texts) {
			mb.addTextBody(p.getName(), p.getValue() == null ? "" : p.getValue(), text);
		}
		for (Object[] f : files) {
			mb.addPart((String) f[0], new FileBody((File) f[1]));
		}
		return rb.setEntity(mb.build()).build();
	}
}
