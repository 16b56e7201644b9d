/*
 * Immutable HTTP RPC response that pairs a status with a string message. JSONRpcResponse can wrap
 * it to parse the message as JSON.
 */
package os.util.rpc.http;

import os.util.rpc.HttpRpcRes;
import os.util.rpc.RpcStatus;

public class HttpStringRpcResponse implements HttpRpcRes<String> {

	private final RpcStatus status;
	private final String message;

	public HttpStringRpcResponse(RpcStatus status, String message) {
		this.status = status;
		this.message = message;
	}

	@Override
	public RpcStatus getStatus() {
		return status;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
