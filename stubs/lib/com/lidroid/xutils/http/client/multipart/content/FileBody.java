// 代替 xUtils 2 的 FileBody：文件段
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;

public class FileBody extends org.apache.http.entity.mime.content.FileBody {
	public FileBody(File file) {
		super(file);
	}
}
