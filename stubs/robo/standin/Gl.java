// Stand-in: the phone's GL context. It takes every call (GL10, GL11 and their extensions), hands
// out texture and buffer ids, keeps the matrices and viewport (GlMatrices), and draws nothing.
package standin;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Ext;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

final class Gl {
    private Gl() {}

    static GL10 context() {
        AtomicInteger ids = new AtomicInteger();
        GlMatrices matrices = new GlMatrices();
        return (GL10) Proxy.newProxyInstance(Gl.class.getClassLoader(),
                new Class<?>[] {GL10.class, GL10Ext.class, GL11.class, GL11Ext.class, GL11ExtensionPack.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    if ((name.equals("glGenTextures") || name.equals("glGenBuffers")) && args[1] instanceof int[]) {
                        int[] out = (int[]) args[1];
                        int n = (Integer) args[0], offset = (Integer) args[2];
                        for (int i = 0; i < n; i++) out[offset + i] = ids.incrementAndGet();
                        return null;
                    }
                    if (matrices.take(name, args)) return null;
                    // glGetString answers an empty string for every name here, where a real GL
                    // context answers its vendor, renderer, version and extension strings.
                    if (name.equals("glGetString")) return "";
                    if (name.equals("toString")) return "GL stand-in";
                    if (name.equals("hashCode")) return System.identityHashCode(proxy);
                    if (name.equals("equals")) return proxy == args[0];
                    return NativeCalls.defaultOf(method.getReturnType());
                });
    }
}
