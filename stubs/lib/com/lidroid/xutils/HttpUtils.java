// 代替 xUtils 2 的 HttpUtils：请求交给 Apache httpclient 4.5 在后台线程执行，结果回调到主线程
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	/** 所有请求共用的后台线程池（守护线程） */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "HttpUtils");
		t.setDaemon(true);
		return t;
	});
	/** 连 http 与 https（https 按系统信任的证书和主机名校验）；每次请求新建连接，服务端重启后不会用到旧连接 */
	private static final CloseableHttpClient CLIENT = HttpClients.custom()
			.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory())
					.register("https", SSLConnectionSocketFactory.getSocketFactory()).build()))
			.setConnectionReuseStrategy(NoConnectionReuseStrategy.INSTANCE)
			.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(15000).setSocketTimeout(15000).build())
			.build();

	/** 后台发送请求；onStart、onSuccess、onFailure 都在主线程回调，非 2xx 或 IO 错误算失败 */
	public void send(final HttpRequest.HttpMethod method, final String url, RequestParams params,
			final RequestCallBack<String> callBack) {
		final RequestParams p = params != null ? params : new RequestParams();
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(callBack::onStart);
		EXECUTOR.execute(() -> {
			String body = null;
			HttpException error = null;
			try (CloseableHttpResponse resp = CLIENT.execute(p.buildRequest(method, url))) {
				body = resp.getEntity() == null ? "" : EntityUtils.toString(resp.getEntity(), StandardCharsets.UTF_8);
				int code = resp.getStatusLine().getStatusCode();
				if (code < 200 || code >= 300) {
					error = new HttpException(resp.getStatusLine().toString(), null);
				}
			} catch (Exception e) {
				error = new HttpException(e.toString(), e);
			}
			final String text = body;
			final HttpException err = error;
			main.post(() -> {
				if (err == null) {
					callBack.onSuccess(new ResponseInfo<String>(text));
				} else {
					callBack.onFailure(err, err.getMessage());
				}
			});
		});
	}
}
