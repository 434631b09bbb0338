/*
 * Runs one asynchronous HTTP job at a time. The job is a download to a file, a resumed download
 * into a file at an offset, or a POST of a file slice or byte array whose response is kept in
 * memory. Each start method checks that no job is active, resets state, picks a sink and launches
 * a worker thread that reports through this task as its TransferListener. The worker identity and
 * the volatile running flag decide which thread may store data and report a result, so cancel only
 * clears them. Progress and results reach the callback through a Handler bound to the thread that
 * built the task.
 */
package com.melrelix.android.net;

import android.content.Context;
import android.os.Handler;

import com.melrelix.easyfinder.core.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class TransferTask implements TransferListener {
	Context context;
	TransferCallback callback; // 上层回调对象

	/**
	 * new Handler() binds to the constructing thread's Looper, so that thread needs one and runs
	 * every posted callback.
	 */
	Handler handler;
	
	// 任务线程
	volatile Thread worker;
	/**
	 * Written by the caller and read by the worker, hence volatile; a job is active while running
	 * is true and worker is set.
	 */
	volatile boolean running;
	
	// Post messages
	Runnable recvProgressRunnable = new RecvProgressRunnable(this);
	Runnable sentProgressRunnable = new SentProgressRunnable(this);
	/**
	 * Each runnable is a single reused instance, so one removeCallbacks drops every pending copy.
	 */
	Runnable finishRunnable = new FinishRunnable(this);
	
	// 任务信息
	String url = null;
	byte[] postBody = null;
	String filePath = null;
	int fileOffset = 0;
	int fileLength = 0;
	int receivedBytes = 0;
	int sentBytes = 0;
	/**
	 * Set by the worker and read by finishTransaction on the Handler thread.
	 */
	int result;
	private int contentLength = 0;
	/**
	 * One sink is set per job: responseBuffer for posts, fileOut for downloads, randomFile for
	 * resumed downloads.
	 */
	private ByteArrayOutputStream responseBuffer = null;
	private FileOutputStream fileOut = null;
	private RandomAccessFile randomFile = null;
	
	// HTTP 请求信息
	private String contentType = null;
	private String range = null;
	private String referer = null;
	/**
	 * 0 means unset; HttpTransfer ignores non-positive timeouts and keeps its defaults.
	 */
	private int connectTimeoutMs = 0;
	private int readTimeoutMs = 0;
	
	public TransferTask(Context context, TransferCallback callback) {
		this.context = context;
		this.callback = callback;
		this.handler = new Handler();
		
		this.running = false;
		this.worker = null;
	}
	
	void configureTransfer(HttpTransfer transfer) {
		if (transfer != null) {
			// Runs on the worker thread. Range and referer are cleared below so they affect only
			// this job; a null contentType leaves the transfer's default.
			transfer.setContentType(contentType);
			
			transfer.setRange(range);
			range = null;
			
			transfer.setReferer(referer);
			referer = null;

			transfer.setTimeouts(connectTimeoutMs, readTimeoutMs);
		}
	}
	
	/**
	 * 重置Transfer Task的可修改数据.
	 */
	private void resetState() {
		// Closes any open sink, ignoring close errors, and then clears the job data. Called before
		// each start, after a finish and on a cancel.
		if (responseBuffer != null) {
			try {
				responseBuffer.close();
			} catch (Exception e) {
			}
			responseBuffer = null;
		}
		if (fileOut != null) {
			try {
				fileOut.close();
			} catch (Exception e) {
			}
			fileOut = null;
		}
		if (randomFile != null) {
			try {
				randomFile.close();
			} catch (Exception e) {
			}
			randomFile = null;
		}
		url = null;
		postBody = null;
		filePath = null;
		fileOffset = 0;
		fileLength = 0;
		receivedBytes = 0;
		sentBytes = 0;
		result = 0;
	}
	
	/**
	 * 执行BytesPostThread线程.
	 */
	private void startBytesPostThread() {
		worker = new BytesPostThread(this);
		
		try {
			// running is set before start so the worker's first isCancelled sees an active job. If
			// start throws, both fields are restored and the exception goes to the caller.
			running = true;
			worker.start();
		} catch (Exception ex) {
			worker = null;
			running = false;
			throw ex;
		}
	}
	
	private void startFilePostThread() {
		LogUtil.debug("NqHttpWrapper","doFilePost()");
		worker = new FilePostThread(this);

		try {
			running = true;
			worker.start();
		} catch (Exception ex) {
			worker = null;
			running = false;
			throw ex;
		}
	}
	
	/**
	 * 执行GetThread线程.
	 */
	private void startDownloadThread() {
		worker = new GetThread(this);
		
		try {
			running = true;
			worker.start();
		} catch (Exception ex) {
			worker = null;
			running = false;
			throw ex;
		}
	}
	
	/**
	 * 当前任务执行完成后, 让上层回调.
	 * 由FinishRunnable调用.
	 */
	final void finishTransaction() {
		LogUtil.debug("NqHttpWrapper", "finishTransaction()...");
		// Data and result are read before resetState clears them; downloads deliver null data
		// because their body went to a file.
		byte[] data = (responseBuffer != null) ? responseBuffer.toByteArray() : null;
	    int resultCode = result;
	    
	    // The task is idle again before the callback runs, so the callback may start a new job.
	    running = false;
	    worker = null;

	    resetState();

	    callback.notifyTransResult(resultCode, data);
	}
	
	@Override
	public void onBytesSent(int length) {
		// only in worker thread
		if (Thread.currentThread() == worker) {
			// Counts only the registered worker's bytes; calls from a cancelled worker are
			// dropped.
			sentBytes += length;
			handler.post(sentProgressRunnable);
		}
	}
	
	/**
	 * 设置超时参数. 单位: ms
	 * @param connectTimeout
	 * @param readTimeout
	 */
	public void setTimeouts(int connectTimeout, int readTimeout) {
		// Stored as given; HttpTransfer.setTimeouts later ignores values <= 0.
		connectTimeoutMs = connectTimeout;
		readTimeoutMs = readTimeout;
	}
	
	/**
	 * 设置上层回调对象.
	 * 
	 * @param callback
	 */
	public void setListener(TransferCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * 设置HTTP请求头的Range参数.
	 * @param range
	 */
	public void setRange(String range) {
		this.range = range;
	}

	/**
	 * 执行Http GET异步任务.
	 * @param url
	 * @param outputFile
	 */
	public void startDownload(String url, String outputFile) throws Exception {
		// Only one job may run at a time; starting another while one is active throws.
		if (running || (worker != null)) {
			throw new Exception("NqHttpAlreadyRunning");
		}
		
		resetState();
		
		// Creates or truncates the output file before any thread starts; a failure here throws
		// with no worker launched.
		fileOut = new FileOutputStream(outputFile);
		this.url = url;
		this.receivedBytes = 0;
		this.sentBytes = 0;
		
		startDownloadThread();
	}
	
	/**
	 * 执行Http FilePost异步任务.
	 * @param url
	 * @param filePath
	 * @param offset
	 * @param length
	 */
	public void startFilePost(String url, String filePath, int offset, int length) throws Exception {
		if (running || (worker != null)) {
			throw new Exception("NqHttpAlreadyRunning");
		}
		
		resetState();
		
		responseBuffer = new ByteArrayOutputStream();
		this.url = url;
		this.filePath = filePath;
		this.fileOffset = offset;
		this.fileLength = length;
		this.receivedBytes = 0;
		this.sentBytes = 0;
		
		startFilePostThread();
	}
	
	
	/**
	 * 从offset开始继续请求下载.
	 * @param url
	 * @param outputFile
	 * @param offset
	 */
	public void startResumeDownload(String url,String outputFile,long offset) throws Exception
	{
		if (running || (worker != null)) {
			throw new Exception("NqHttpAlreadyRunning");
		}
		resetState();
		
		randomFile = new RandomAccessFile(outputFile,"rw");// use for partial get
		// Received data is written from offset on; the byte range the server sends is set
		// separately through setRange.
		randomFile.seek(offset);
		
		this.url = url;
		this.receivedBytes = 0;
		this.sentBytes = 0;
		
		startDownloadThread();
	}
	
	/**
	 * 执行BytesPost异步任务.
	 * @param url
	 * @param body
	 */
	public void startBytesPost(String url, byte[] body) throws Exception {
		if (running || (worker != null)) {
			throw new Exception("NqHttpAlreadyRunning");
		}
		
		resetState();
		
		responseBuffer = new ByteArrayOutputStream();
		this.url = url;
		this.postBody = body;
		this.receivedBytes = 0;
		this.sentBytes = 0;
		
		startBytesPostThread();
	}

	@Override
	public void onDataReceived(byte[] data, int length) throws IOException {
		// only in worker thread
		if (Thread.currentThread() == worker) {
			// 当前任务存储数据
			if (responseBuffer != null) {
				// Sinks are tried in the order buffer, file, random-access file, and only one is
				// non-null per job.
				responseBuffer.write(data, 0, length);
				responseBuffer.flush();
			} else if (fileOut != null) {
				fileOut.write(data, 0, length);
				fileOut.flush();
			}
			else if(randomFile != null) // for resume download
			{
				try {
					randomFile.write(data, 0, length);
					
				} catch (Exception e) {
					throw e;
				}
			}

			// 更新已收数据量
			receivedBytes += length;
			
			// 触发进度回调Runnable
			handler.post(recvProgressRunnable);
		}
	}

	@Override
	public boolean isCancelled() {
		// True once this thread is not the registered worker or running is false, so cancel stops
		// the old worker at its next check.
		return (Thread.currentThread() != worker) || (!running);
	}

	/**
	 * 取消当前正在执行的工作线程.
	 */
	public void cancel() {
		LogUtil.debug("NqHttpWrapper", "cancel()..");
		// An active job is stopped by clearing running and worker, which makes the worker's next
		// isCancelled true. Queued progress and finish callbacks are then removed and the sinks
		// closed, so no result is reported.
		if (running && (worker != null)) {
		    
			// 之前需要所有都停下
			running = false;
			worker = null;
			
			if (handler != null) {
				handler.removeCallbacks(recvProgressRunnable);
				handler.removeCallbacks(sentProgressRunnable);
				handler.removeCallbacks(finishRunnable);
			}
		    
		    resetState();
		} else {
			// With no active job, the flags are only cleared.
			running = false;
			worker = null;
		}
	}

	@Override
	public void onContentLength(int length) {
		// Runs on the worker thread, not through the Handler, so notifyContentLength is called
		// there directly.
		contentLength = length;
		
		// 通知上层
		callback.notifyContentLength(contentLength);
	}

}
