/*
 * Abstract extension of DensityImage that adds a private HashMap field.
 */
package graphics.density;

import java.util.HashMap;

public abstract class DensityImageCache extends DensityImage {
    private HashMap cache = new HashMap();
}
