package os.util.svc;

/** A checked exception which other frameworks and operational risk mechanisms can use.
 *
 */
public class
SvcBrokenException extends Exception
{
    //---------------------------------------------------------
    //
    /** Constructs given reason
     *
     * @param reason msg string
     */
    //
	public
        SvcBrokenException(String reason)
	{
		super(reason);
	}

    //---------------------------------------------------------
    //
    /** Constructs given reason
     *
     * @param reason msg string
     * @param cause
     */
    //
	public
    SvcBrokenException(String reason, Throwable cause)
	{
		// Keeps the cause, so the original failure stays in the stack trace, as AsyncSvc relies on
		// when wrapping its do* failures.
		super(reason, cause);
	}
}
// eof
