/*
 * Downloads one URL into a local file with several threads. The constructor asks the server for
 * the length, cuts it into equal blocks and either reuses or resets the per-thread progress kept
 * by FileService. download() runs rounds of DownloadThreads, each fetching its block with an HTTP
 * Range request, while the calling thread polls to save and report progress. pause(), resume() and
 * delete() set volatile flags that the workers check between reads, and the shared data map is
 * both the resume point and the source of the total.
 */
package com.lantelor.toylite.multithreaddownload;

import android.content.Context;
import android.os.SystemClock;

import com.lantelor.toylite.utils.ThreadPoolUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 多线程断点下载: 文件按线程数分块，每个线程用HTTP Range请求下载自己的块，
 * 各线程已下载的长度记在FileService里，再次下载同一地址时从记录处继续。
 * 进度通过DownloadProgressListener报告: useTime为-1表示下载失败，-2表示下载已删除。
 */
public class FileDownloader {
	/**
	 * Delay in milliseconds between polls of the worker threads; progress is saved and reported
	 * once per poll.
	 */
	private static final int TICK_MS = 500;

	private Object object;
	private FileService fileService;
	private String downloadUrl;
	private File saveFile;
	private int fileSize;
	private int threadNum;
	/**
	 * Block size rounded up: fileSize 10 with threadNum 3 gives 4, so the ranges are 0-3, 4-7 and
	 * 8-9.
	 */
	private int block;
	/** 线程id(1..threadNum) -> 该线程已下载的长度 */
	private final Map<Integer, Integer> data = new ConcurrentHashMap<Integer, Integer>();
	/**
	 * Counts only the bytes fetched in the current run; it is reset at the start of run() and
	 * reported separately from the total.
	 */
	private final AtomicInteger sessionSize = new AtomicInteger();
	private DownloadProgressListener listener;
	private volatile boolean pause;
	private volatile boolean deleted;
	private volatile boolean failed;
	/**
	 * Read and written only under the lock on this object, so at most one run loop is active.
	 */
	private boolean running;

	/**
	 * 连接服务器取得文件大小，并读入该地址以前的下载记录
	 * @param object 原样交给DownloadProgressListener
	 */
	public FileDownloader(Context context, Object object, String downloadUrl, String fileSaveDir, String fileName, int threadNum) throws Exception {
		this.object = object;
		this.downloadUrl = downloadUrl;
		this.threadNum = threadNum;
		this.fileService = new FileService(context);
		File dir = new File(fileSaveDir);
		dir.mkdirs();
		saveFile = new File(dir, fileName);

		HttpURLConnection conn = open();
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("server response code " + code);
			}
			fileSize = conn.getContentLength();
		} finally {
			conn.disconnect();
		}
		// getContentLength() returns -1 when the server sends no length, and a resumable split
		// needs a known size.
		if (fileSize <= 0) {
			throw new IOException("unknown file size");
		}
		block = (fileSize + threadNum - 1) / threadNum;

		Map<Integer, Integer> log = fileService.getData(downloadUrl);
		// Saved progress is reused only if there is one record per thread and the file already has
		// its full length. Otherwise all counts restart at 0 and fresh rows are written, because
		// saveLog() can only update rows that exist.
		if (log.size() == threadNum && saveFile.length() == fileSize) {
			data.putAll(log);
		} else {
			for (int i = 1; i <= threadNum; i++) {
				data.put(i, 0);
			}
			fileService.save(downloadUrl, data);
		}
	}

	private HttpURLConnection open() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(20 * 1000);
		conn.setRequestMethod("GET");
		conn.setRequestProperty("Accept-Encoding", "identity");
		return conn;
	}

	public int getFileSize() {
		return fileSize;
	}

	/**
	 * 开始下载，阻塞到下载完成、失败、暂停或删除为止
	 */
	public void download(DownloadProgressListener listener) throws Exception {
		this.listener = listener;
		synchronized (this) {
			if (running || deleted) {
				return;
			}
			running = true;
		}
		run();
	}

	private void run() throws Exception {
		long start = SystemClock.elapsedRealtime();
		sessionSize.set(0);
		failed = false;
		try {
			// Sizes the file to fileSize first so that each thread can seek to its own offset. On
			// failure running is cleared so that a later call can start again.
			RandomAccessFile raf = new RandomAccessFile(saveFile, "rw");
			try {
				if (raf.length() != fileSize) {
					raf.setLength(fileSize);
				}
			} finally {
				raf.close();
			}
		} catch (IOException e) {
			synchronized (this) {
				running = false;
			}
			throw e;
		}
		while (true) {
			DownloadThread[] threads = new DownloadThread[threadNum];
			for (int i = 0; i < threadNum; i++) {
				// The last block is clamped to the file: with the example above, thread 3 gets 8
				// to min(12, 10) - 1 = 9.
				threads[i] = new DownloadThread(i + 1, block * i, Math.min(block * (i + 1), fileSize) - 1);
				threads[i].start();
			}
			boolean alive = true;
			while (alive) {
				Thread.sleep(TICK_MS);
				alive = false;
				for (DownloadThread thread : threads) {
					alive |= thread.isAlive();
				}
				// Once deleted is set, progress is no longer written back, because the records are
				// about to be removed.
				if (alive && !deleted) {
					saveLog();
					report((int) (SystemClock.elapsedRealtime() - start));
				}
			}
			synchronized (this) {
				// resume()在线程退出前被调用时再启动一轮
				if (pause || deleted || failed || getDownloadSize() >= fileSize) {
					running = false;
					break;
				}
			}
		}
		// When several outcomes hold at once, deletion wins, then completion (which drops the
		// records), then failure, and only then pause.
		if (deleted) {
			removeFiles();
			report(-2);
		} else if (getDownloadSize() >= fileSize) {
			fileService.delete(downloadUrl);
			report((int) (SystemClock.elapsedRealtime() - start));
		} else if (failed) {
			saveLog();
			report(-1);
		} else {
			saveLog();
			report((int) (SystemClock.elapsedRealtime() - start));
		}
	}

	private void report(int useTime) {
		if (listener != null) {
			listener.onDownloadSize(object, fileSize, getDownloadSize(), sessionSize.get(), useTime);
		}
	}

	/**
	 * Sums the per-thread counts; the total reaches fileSize only when every block is complete.
	 */
	private int getDownloadSize() {
		int size = 0;
		for (int len : data.values()) {
			size += len;
		}
		return size;
	}

	private void saveLog() {
		for (Map.Entry<Integer, Integer> entry : data.entrySet()) {
			fileService.update(downloadUrl, entry.getKey(), entry.getValue());
		}
	}

	private void removeFiles() {
		fileService.delete(downloadUrl);
		saveFile.delete();
	}

	public boolean isPause() {
		return pause;
	}

	/**
	 * 暂停: 各线程保存进度后退出
	 */
	public void pause() {
		// Only sets the flag. Workers stop after their current read, and the run loop then ends
		// and saves progress.
		pause = true;
	}

	/**
	 * 继续暂停的下载(在线程池中从记录处接着下载)
	 */
	public synchronized void resume() {
		if (!pause || deleted) {
			return;
		}
		pause = false;
		// If a run is still going, clearing pause is enough: the loop starts another round instead
		// of stopping.
		if (running) {
			return;
		}
		running = true;
		// Runs the loop on the pool so resume() returns at once; an exception is reported as a
		// failure (-1).
		ThreadPoolUtil.executorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					FileDownloader.this.run();
				} catch (Exception e) {
					e.printStackTrace();
					report(-1);
				}
			}
		});
	}

	/**
	 * 停止下载并删除文件和下载记录
	 */
	public synchronized void delete() {
		deleted = true;
		// While a run is active, the run loop removes the files itself after its threads have
		// stopped.
		if (!running) {
			removeFiles();
		}
	}

	private class DownloadThread extends Thread {
		private final int threadId;
		private final int startPos;
		private final int endPos;

		DownloadThread(int threadId, int startPos, int endPos) {
			this.threadId = threadId;
			this.startPos = startPos;
			this.endPos = endPos;
		}

		@Override
		public void run() {
			// Resumes after the bytes already written: for block 4-7 with 2 bytes done, the
			// request starts at 6.
			int downLength = data.get(threadId);
			int from = startPos + downLength;
			if (from > endPos) {
				return;
			}
			HttpURLConnection conn = null;
			RandomAccessFile raf = null;
			try {
				conn = open();
				conn.setRequestProperty("Range", "bytes=" + from + "-" + endPos);
				int code = conn.getResponseCode();
				InputStream in = conn.getInputStream();
				// A 200 reply carries the whole file from byte 0, so the stream is advanced to
				// this block; 206 already starts at from.
				if (code == HttpURLConnection.HTTP_OK) {
					// 服务器不支持Range时返回整个文件，跳到本块的位置
					skip(in, from);
				} else if (code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("server response code " + code);
				}
				raf = new RandomAccessFile(saveFile, "rw");
				raf.seek(from);
				byte[] buffer = new byte[8192];
				int left = endPos - from + 1;
				int len;
				// The loop checks every flag before each read, so a pause, a delete or another
				// thread's failure stops all threads. Reads are capped at left, so no thread
				// writes past its block.
				while (left > 0 && !pause && !deleted && !failed
						&& (len = in.read(buffer, 0, Math.min(buffer.length, left))) != -1) {
					raf.write(buffer, 0, len);
					left -= len;
					downLength += len;
					// Updated after each write so that the polling thread saves and reports
					// current counts.
					data.put(threadId, downLength);
					sessionSize.addAndGet(len);
				}
				// A stream that ends before the block is complete, with no flag set, counts as a
				// failure.
				if (left > 0 && !pause && !deleted && !failed) {
					throw new IOException("connection closed at " + (endPos - left + 1));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Setting failed makes the other threads stop at their next check, and the run
				// then reports -1.
				failed = true;
			} finally {
				if (raf != null) {
					try {
						raf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		/**
		 * InputStream.skip may skip fewer bytes or none at all. Reading a single byte tells a slow
		 * stream apart from one that has ended.
		 */
		private void skip(InputStream in, long n) throws IOException {
			while (n > 0) {
				long skipped = in.skip(n);
				if (skipped <= 0) {
					if (in.read() == -1) {
						throw new IOException("unexpected end of stream");
					}
					skipped = 1;
				}
				n -= skipped;
			}
		}
	}
}
