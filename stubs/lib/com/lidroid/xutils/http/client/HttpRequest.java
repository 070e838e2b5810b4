// 代替 xUtils 2 的 HttpRequest：只留请求方法
package com.lidroid.xutils.http.client;

public final class HttpRequest {
	public enum HttpMethod {
		GET, POST
	}

	private HttpRequest() {
	}
}
