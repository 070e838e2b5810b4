// 代替 xUtils 2 的 HttpException：请求失败（非 2xx 或 IO 错误）
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
