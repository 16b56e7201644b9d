package os.util.svc;

/** An implementation of SvcListener for console display.
 *
 */
public class ConsoleLogger implements SvcListener
{
    /**
     * When true, only transitions into STARTED are printed.
     */
    protected final boolean
                                _startOnly;

    //---------------------------------------------------------
    //
    /** Constructs given parameters for console display condition.
     *
     * @param startOnly if true, only starts are reported
     */
    //
    public
    ConsoleLogger
    (boolean startOnly)
    {
        _startOnly = startOnly;
    }

    //---------------------------------------------------------
    //
    /** Constructs default for console display condition, reporting starts, stops, configures and breaks.
     *
     */
    //
    public
    ConsoleLogger()
    {
        this(false);
    }

    //---------------------------------------------------------
    //
    /** Returns the string padded (or truncated) to length, by a string buffer.
     *
     * @param chars number of resulting chars.
     * @param s input to emit
     *
     * @return padded string
     */
    //
    private String
    emitPadded(int chars, String s)
    {
        // Pads with spaces, or cuts, to exactly chars characters, and null prints as blanks. For
        // example (5, "ab") gives "ab   " and (3, "abcdef") gives "abc".
        StringBuffer sb = new StringBuffer(chars);

        if
        (   null
            ==
            s
        )
        {
            s = "";
        }

        int present = s.length();
        for
        (int i = 0; i < chars; i++)
        {
            if
            (
                i
                < present
            )
            {
                sb.append(s.charAt(i));
            }
            else
            {
                sb.append(" ");
            }
        }

        return
            sb.toString();
    }

    //---------------------------------------------------------
    //
    /** Implements to display a line to console for svc state changes.
     *
     */
    //
    @Override
    public void onChange(SvcEvent event)
    {
        // SvcEvent's constructor takes an Svc, so this cast holds for events built there.
        Svc source          = (Svc)event.getSource();
        SvcStatus newStatus = event.getToStatus();
        if
          (
           _startOnly
           &&
           newStatus
           !=
           SvcStatus.STARTED
          )
        {
            return;
        }
        String line = null;
        if
            (
             newStatus
             ==
             SvcStatus.STARTED
           )
        {
            // The text column is 70 wide, so "[OK]" starts at column 71 and longer names are cut.
            line = emitPadded(70, "Started " + source.getName());
            line += "[OK]";
        }
        if
            (
             newStatus
             ==
             SvcStatus.STOPPED
           )
        {
            SvcStatus oldStatus = event.getFromStatus();
            // Moving from CONFIGURING to STOPPED is reported as a finished configure. Any other
            // arrival at STOPPED is reported as a stop.
            if
            (
                oldStatus
                ==
                SvcStatus.CONFIGURING
            )
            {
                line = emitPadded(70, "Configured " + source.getName());
                line += "[OK]";
            }
            else
            {
                line = emitPadded(70, "Stopped " + source.getName());
                line += "[OK]";
            }
        }
        if
            (
             newStatus
             ==
             SvcStatus.BROKEN
           )
        {
            line = emitPadded(70, "Broken " + source.getName());
            line += "[FAILED]";
        }
        if
            (
                null
                !=
                line
           )
        {
            // Statuses not handled above leave line null and print nothing.
            System.out.println(line);
        }
    }
}
// eof
