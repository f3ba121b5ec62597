// Stand-in: the test runner of the launcher and of the tests that start the program. It is
// Robolectric's runner, with one addition: a native method of the JNI classes under
// com.galnenia.iruna_alpha.Native that no shadow of stubs/ implements goes to NativeCalls, which
// records it and answers its plain default, in place of the native libraries this tree lacks.
package standin;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AndroidSdkShadowMatcher;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.ClassHandler;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.internal.bytecode.ShadowMap;
import org.robolectric.internal.bytecode.ShadowWrangler;
import org.robolectric.pluginapi.MethodHandleDecorator;

public class PhoneRunner extends RobolectricTestRunner {
    static final String NATIVE_PACKAGE = "com.galnenia.iruna_alpha.Native.";

    public PhoneRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected ClassHandler createClassHandler(ShadowMap shadowMap, Sandbox sandbox, List<MethodHandleDecorator> decorators) {
        int api = ((AndroidSandbox) sandbox).getSdk().getApiLevel();
        return new ShadowWrangler(shadowMap, new AndroidSdkShadowMatcher(api), getInterceptors(), decorators) {
            @Override
            public MethodHandle findShadowMethodHandle(Class<?> owner, String name, MethodType type, boolean isStatic, boolean isNative) throws IllegalAccessException {
                MethodHandle handle = super.findShadowMethodHandle(owner, name, type, isStatic, isNative);
                if (handle != null || !isNative || !owner.getName().startsWith(NATIVE_PACKAGE)) return handle;
                try {
                    // NativeCalls is taken from the sandbox's own class loader, so that it shares
                    // its state with the shadows.
                    Class<?> calls = Class.forName("standin.NativeCalls", true, owner.getClassLoader());
                    MethodHandle call = MethodHandles.publicLookup().findStatic(calls, "call",
                            MethodType.methodType(Object.class, String.class, String.class, Class.class, Object[].class));
                    call = MethodHandles.insertArguments(call, 0, owner.getSimpleName(), name, type.returnType());
                    return call.asCollector(Object[].class, type.parameterCount()).asType(type);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }
}
