/*
 * Contract for an HTTP RPC call: query parameters, the first-line status flag, and invoke
 * overloads adding cookie use and timeout.
 */
package os.util.rpc;

import java.util.Map;

public interface HttpRpcReq<T> {

	boolean haveStatusIndicator();
	void setStatusIndicator(boolean statusMode);
	void addParameter(String key, String value);
	Map<String,String> parameters();
	
	HttpRpcRes<T> invoke(T content);
	HttpRpcRes<T> invoke(T content, boolean useCookies);
	HttpRpcRes<T> invoke(T content, boolean useCookies, long timeout);
}
