/*
 * Runs each invoke as one HTTP call on a shared thread pool and turns the outcome into an
 * RpcStatus plus text. invoke builds the URL with query parameters, starts an HttpFetcher under a
 * per-call lock and waits on that lock up to the timeout. The fetcher writes the body, reads the
 * reply line by line, records success, HTTP code and content, and notifies the lock in every case;
 * invoke then picks the status from those three values.
 */
package os.util.rpc.http;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import os.log.LogFactory;
import os.util.StringUtils;
import os.util.rpc.CookieManager;
import os.util.rpc.HttpRpcReq;
import os.util.rpc.HttpRpcRes;
import os.util.rpc.RpcStatus;
import os.util.time.StopWatch;

public class HttpStringRpcRequest implements HttpRpcReq<String> {

	private static final Logger log = LogFactory.getLogger("util");

	/**
	 * Shared by every request built from the URL-only constructor, including those the factory
	 * makes without a cookie manager.
	 */
	public static final CookieManager DEFAULT_COOKIE_MANAGER = new CookieManager();
	public final static int MAX_THREADS = 100;	
	public final static long KEEP_ALIVE = 30l;
	public final static TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

	/**
	 * Direct handoff: a task starts only on an idle thread or a new one while fewer than 100
	 * exist, otherwise the executor rejects it with RejectedExecutionException. Threads above the
	 * single core thread end after 30 idle seconds.
	 */
	protected static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(
			1, // corePoolSize 
			MAX_THREADS, // maximumPoolSize
	        KEEP_ALIVE, 
	        KEEP_ALIVE_UNIT,
	        new SynchronousQueue<Runnable>(), // use direct handoff queueing
	        new HttpFetcherThreadFactory("http/rpc"));

	protected URL baseUrl;
	protected HashMap<String,String> params;
	protected CookieManager cookieManager;
	/**
	 * When true, the default of the shorter constructors, the reply's first line is a status
	 * marker: OK means success and that line never reaches the content.
	 */
	protected boolean statusIndicator;

	public HttpStringRpcRequest(URL baseURL, CookieManager cookieManager, boolean statusMode) {
		this.baseUrl = baseURL;
		this.cookieManager = cookieManager;
		this.statusIndicator = statusMode;
		this.params = new HashMap<String,String>(3);
	}

	public HttpStringRpcRequest(URL baseURL, CookieManager cookieManager) {
		this(baseURL, cookieManager, true);
	}

	public HttpStringRpcRequest(URL baseURL) {
		this(baseURL, DEFAULT_COOKIE_MANAGER);
	}
	
	@Override
	public boolean haveStatusIndicator() {
		return statusIndicator;
	}

	@Override
	public void setStatusIndicator(boolean statusMode) {
		this.statusIndicator = statusMode;
	}

	@Override
	public void addParameter(String key, String value) {
		this.params.put(key, value);
	}

	@Override
	public Map<String,String> parameters() {
		return params;
	}
	
	/**
	 *	@return the URL correctly encoded.
	 */

	private URL getURL() throws Exception {
		StringBuilder sb = new StringBuilder(200);
		sb.append(this.baseUrl.toString());

		if (params.size() > 0) {
			sb.append("?");
			String delim = "";

			for (String key : params.keySet()) {
				sb.append(delim);
				sb.append(StringUtils.encode(key));
				sb.append("=");
				sb.append(StringUtils.encode(params.get(key)));
				delim = "&";
			}
		}

		return new URL(sb.toString());
	}
	
	@Override
	public HttpRpcRes<String> invoke(String body) {
		return invoke(body, true);
	}

	@Override
	public HttpRpcRes<String> invoke(String body, boolean useCookies) {
		// 30000 ms bounds the wait here and each connect and read in the fetcher.
		return invoke(body, useCookies, 30000l);
	}

	@Override
	public HttpRpcRes<String> invoke(String body, boolean useCookies, long timeout) {
		log.log(Level.FINER,"Invoking http rpc: {0}", body);
		HttpRpcRes<String> response;
		URL target;

		try { target = getURL(); }
		catch (Exception e) {
			return new HttpStringRpcResponse(RpcStatus.InputError, e.getMessage());
		}

		final Object lock = new Object();
		final HttpFetcher fetcher = new HttpFetcher(lock, target, body, useCookies, timeout, statusIndicator);
		StopWatch sw = new StopWatch();
		
		try {
			boolean success;
			int resultCode;
			String content;
			
			/**
			 *	Wait for the fetcher to notify our lock or timeout.
			 */
			
			boolean interrupted = false;

			// wait releases the lock while waiting, and a timeout of 0 waits until notified; an
			// interrupt ends the wait early and is reported as Interrupted only when no content
			// arrived.
			synchronized (lock) {
				fetcher.start();
				
				try { lock.wait(timeout); }
				catch (InterruptedException intE) {
					interrupted = true;
				}

				log.log(Level.FINEST, "Got RPC response after {0}",sw);

				// Reading inside the lock sees what the fetcher wrote before its notify; after a
				// timeout the values may still be false, 0 and null.
				success = fetcher.getSuccess();
				resultCode = fetcher.getResultCode();
				content = fetcher.getContent();
			}
			
			// Missing content is tested first: "OK" sets success before the rest of the reply is read.
			if (null == content) {
				if (interrupted)
					response = new HttpStringRpcResponse(RpcStatus.Interrupted, "Interrupted after "+sw);
				else
					response = new HttpStringRpcResponse(RpcStatus.NetworkError, "Timed out after "+sw+" (timeoutMs="+timeout+")");
			}
			else if (success) {
				response = new HttpStringRpcResponse(RpcStatus.Success, content);
			}
			else if (resultCode==HttpURLConnection.HTTP_OK) {  
				response = new HttpStringRpcResponse(RpcStatus.InputError, content);  
			}
			else if (resultCode==HttpURLConnection.HTTP_UNAUTHORIZED) { 
				response = new HttpStringRpcResponse(RpcStatus.Unauthorized, content);
			}
			else if (resultCode==HttpURLConnection.HTTP_PRECON_FAILED) {
				response = new HttpStringRpcResponse(RpcStatus.RecipientUnavailable, content);
			}
			else {
				// Any other code, including the 503 the fetcher uses when no code arrived, e.g. a
				// refused connection.
				response = new HttpStringRpcResponse(RpcStatus.NetworkError, content);
			}
		}
		catch (Exception e) {
			response = new HttpStringRpcResponse(RpcStatus.NetworkError, "Timed out after "+timeout+"ms");
		}

		return response;
	}

	/**
	 *	Custom threadpool for high throughput.
	 */

	protected static void execute(Runnable r) {
		// With all 100 threads busy the call fails here; the exception passes through start to
		// invoke's catch, which answers NetworkError.
		if (threadPool.getActiveCount() == MAX_THREADS) {
			throw new IllegalStateException("Thread pool exhausted!");
		}

		threadPool.execute(r);
	}


	/**
	 *	Threadpool implementation to distinctly name Http fetchers
	 */

	private static class HttpFetcherThreadFactory implements ThreadFactory {
		private final ThreadGroup group;
		private final AtomicInteger threadNumber = new AtomicInteger(1);
		private final String namePrefix;

		public HttpFetcherThreadFactory(String namePrefix) {
			SecurityManager s = System.getSecurityManager();
			group = (s != null)? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
			this.namePrefix = namePrefix + "-";
		}

		@Override
		public Thread newThread(Runnable r) {        
			// Names run http/rpc-1, http/rpc-2 and on; daemon status and priority copied from the
			// creating thread are reset to non-daemon and normal.
			Thread t = new Thread(group, r,
					namePrefix + threadNumber.getAndIncrement(),
					0); // zero means use default thread stack size	

			if (t.isDaemon())
				t.setDaemon(false);

			if (t.getPriority() != Thread.NORM_PRIORITY)
				t.setPriority(Thread.NORM_PRIORITY);

			return t;
		}
	}

	/**
	 *	HttpFetcher is responsible for issuing the http request to 
	 *	the target and fetching the response and it is launched
	 *	within it's own thread.
	 */

	private class HttpFetcher implements Runnable {

		protected final Object fetchLock;
		protected URL target;
		protected String body;
		protected boolean cookies;
		protected long timeout;
		protected boolean statusIndicator;
		/**
		 * success, content and resultCode keep false, null and 0 until run sets them; null content
		 * tells invoke the fetch did not complete in time.
		 */
		protected boolean success = false;
		protected String content = null;
		protected int resultCode = 0;

		public HttpFetcher(Object fetchLock, URL target, String body, boolean useCookies, long timeout, boolean statusMode) {
			this.fetchLock = fetchLock;
			this.body = body;
			this.target = target;
			this.cookies = useCookies;
			this.timeout = timeout;
			this.statusIndicator = statusMode;
		}

		@Override
		public String toString() {
			return target.toString();
		}

		public boolean getSuccess() {
			return success;
		}

		public int getResultCode() {
			return resultCode;
		}

		public String getContent() {
			return content;
		}

		public void start() throws Exception {
			// the caller holds the fetch lock while starting, so the notify() cannot be missed

			synchronized (fetchLock) {
			}
			HttpStringRpcRequest.execute(this);
		}

		/**
		 *	Process the response.
		 */

		@Override
		public void run() {
			BufferedReader br = null;
			StopWatch sw = new StopWatch();
			HttpURLConnection conn = null; 

			try {
				try {
					conn = (HttpURLConnection) target.openConnection();
					// The same timeout is cast to int and used separately for connecting and for
					// each read.
					conn.setConnectTimeout((int) timeout);
					conn.setReadTimeout((int) timeout);
					conn.setDoOutput(true);
					// Cookies are always sent from the manager but stored from the reply only when
					// useCookies is true.
					HttpStringRpcRequest.this.cookieManager.setCookies(conn);

					// Writing a body through the output stream makes HttpURLConnection send a
					// POST; with no body nothing is written.
					if (body != null) {
						// POST data!
						
						try (OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(), StandardCharsets.UTF_8)) {
							wr.write(body);
							log.finer("body written");
						}
					}

					conn.connect();
					if (cookies) HttpStringRpcRequest.this.cookieManager.storeCookies(conn);
					// The code is read before getInputStream, so it survives when the stream
					// throws for an error reply.
					resultCode = conn.getResponseCode();
					
					br = new BufferedReader(
							new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));

					String line;
					StringBuilder sb = new StringBuilder(200);

					// If the status indicator is expected as a line in the response, then the line_index
					// holds the current zero based line position.

					int line_index = -1;

					// e.g. with the status indicator, lines OK, A, empty, B give success and
					// content A newline B newline; a first line ERR is dropped and success stays
					// false.
					while ((line = br.readLine()) != null) {
						log.log(Level.FINER,"RESPONSE line: >>{0}<<", line);

						line_index++;

						if (statusIndicator) {
							// When using status indicator embedded in the content, it should be the first element
							// in the response and so we test the first line always. 

							if (line_index == 0) {
								if (line.equals("OK")) {
									HttpFetcher.this.success = true;
								}

								// skip the line

								continue;
							}
						}
						else {
							// No status indicator - we assume "OK" was good enough
							
							HttpFetcher.this.success = true;
						}

						// empty lines are ignored when processing the content

						if (line.equals("")) continue;

						sb.append(line);
						sb.append("\n");
					}
					
					// No status indicator: a reply read to its end is good enough, an empty one too
					if (!statusIndicator) HttpFetcher.this.success = true;
					content = sb.toString();
				}
				catch (Exception e) {
					// Any failure, including a connect or read timeout, replaces the content with
					// the message and clears success; a code already read, e.g. 401, is kept.
					content = e.getMessage();
					if (resultCode == 0) resultCode = HttpURLConnection.HTTP_UNAVAILABLE;  // 503 should be default
					success = false;

					log.log(Level.FINE, "RPC Failed: {0}", e.getMessage());
				}
			}
			finally {
				// If invoke already stopped waiting, this notify wakes nobody and the fetched
				// result is not read.
				synchronized (fetchLock) {			
					log.log(Level.FINEST,"RPC Complete in {0}",sw);
					fetchLock.notify();
				}

				// The reader and connection are closed after the notify, so invoke does not wait
				// on them; errors while closing are ignored.
				close(br);

				if (conn != null) {
					try { conn.disconnect(); }
					catch (Exception e) { }
				}
			}
		}

		private void close(Closeable c) {
			if (c == null) return;
			try { c.close(); }
			catch (Throwable t) { }
		}
	}
}
