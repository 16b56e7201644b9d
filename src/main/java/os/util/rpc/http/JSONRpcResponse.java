package os.util.rpc.http;

import org.json.JSONException;
import org.json.JSONObject;
import os.util.rpc.HttpRpcRes;
import os.util.rpc.RpcStatus;

/**
 * A string response read as JSON. On success the content is parsed into the message; content that
 * is no JSON object gives InputError. Any other status is kept, with the failure text under
 * "error".
 */
public class JSONRpcResponse implements HttpRpcRes<JSONObject> {

	private final RpcStatus status;
	private final JSONObject message;

	public JSONRpcResponse(HttpRpcRes<String> response) {
		RpcStatus st = response.getStatus();
		JSONObject jo = null;
		String error = response.getMessage();

		if (st == RpcStatus.Success) {
			try {
				jo = new JSONObject(response.getMessage());
			}
			catch (JSONException e) {
				st = RpcStatus.InputError;
				error = e.getMessage();
			}
		}
		if (jo == null) {
			jo = new JSONObject();
			jo.put("error", error);
		}
		this.status = st;
		this.message = jo;
	}

	@Override
	public RpcStatus getStatus() {
		return status;
	}

	@Override
	public JSONObject getMessage() {
		return message;
	}
}
