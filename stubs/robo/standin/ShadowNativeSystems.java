// Stand-in for the native systems library behind NativeSystems: it takes the signal and lists it.
package standin;

import com.galnenia.iruna_alpha.Native.NativeSystems;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeSystems.class)
public class ShadowNativeSystems {
    @Implementation
    protected static int setSignal(String signal) {
        Listing.request("NativeSystems.setSignal", signal);
        return 0;
    }
}
