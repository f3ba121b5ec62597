// Stand-in: where a native method of com.galnenia.iruna_alpha.Native lands when no shadow of
// stubs/ implements it (see PhoneRunner). A stand-in registers an Answer for the methods it serves;
// any other call is listed as a request when it returns nothing, and answers its type's default.
package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class NativeCalls {
    /** What a stand-in answers for one native method, given its arguments. */
    public interface Answer {
        Object answer(Object[] args);
    }

    private static final Map<String, Answer> answers = new HashMap<>();
    private static boolean installed;

    private NativeCalls() {}

    /** Serves CLASS.NAME (the simple class name, such as NativeConnection.getLoginState). */
    public static synchronized void serve(String method, Answer answer) {
        answers.put(method, answer);
    }

    /** Forgets every answer; the next call installs them again (see Answers). */
    public static synchronized void clear() {
        answers.clear();
        installed = false;
    }

    public static Object call(String owner, String name, Class<?> returns, Object[] args) {
        Answer answer;
        synchronized (NativeCalls.class) {
            if (!installed) {
                installed = true;
                Answers.install();
            }
            answer = answers.get(owner + "." + name);
        }
        if (answer != null) return answer.answer(args);
        if (returns == void.class && !owner.equals("NativeGraphics")) Listing.request(owner + "." + name, args);
        return defaultOf(returns);
    }

    public static Object defaultOf(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == char.class) return '\0';
        if (type == byte.class) return (byte) 0;
        if (type == short.class) return (short) 0;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        return null;
    }

    static String describe(Object value) {
        if (value == null) return "null";
        if (value instanceof String) return "\"" + value + "\"";
        if (value instanceof int[]) return Arrays.toString((int[]) value);
        if (value instanceof byte[]) return "bytes[" + ((byte[]) value).length + "]";
        if (value instanceof short[]) return Arrays.toString((short[]) value);
        if (value instanceof long[]) return Arrays.toString((long[]) value);
        if (value instanceof float[]) return Arrays.toString((float[]) value);
        if (value instanceof boolean[]) return Arrays.toString((boolean[]) value);
        if (value instanceof Object[]) return Arrays.deepToString((Object[]) value);
        if (value instanceof Character) return Integer.toString((Character) value);
        return String.valueOf(value);
    }
}
