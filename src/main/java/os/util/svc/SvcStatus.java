package os.util.svc;

import java.io.Serializable;

/**
 * A class representing the status of a Svc.  Callers may configure, start, or
 * stop a SvcNode from the STOPPED state.<br>
 * <br>
 * SvcNodes from outside the BOOT state can be started by first calling 
 * configure() on the node.  The node must be in the STOPPED state in order to 
 * be configured.  The configure() call causes a SvcNode to transition into its 
 * CONFIGURING state, and then to the STOPPED state once configured.  If an 
 * error occurs while configuring the node, it will transition to the BROKEN
 * state.<br>
 * <br>
 * SvcNodes from the STOPPED state can be started by first calling start().  
 * This causes them to transition to the STARTING state.  If the SvcNode can't be 
 * started, it will transition to the BROKEN state.  If it succeeds in starting, 
 * it will transition to the STARTED state.<br>
 * <br>
 * SvcNodes from the STARTED state can be stopped by by first calling stop().
 * This causes them to transition to the STOPPING state.  If the SvcNode can't be 
 * stopped, it will transition to the BROKEN state.  If it succeeds in stopping, 
 * it will transition to the STOPPED state.<br>
 * <br>
 * A call to kill() will immediately put a SvcNode in the KILLING state, and then 
 * force a stop on it.
 */
public final class SvcStatus implements Serializable {

    // Constructors:

    /**
     * Instantiates a new SvcStatus.
     */
    private SvcStatus(int status,String desc,boolean transitional) {
        // The constructor is private, so the constants below are the only instances, and callers
        // compare states with ==.
        _state = status;
        _desc = desc;
        _transitional = transitional;
        // Only code 3, the STARTED constant, counts as active; every other state, transitional or
        // stable, reports inactive.
        if (status == 3) {
            _active = true;
        } else {
            _active = false;
        }
    }


    // Public:

    public String toString() { return _desc; }

    /**
     * STARTING, STOPPING, KILLING, CONFIGURING and REPAIRING are transitional; BOOT, STOPPED,
     * STARTED and BROKEN are stable. isStable is always the inverse of isTransitional.
     */
    public boolean isTransitional() { return _transitional; }
    public boolean isStable() { return !_transitional; }

    public boolean isActive() { return _active; }


    // Private:

    private int _state = 0;
    private String _desc = null;
    private boolean _transitional = false;
    private boolean _active = false;

    // Fields:

    /** Booting state; startup transient since SvcNodes are usually booting */
    public static final SvcStatus BOOT = new SvcStatus(0,"BOOT",false);

    /** Stopped state; can be started or configured */
    public static final SvcStatus STOPPED = new SvcStatus(1,"STOPPED",false);

    /** STARTING state; will not become STARTED or BROKEN without user action */
    public static final SvcStatus STARTING = new SvcStatus(2,"STARTING",true);

    /** Started state; can be stopped or killed */
    public static final SvcStatus STARTED = new SvcStatus(3,"STARTED",false);

    /** STOPPING state; will not become STOPPED or BROKEN without user action */
    public static final SvcStatus STOPPING = new SvcStatus(4,"STOPPING",true);

    /** KILLING state; will not become STOPPED or BROKEN without user action */
    public static final SvcStatus KILLING = new SvcStatus(5,"KILLING",true);

    /** Broken state; user repair required */
    public static final SvcStatus BROKEN = new SvcStatus(6,"BROKEN",false);

    /** CONFIGURING state; will not become STOPPED or BROKEN without user action */
    public static final SvcStatus CONFIGURING = new SvcStatus(7,"CONFIGURING",true);

    /** REPAIR state; just like configuring! */
    public static final SvcStatus REPAIRING = new SvcStatus(8,"REPAIRING",true);

}
