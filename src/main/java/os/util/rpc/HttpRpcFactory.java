/*
 * Static constructors for JSON and plain-string HTTP RPC requests, optionally with a chosen cookie
 * manager instead of the shared default.
 */
package os.util.rpc;

import java.net.URL;

import org.json.JSONObject;
import os.util.rpc.http.HttpStringRpcRequest;
import os.util.rpc.http.JSONRpcRequest;

public class HttpRpcFactory {

	/**
	 *	JSON http rpc.
	 */
	
	public static HttpRpcReq<JSONObject> newJsonRequest(URL baseUrl) {
		return new JSONRpcRequest(baseUrl);
	}
	
	public static HttpRpcReq<JSONObject> newJsonRequest(URL baseUrl, String...args) {
		try {
			String urlString = ""+baseUrl;
			
			for (String arg : args) {
				urlString+=("/"+arg);
			}

			return newJsonRequest(new URL(urlString));
		}
		catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}
	
	public static HttpRpcReq<JSONObject> newJsonRequest(URL baseUrl, CookieManager cm) {
		return new JSONRpcRequest(baseUrl, cm);
	}
	
	/**
	 *	String http rpc.
	 */
	
	public static HttpRpcReq<String> newStringRequest(URL baseUrl) {
		return new HttpStringRpcRequest(baseUrl);
	}
	
	/**
	 * Same path building as the JSON variant.
	 */
	public static HttpRpcReq<String> newStringRequest(URL baseUrl, String...args) {
		try {
			String urlString = ""+baseUrl;
			
			for (String arg : args) {
				urlString+=("/"+arg);
			}

			return newStringRequest(new URL(urlString));
		}
		catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}
	
	public static HttpRpcReq<String> newStringRequest(URL baseUrl, CookieManager cm) {
		return new HttpStringRpcRequest(baseUrl, cm);
	}
}
