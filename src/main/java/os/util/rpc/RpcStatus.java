/*
 * Outcome categories of an RPC call, each with a readable name returned by toString and a numeric
 * code.
 */
package os.util.rpc;

public enum RpcStatus {

	Unknown(			"unknown",				-1),
	Success(			"success",				0),
	InputError(			"input error",			1),
	NetworkError(		"network error",		2),
	Unauthorized(		"unauthorized", 		3),
	RecipientUnavailable("recipent unavailable",4),
	Interrupted("interrupted",5);

	private final String name;
	private final int code;
	
	RpcStatus(String name, int code) {
		this.name = name;
		this.code = code;
	}
	
	public final static RpcStatus fromCode(int code) {
		return fromCode(code, true);
	}
	
	/**
	 * Only 0 to 5 map to a status; anything else, even Unknown's own -1, throws when tossException
	 * is true and otherwise gives Unknown, e.g. fromCode(9, false).
	 */
	public final static RpcStatus fromCode(int code, boolean tossException) {
		switch (code) {
		case 0: return Success;
		case 1: return InputError;
		case 2: return NetworkError;
		case 3: return Unauthorized;
		case 4: return RecipientUnavailable;
		case 5: return Interrupted;
		}
		
		if (tossException)
			throw new IllegalArgumentException("unknown rpc status code "+code);
		
		return Unknown;
	}
	
	@Override
	public String toString() {
		return name;
	}
}
