/*
 * Downloads url into the file at savePath on whichever thread runs it. It repeats requests that
 * start from the byte count already written, until that count reaches the total size or the server
 * sends a full answer. Progress text goes to the optional Handler as message 10, and the outcome
 * goes as message 1, delayed 300 ms, carrying the File or null. The handler must be set before run
 * for any message to arrive.
 */
package com.calnolor.cj.download;

import android.os.Handler;

import com.calnolor.app.main.MVApplication;
import com.calnolor.cj.apn.SystemNetworkController;
import com.calnolor.cj.config.AppConfig;
import com.calnolor.cj.error.MVException;
import com.calnolor.cj.logging.Logger;
import com.calnolor.net.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;

public final class DownloadTask extends HttpTaskBase implements Runnable {
	
	private static final Logger log = Logger.getInstance();
	private Handler handler = null;
	
	private String tempPath = "";
	private String contentType = "";
	/**
	 * Assumed total of 2097152 bytes until a Content-Range header gives the real one; without that
	 * header, progress and completion are judged against this value.
	 */
	private long totalSize = 2 * 1024 * 1024;
	public String url = "";
	private String savePath = "";
	
	private int state = 0;
	private String progressText = "";
	private String sizeText = "";

	public DownloadTask(String url, String savePath) {
		this.url = url;
		this.savePath = savePath;
	}
	
	// message 10 carries progress text to the handler
	private void postMessage(Object obj) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(10, obj));
		}
	}
	
	@Override
	public final void notifyStatus(int status) {
		log.debug("Task END...----....---....---->>>>notifyUI Status" + status);
		// A status already waiting in the handler's queue is not sent again, so repeated calls
		// with the same code collapse into one message.
		if (handler != null && !handler.hasMessages(status)) {
			handler.sendEmptyMessage(status);
		}
	}

	public final void setHandler(Handler handler) {
		this.handler = handler;
	}

	// message 1 carries the result to the handler: the file, or null when the download failed
	@Override
	protected final void notifyResult(Object obj) {
		if (handler != null) {
			handler.sendMessageDelayed(handler.obtainMessage(1, obj), 300l);
		}
	}

	@Override
	protected final void notifyError(String msg, Exception e) {
		log.debug(">>>>cj exceptionHandle e = " + msg);
		// Every failure path ends here, so the handler receives message 1 with null; only msg is
		// logged and e is not used.
		notifyResult(null);
	}
	
	@Override
	public final void run() {
		HttpResponse response = null;
		InputStream is = null;
		FileOutputStream fos = null;
		
		try {
			if (!SystemNetworkController.getInstance().isAllowed(AppConfig.proxyHost)) {
				// This IOException reaches the catch below, which reports a null result without
				// any request being made.
				throw new IOException();
			}
			long complete = 0;
			// An empty or null url ends the run without sending any message to the handler.
			if (url == null || "".equals(url)) {
				return;
			}

			while (true) {
				// complete is 0 on the first pass and the number of bytes already written on each
				// later pass, so every request continues where the file ends.
				response = HttpClientHelper.getInstance().postWithRange(complete, url);
				if (response == null) {
					notifyError("HttpResponseException", new IOException());
					break;
				}

				Header[] headers = response.getAllHeaders();
				for (Header h : headers) {
					log.info(":::::::::::::::::::::::::::::::::range ");
					if (h.getName() != null) {
						if ("CONTENT-TYPE".equals(h.getName().toUpperCase())) {
							contentType  = h.getValue();
						}else if ("Content-Range".equals(h.getName())) {
							log.info(":::::::::::::::::::::::::::::::::range ");
							String s = h.getValue();
							log.info("range "+s);
							if (s != null && !"".equals(s.trim()) && s.indexOf("/") != -1) {
								// The total after the slash is kept; for example, bytes 0-99/5000
								// sets totalSize to 5000.
								totalSize = Long.valueOf(s.substring(s.indexOf("/") + 1));
							}
						}

					}
					

				}

				File filePath = new File(savePath);
				filePath.createNewFile();
				// Appends only when resuming, so the first pass truncates any old file and later
				// passes extend it.
				fos = new FileOutputStream(filePath, complete > 0);
				// Sizes are shown in whole kilobytes; the default 2097152 bytes gives 2048[kb].
				sizeText = String.valueOf(totalSize / 1024) + "[kb]";
				is = response.getEntity().getContent();
				if (is != null) {
					byte[] bytes = new byte[40*1024];
					int count = 0;
					while ((count = is.read(bytes)) != -1) {
						fos.write(bytes, 0, count);
						fos.flush();
						complete += count;
						// Progress is posted only while below the total, so the last chunk posts
						// nothing and the finished text follows instead.
						if (complete < totalSize && handler != null) {
							progressText = String.valueOf(complete / 1024);
							progressText = progressText + " / " + sizeText;
							log.debug("Data Size Read process= " + progressText);
							postMessage(progressText);
						}
					}
					// An answer other than a part (the server ignored Range) holds the whole file.
					if (complete >= totalSize || response.getStatusLine().getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
						String msg = MVApplication.getInstance().getResources().getString(R.string.update_finished);
						postMessage(msg);
						notifyResult(filePath);
						break;
					}
					// stream ended before the total size: close this part and request again from the current position
					fos.close();
					is.close();
				} else {
					notifyResult(null);
					break;
				}
			}
		} catch (HttpResponseException e) {
			notifyError("HttpResponseException", e);
		} catch (ClientProtocolException e) {
			notifyError("ClientProtocolException", e);
		} catch (IOException e) {
			log.debug(">>>> cj IOException");
			notifyError("IOException", e);
		}
		catch (NullPointerException e) {
			notifyError("NullPointerException", e);
		} catch (MVException e) {
			e.printStackTrace();
			notifyError("MVException", e);
		} finally {
			// fos and is still hold the last pass's streams, so they are closed here on every
			// exit, including after an exception mid-read.
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				log.logError(e);
			}
		}
	}
}
