/*
 * Empties the lookup cache inside InetAddress. It reaches the private addressCache field, then
 * that object's cache map, through reflection, and clears the map while holding the cache object's
 * lock. Any failure, such as a runtime whose InetAddress lacks these fields, is swallowed, so the
 * call then does nothing.
 */
package app.purchase2;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Map;

public abstract class InetAddressCacheClearer {

	public static void clearDnsCache() {

	    try {
	        // reaches the private address cache of InetAddress by reflection
	        Field acf = InetAddress.class.getDeclaredField("addressCache");
	        acf.setAccessible(true);
	        // addressCache is a static field, so the argument to get is ignored.
	        Object addressCache = acf.get(InetAddress.class);
	        Field cf = addressCache.getClass().getDeclaredField("cache");
	        cf.setAccessible(true);
	        final Map cache = (Map) cf.get(addressCache);

	        AccessController.doPrivileged(new PrivilegedAction<Object>() {
	            @Override
	            public Object run() {
		            try {
		                // Holding the addressCache monitor keeps the clear from interleaving with
		                // code that synchronizes on the same object.
		                synchronized(addressCache){	                	
		                  cache.clear();
		                }
		            }
		            catch (Throwable t){
	                    // The rethrown exception leaves doPrivileged and is swallowed by the outer
	                    // catch.
	                    throw new RuntimeException(t);
		            }
                    return null;
	            }
	        });
	    }
	    catch (Exception ignored) {
	    }
	}
}
