/*
 * Runs HttpRpc requests against a JDK HttpServer on a free loopback port, started fresh for each
 * test, whose contexts script the replies. The contexts give a body starting with OK, one starting
 * with FAILED, statuses 401 and 412, a reply slower than the call's timeout, a reply that stalls
 * after OK, and an echo that records the query and Cookie header and sets a cookie. The tests
 * check how each reply maps to an RpcStatus and a message, how parameters are encoded, that a
 * shared CookieManager sends the cookie back, and that JSON requests parse the reply.
 */
package os.util.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

class HttpRpcTest {

	private HttpServer server;
	private ExecutorService executor;
	private URL base;
	/**
	 * Server threads write to this list and the test thread reads it, so it must allow concurrent
	 * access. Each echo request adds its raw query and then its Cookie header, so entries come in
	 * pairs per request.
	 */
	private final List<String> seen = new CopyOnWriteArrayList<>();

	/**
	 * Sends the body length in the headers before the body. Closing the stream ends the exchange.
	 */
	private static void reply(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	@BeforeEach
	void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The test expects the message first\nsecond\n, so the OK line is dropped and the empty
		// line in between is skipped.
		server.createContext("/ok", ex -> reply(ex, 200, "OK\nfirst\n\nsecond\n"));
		server.createContext("/bad", ex -> reply(ex, 200, "FAILED\nwhy\n"));
		server.createContext("/401", ex -> reply(ex, 401, "who are you"));
		server.createContext("/412", ex -> reply(ex, 412, "not here"));
		// Sleeps 1500 ms, well past the 300 ms timeout the test uses, so the call has to give up
		// first.
		server.createContext("/slow", ex -> {
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
			}
			reply(ex, 200, "OK\nlate\n");
		});
		server.createContext("/stall", ex -> {
			// The late "OK" lets the caller's wait end before the fetcher's read timeout, which
			// starts after "OK".
			try {
				Thread.sleep(200);
				ex.sendResponseHeaders(200, 0);
				ex.getResponseBody().write("OK\n".getBytes("UTF-8"));
				ex.getResponseBody().flush();
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			ex.close();
		});
		server.createContext("/echo", ex -> {
			seen.add(ex.getRequestURI().getRawQuery());
			seen.add(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
			ex.getResponseHeaders().add("Set-Cookie", "session=abc123; Path=/; HttpOnly");
			reply(ex, 200, "OK\n" + new String(ex.getRequestBody().readAllBytes(), "UTF-8") + "\n");
		});
		// A cached pool gives each exchange its own thread, so a sleeping handler does not hold
		// back other requests.
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		base = new URL("http://127.0.0.1:" + server.getAddress().getPort());
	}

	@AfterEach
	void stopServer() {
		// stop(0) does not wait for open exchanges. shutdownNow then interrupts handlers still
		// sleeping in slow or stall.
		server.stop(0);
		executor.shutdownNow();
	}

	private HttpRpcRes<String> call(String path, long timeout) {
		return HttpRpcFactory.newStringRequest(base, path).invoke("body", true, timeout);
	}

	@Test
	void okReplyGivesSuccessWithTheLines() {
		HttpRpcRes<String> res = call("ok", 5000);
		assertEquals(RpcStatus.Success, res.getStatus());
		assertEquals("first\nsecond\n", res.getMessage());
	}

	@Test
	void failuresMapToTheirStatus() {
		// A 200 reply starting with FAILED maps to InputError, 401 maps to Unauthorized and 412
		// maps to RecipientUnavailable.
		assertEquals(RpcStatus.InputError, call("bad", 5000).getStatus());
		assertEquals(RpcStatus.Unauthorized, call("401", 5000).getStatus());
		assertEquals(RpcStatus.RecipientUnavailable, call("412", 5000).getStatus());

		HttpRpcRes<String> slow = call("slow", 300);
		// A timeout comes back as a NetworkError result whose message starts with Timed out, not
		// as an exception.
		assertEquals(RpcStatus.NetworkError, slow.getStatus());
		assertTrue(slow.getMessage().startsWith("Timed out"), slow.getMessage());
	}

	@Test
	void replyStalledAfterOkTimesOut() {
		HttpRpcRes<String> res = call("stall", 500);
		assertEquals(RpcStatus.NetworkError, res.getStatus());
		assertTrue(res.getMessage().startsWith("Timed out"), res.getMessage());

		// The JSON request reports the same timeout inside its message object, under the error
		// key.
		HttpRpcRes<JSONObject> json = HttpRpcFactory.newJsonRequest(base, "stall").invoke(new JSONObject(), true, 500);
		assertEquals(RpcStatus.NetworkError, json.getStatus());
		assertTrue(json.getMessage().getString("error").startsWith("Timed out"));
	}

	@Test
	void parametersAreEncodedAndCookiesSentBack() throws IOException {
		CookieManager cookies = new CookieManager();
		URL echo = new URL(base + "/echo");
		HttpRpcReq<String> req = HttpRpcFactory.newStringRequest(echo, cookies);
		req.addParameter("q", "a b&c=ü");
		assertEquals(RpcStatus.Success, req.invoke("one").getStatus());
		assertEquals(RpcStatus.Success, HttpRpcFactory.newStringRequest(echo, cookies).invoke("two").getStatus());

		// The space becomes +, & and = are percent-encoded, and ü is sent as its two UTF-8 bytes,
		// C3 and BC.
		assertEquals("q=a+b%26c%3D%C3%BC", seen.get(0));
		// The first request had no cookie yet, so the header was absent and String.valueOf gave
		// the text null.
		assertEquals("null", seen.get(1));
		// Index 3 is the Cookie header of the second request, which is a new request sharing the
		// same CookieManager. Only the name and value are sent back, without Path or HttpOnly.
		assertEquals("session=abc123", seen.get(3));
	}

	@Test
	void jsonRequestParsesTheReply() {
		HttpRpcRes<JSONObject> res = HttpRpcFactory.newJsonRequest(base, "echo").invoke(new JSONObject().put("id", 7));
		assertEquals(RpcStatus.Success, res.getStatus());
		// echo returns the posted JSON, so the id that was sent comes back parsed.
		assertEquals(7, res.getMessage().getInt("id"));

		HttpRpcRes<JSONObject> bad = HttpRpcFactory.newJsonRequest(base, "ok").invoke(new JSONObject());
		// The ok context answers with lines that are not JSON, which the JSON request reports as
		// InputError with an error key.
		assertEquals(RpcStatus.InputError, bad.getStatus());
		assertTrue(bad.getMessage().has("error"));
	}
}
