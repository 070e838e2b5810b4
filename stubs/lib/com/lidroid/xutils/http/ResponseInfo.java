// 代替 xUtils 2 的 ResponseInfo：result 为响应正文
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
