package os.util.svc;

//################################################
//! Event responder for status of Svc objects.
//################################################
//
public interface SvcListener
{
     /**
      * Called on the thread that changed the status, both for a service's own changes and for
      * children's events relayed through subChanged.
      */
     public void
          onChange(SvcEvent event);
}
// eof
