package os.util.rpc;

public interface HttpRpcRes<T> {

	/**
	 *	A kinder and gentler HTTP response code.
	 */
	
	RpcStatus getStatus();
	/**
	 * The payload on success, otherwise text describing the failure.
	 */
	T getMessage();
}
