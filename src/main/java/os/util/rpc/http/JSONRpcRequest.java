/*
 * Exposes the string RPC request through JSONObject: the object is sent as its toString text, a
 * null object sends no body, and the string response is wrapped in a JSONRpcResponse. Parameter
 * and status-indicator calls pass straight to the wrapped HttpStringRpcRequest.
 */
package os.util.rpc.http;

import java.net.URL;
import java.util.Map;
import java.util.logging.Logger;

import os.log.LogFactory;
import org.json.JSONObject;
import os.util.rpc.CookieManager;
import os.util.rpc.HttpRpcReq;
import os.util.rpc.HttpRpcRes;

public class JSONRpcRequest implements HttpRpcReq<JSONObject> {
	private final static Logger log = LogFactory.getLogger("util"); 
	private final HttpStringRpcRequest req;

	public JSONRpcRequest(URL url) {
		this.req = new HttpStringRpcRequest(url);
	}

	public JSONRpcRequest(URL url, CookieManager cm) {
		this.req = new HttpStringRpcRequest(url, cm);
	}

	@Override
	public Map<String,String> parameters() {
		return req.parameters();
	}

	@Override
	public boolean haveStatusIndicator() {
		return req.haveStatusIndicator();
	}
	
	@Override
	public void setStatusIndicator(boolean statusMode) {
		req.setStatusIndicator(statusMode);
	}
	
	@Override
	public void addParameter(String key, String value) {
		req.addParameter(key, value);
	}

	@Override
	public HttpRpcRes<JSONObject> invoke(JSONObject jo, boolean useCookies) {
		// Default timeout here is 15000 ms, half the string request's 30000 ms default.
		return invoke(jo, useCookies, 15_000L);
	}
	
	@Override
	public HttpRpcRes<JSONObject> invoke(JSONObject jo) {
		return invoke(jo, true);
	}
	
	@Override
	public HttpRpcRes<JSONObject> invoke(JSONObject jo, boolean useCookies, long timeout) {
		// A null object means no body, so the fetcher writes nothing before connecting.
		String body = (jo == null)? null : jo.toString(); 
		log.finer("JSON rpc invoker: " + body);
		return new JSONRpcResponse(req.invoke(body, useCookies, timeout));
	}
}
