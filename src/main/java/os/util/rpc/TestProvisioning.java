/*
 * Manual check of a provisioning endpoint: a non-daemon timer, which keeps the JVM running, fires
 * two seconds after start and then every ten seconds. Each run posts an empty JSON object to the
 * provisioning URL plus /getControllerParameters/CONTROLLER_ID and logs the returned status and
 * message. The URL comes from the provisioning.url system property.
 */
package os.util.rpc;

import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import os.log.LogFactory;
import os.util.ExceptionHelper;
import org.json.JSONObject;

public class TestProvisioning {
    private static Logger log;
    
    public static void main(String ...args) throws Exception {
        LogFactory.dontComplain();
        log = Logger.getLogger("test");
        new TestProvisioning().execute();
    }

    private void execute() throws Exception {
        Timer timer = new Timer("Prov Test", false);
        timer.scheduleAtFixedRate(new ProvTest(), 2000l, 10000l);
    }
    
    private static class ProvTest extends TimerTask {
    
	    @Override
	    public void run() {
	        try {
        		URL url = new URL(System.getProperty("provisioning.url", "https://provisioning.example"));
        		
        		HttpRpcReq<JSONObject> request = HttpRpcFactory.newJsonRequest(url, "getControllerParameters", 
        				"CONTROLLER_ID");

        		JSONObject args = new JSONObject();
                HttpRpcRes<JSONObject> response = request.invoke(args);
                
                log.log(Level.INFO, "{0}: {1}", new Object []{response.getStatus(), response.getMessage()});
            }
	        catch (Throwable t) {
	            // Catching every Throwable keeps the timer alive, since an exception escaping a
	            // TimerTask cancels its Timer.
	            log.severe(ExceptionHelper.getStackTrace(t));
	        }
	    }
	}
}
