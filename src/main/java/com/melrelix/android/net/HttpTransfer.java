/*
 * Runs one HTTP GET or POST synchronously on the calling thread and returns an int code. The code
 * is 0 for success, 2 for a socket or connect timeout on POST, 3 for a cancel on POST, an HTTP
 * status outside 200–206 on POST, and 1 for anything else. GET maps every failure to 1. Each
 * request opens a connection, possibly through the proxy NetworkUtils returns, and applies
 * configureConnection. A POST then streams a file slice or a byte array. readResponse finally
 * hands the body to the TransferListener chunk by chunk. The listener's isCancelled is polled
 * between steps and chunks.
 */
package com.melrelix.android.net;

import android.content.Context;
import android.text.TextUtils;

import com.melrelix.android.NetworkUtils;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.NqLogger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 负责HTTP连接的处理.
 * 
 * 在当前线程同步工作, 通过{@code TransferListener#onDataReceived()}方法
 * 接收最新收到的数据.
 */
public class HttpTransfer {
	private Context context;
	private TransferListener listener;

	private String contentType = "application/octet-stream";
	/**
	 * Range and referer are one-shot: configureConnection adds the header and then clears the
	 * field.
	 */
	private String range = null;
	private String referer = null;
	/**
	 * Defaults are 15000 ms to connect and 45000 ms to read; setTimeouts keeps them when given
	 * non-positive values.
	 */
	private int connectTimeoutMs = 15*1000;
	private int readTimeoutMs = 45*1000;
	
	/**
	 * 构造一个HttpTransfer实例.
	 * 
	 * @param context
	 * @param listener
	 */
	public HttpTransfer(Context context, TransferListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * 打开URL连接
	 * @param url
	 */
	private HttpURLConnection openConnection(URL url) throws IOException {
		Proxy proxy = null;
		try {
			// 获取代理
			proxy = NetworkUtils.getProxy(context);
		} catch (Exception e) {
			// A failed proxy lookup is only printed, and the connection then goes direct.
			e.printStackTrace();
		}

		if (proxy != null) {
			// 通过代理连接
			return (HttpURLConnection) url.openConnection(proxy);
		} else {
			// 直接连接
			return (HttpURLConnection) url.openConnection();
		}
	}
	
	/**
	 * 接收HTTP Response（Header和Body）.
	 */
	private void readResponse(HttpURLConnection conn) throws HttpResponseException, IOException {
		
		String tag = "NqHttp";

		LogUtil.debug(tag,"recvResponse()");
		// getResponseCode blocks until the status line arrives, so cancel is checked again after
		// it.
		int code = conn.getResponseCode();
		LogUtil.debug(tag,"responseCode is " + code);
		
		if (listener.isCancelled()) {
			throw new HttpResponseException(this, 3);
		} else if ((code < 200) || (code > 206)) {
			throw new HttpResponseException(this, code);
		}
		
		InputStream in = new BufferedInputStream(conn.getInputStream());
		if (listener.isCancelled()) {
			throw new HttpResponseException(this, 3);
		}
		
		// 先找到content length
		listener.onContentLength(conn.getContentLength());
		
		byte[] bytes = new byte[2048];
		int recvCount = 0;
		
		LogUtil.debug(tag,"recvResponse() ongoing...");
		// The 2048-byte buffer is reused, so only the first recvCount bytes of each read are valid
		// for the listener.
		while ((recvCount = in.read(bytes, 0, bytes.length)) != -1) {
			if (listener.isCancelled()) {
				in.close();
				throw new HttpResponseException(this, 3);
			}
			
			try {
				listener.onDataReceived(bytes, recvCount);
			} catch (Exception e) {
				in.close();
				// The stream is closed before a listener failure is rethrown, for example an
				// IOException while writing to the task's output file.
				throw e;
			}
		}
		LogUtil.debug(tag,"recvResponse() ending...");
		in.close();
	}

	/**
	 * 配置HTTP连接参数.
	 * @param conn
	 * @param method
	 * @param length
	 * @throws ProtocolException
	 */
	private void configureConnection(HttpURLConnection conn, String method, int length)
	throws ProtocolException {

		//如果是POST,则开启输出;否则关闭输出
		conn.setDoOutput("POST".equals(method));
		conn.setDoInput(true);
		conn.setRequestMethod(method);
		conn.setUseCaches(false);
		conn.setInstanceFollowRedirects(true);

		conn.setRequestProperty("Accept", "*/*");//客户端可以接受的文件类型
		
		// Asks the server to close the connection after this single exchange.
		conn.setRequestProperty("Connection", "close");
		
		// on post
		if ("POST".equals(method)) {
			// 发送数据到服务器时文件内容的类型
			conn.setRequestProperty("Content-Type", contentType);
			
			// set fixed-content-length by following way
			conn.setFixedLengthStreamingMode(length);
		}

		// 连接超时
		conn.setConnectTimeout(connectTimeoutMs);

		// 读取超时
		conn.setReadTimeout(readTimeoutMs);

		// 头信息
		if (!TextUtils.isEmpty(range)) {
			conn.setRequestProperty("Range", range);
			// Cleared immediately so a later request on the same instance does not repeat the
			// header.
			range = null;
		}

		if (!TextUtils.isEmpty(referer)) {
			conn.setRequestProperty("Referer", referer);
			referer = null;
		}
	}
	
	/**
	 * 发送FilePost请求
	 * @param filePath
	 * @param offset
	 * @param length
	 * @throws HttpResponseException
	 * @throws IOException
	 */
	private void sendFile(HttpURLConnection conn, String filePath, int offset, int length)
	throws HttpResponseException, IOException {
		// connect opens the link; the body is written afterwards through getOutputStream.
		conn.connect();
		
		if (listener.isCancelled()) {
			throw new HttpResponseException(this, 3);
		}
		// Stage marker logged through NqLogger once the connection is up.
		NqLogger.logPair("9000", "2");
		
		OutputStream out = conn.getOutputStream();
		if (listener.isCancelled()) {
			throw new HttpResponseException(this, 3);
		}
		
		// skip file content until offset
		BufferedInputStream fileIn = new BufferedInputStream(new FileInputStream(filePath));
		// Skips to offset so the body is the file bytes from offset to offset+length.
		if (offset > 0) {
			fileIn.skip(offset);
		}
		
		byte[] bytes = new byte[2048];
		int totalValidCount = 0;
		int recvCount = 0;
		int noWriteValidCount = 0;
		int readCount = 0;
		
		while (length > totalValidCount) {
			if (listener.isCancelled()) {
				fileIn.close();
				out.close();
				throw new HttpResponseException(this, 3);
			}
			
			noWriteValidCount = length - totalValidCount;
			// Reads at most what is still owed. For example, a length of 5000 gives reads of 2048,
			// 2048 and 904, matching the fixed streaming length set by configureConnection.
			readCount = noWriteValidCount >= bytes.length ? bytes.length : noWriteValidCount;
			
			recvCount = fileIn.read(bytes, 0, readCount);
			// An early end of file stops the loop with fewer than length bytes sent.
			if (recvCount == -1) {	// read end
				break;
			}
			
			totalValidCount += recvCount;
			try {
				out.write(bytes, 0, recvCount);
				out.flush();
				// Reported per chunk after flushing, for example 2048, 2048 and then 904.
				listener.onBytesSent(recvCount);
			} catch (Exception e) {
				fileIn.close();
				out.close();
				throw e;
			}
		}

		fileIn.close();
		out.close();
	}
	
	/**
	 * 发送BytesPost请求
	 * @param body
	 * @throws HttpResponseException
	 * @throws IOException
	 */
	private void sendBytes(HttpURLConnection conn, byte[] body)
	throws HttpResponseException, IOException {
		conn.connect();
		
		if (listener.isCancelled()) {
			throw new HttpResponseException(this, 3);
		}
		NqLogger.logPair("9000", "2");
		
		OutputStream out = conn.getOutputStream();
		if (listener.isCancelled()) {
			throw new HttpResponseException(this, 3);
		}
		
		ByteArrayInputStream bais = new ByteArrayInputStream(body);
		byte[] bytes = new byte[2048];
		int recvCount = 0;
		
		// Copies the body in chunks of up to 2048 bytes; an empty body returns -1 at once and
		// sends nothing.
		while ((recvCount = bais.read(bytes, 0, bytes.length)) != -1) {
			if (listener.isCancelled()) {
				bais.close();
				out.close();
				throw new HttpResponseException(this, 3);
			}
			
			out.write(bytes, 0, recvCount);
			out.flush();
			
			try {
				listener.onBytesSent(recvCount);
			} catch (Exception e) {
				bais.close();
				out.close();
				throw e;
			}
		}
		
		bais.close();
		out.close();
	}
	
	/**
	 * 检查文件的有效范围
	 * @param filePath
	 * @param offset
	 * @param length
	 */
	private boolean isValidFileRange(String filePath, int offset, int length) {
		boolean valid = false;
		
		// Needs offset >= 0, a positive length, an existing file, and a slice that ends within it.
		// For example, with a 1000-byte file, offset 900 and length 100 pass, but length 101
		// fails.
		if ((offset >= 0) && (length > 0)) {
			File file = new File(filePath);
			
			if ((file != null) && file.exists()) {
				int fileLength = (int) file.length();
				
				if ((offset + length) <= fileLength) {
					valid = true;
				}
			}
		}
		
		return valid;
	}
	
	/**
	 * 同步执行HTTP FilePost请求.
	 * 
	 * 每次发送或接收到数据,在当前工作线程回调更新(不同于Handler机制),
	 * 即@TransferListener#onDataReceived()方法.
	 * 
	 * @param url 地址
	 * @param filePath 待发送文件的绝对路径名
	 * @param fileOffset 相对于文件头部的偏移量, 表示文件片段的起始点
	 * @param fileLength 待发送文件的长度
	 * @return 本次POST请求操作的结果.
	 */
	public int postFile(String url, String filePath, int fileOffset, int fileLength) {
		int code = 0;

		try {
			//判断FileRange是否有效
			if (!isValidFileRange(filePath, fileOffset, fileLength)) {
				throw new Exception("NqHttpWrongArgument");
			}
			URL realURL = new URL(url);
			NqLogger.markStart(url);
			HttpURLConnection conn = openConnection(realURL);
			NqLogger.logPair("9000", "1");
			
			// fileLength becomes the fixed streaming length, so the body must be exactly that many
			// bytes.
			configureConnection(conn, "POST", fileLength);
			sendFile(conn, filePath, fileOffset, fileLength);
			NqLogger.logPair("9000", "3");
			
			//返回值的代码部分
			readResponse(conn);
			NqLogger.logPair("9000", "4");
		} catch (Exception e) {
			e.printStackTrace();
			// Timeouts map to 2 and HttpResponseException to its code; every other exception maps
			// to 1.
			if ((e instanceof SocketTimeoutException) || (e instanceof ConnectTimeoutException)) {
				// 连接超时
				code = 2;
			} else if (e instanceof HttpResponseException) {
				code = ((HttpResponseException) e).getCode();
			} else {
				code = 1;
			}
			// Each failure code is logged before returning; success falls through with 0.
			NqLogger.logTriple("9000", "9", "" + code);
		}
		
		return code;
	}
	
	/**
	 * 同步执行HTTP BytesPost请求.
	 * 
	 * 每次发送或接收到数据,在当前工作线程回调更新(不同于Handler机制),
	 * 即@TransferListener#onDataReceived()方法.
	 * 
	 * @param url 地址
	 * @param body 待发送的数据
	 * @return 本次POST请求操作的结果.
	 */
	public int postBytes(String url, byte[] body) {
		int code = 0;

		try {
			URL realURL = new URL(url);
			NqLogger.markStart(url);
			HttpURLConnection conn = openConnection(realURL);
			NqLogger.logPair("9000", "1");
			
			// body.length sets the fixed streaming length; a null body throws here and yields 1.
			configureConnection(conn, "POST", body.length);
			sendBytes(conn, body);
			NqLogger.logPair("9000", "3");
			
			//返回值的代码部分
			readResponse(conn);
			NqLogger.logPair("9000", "4");
		} catch (Exception e) {
			e.printStackTrace();
			if ((e instanceof SocketTimeoutException) || (e instanceof ConnectTimeoutException)) {
				// 连接超时
				code = 2;
			} else if (e instanceof HttpResponseException) {
				code = ((HttpResponseException) e).getCode();
			} else {
				code = 1;
			}
			NqLogger.logTriple("9000", "9", "" + code);
		}
		
		return code;
	}

	/**
	 * 设置下次HTTP连接的超时时间(Timeout)参数. 内部以毫秒为单位.
	 * 
	 * @param connectTimeout 连接超时值
	 * @param readTimeout 读取超时值
	 */
	public void setTimeouts(int connectTimeout, int readTimeout) {
		// Non-positive values leave the current setting, so a task's unset 0 keeps 15000 and 45000
		// ms.
		if (connectTimeout > 0) {
			connectTimeoutMs = connectTimeout;
		}
		if (readTimeout > 0) {
			readTimeoutMs = readTimeout;
		}
	}

	/**
	 * 设置下次HTTP连接请求使用的Content Type头.
	 * @param type
	 */
	public void setContentType(String type) {
		// A null or empty type keeps the previous one, which starts as application/octet-stream.
		if (!TextUtils.isEmpty(type)) {
			contentType = type;
		}
	}

	/**
	 * 设置下次HTTP连接的Range头信息, 用于断点续传.
	 * @param range
	 */
	public void setRange(String range) {
		// Applies to the next connection only; null or empty sends no Range header.
		this.range = range;
	}

	/**
	 * 设置下次HTTP连接的Referer.
	 * @param url
	 */
	public void setReferer(String url) {
		this.referer = url;
	}

	/**
	 * 执行HTTP Get请求.
	 * 
	 * 每次发送或接收到数据,在当前工作线程回调更新(不同于Handler机制),
	 * 即@TransferListener#onDataReceived()方法.
	 * 
	 * @param url 地址
	 * @return 本次GET操作的结果
	 */
	public int get(String url) {
		int code = 0;

		try {
			URL realURL = new URL(url);
			HttpURLConnection conn = openConnection(realURL);

			// 配置
			configureConnection(conn, "GET", 0);
			
			//返回值的代码部分
			readResponse(conn);
		} catch (Exception e) {
			e.printStackTrace();
			// For GET every failure, including a cancel or an HTTP error status, becomes 1.
			code = 1;
		}
		
		return code;
	}
}
