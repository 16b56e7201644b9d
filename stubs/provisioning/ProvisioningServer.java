/*
 * Stand-in for the provisioning server that os.util.rpc.TestProvisioning asks for a controller's
 * parameters. It listens on 127.0.0.1 and answers POST /getControllerParameters/{controllerId}
 * from a JSON file of controllers: "OK" on the first line, then the controller's parameters as one
 * JSON object; an unknown controller gets HTTP 412.
 *
 * java -cp "target/classes:target/lib/*" provisioning.ProvisioningServer PORT CONTROLLERS_JSON
 */
package provisioning;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ProvisioningServer {

	private static final String PATH = "/getControllerParameters/";

	public static void main(String... args) throws IOException {
		int port = Integer.parseInt(args[0]);
		JSONObject controllers = new JSONObject(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PATH, exchange -> answer(exchange, controllers));
		server.start();
		System.out.println("provisioning stand-in on http://127.0.0.1:" + port);
	}

	private static void answer(HttpExchange exchange, JSONObject controllers) throws IOException {
		String id = exchange.getRequestURI().getPath().substring(PATH.length());
		exchange.getRequestBody().readAllBytes();

		int code;
		String reply;
		if (!"POST".equals(exchange.getRequestMethod())) {
			code = 405;
			reply = "POST only";
		} else if (controllers.has(id)) {
			code = 200;
			reply = "OK\n" + controllers.getJSONObject(id) + "\n";
		} else {
			code = 412;
			reply = "unknown controller " + id;
		}

		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
