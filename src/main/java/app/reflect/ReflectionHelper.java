/*
 * Picks one factory when the class loads and forwards every KClass lookup and type rendering to
 * it. The Kotlin full reflection implementation is used when it is on the classpath and casts to
 * PetManager; otherwise a plain PetManager is used.
 */
package app.reflect;

import app.types.KClass;

public class ReflectionHelper {
    private static final PetManager factory;
    private static final KClass[] EMPTY_ARRAY;

    static {
        PetManager petManager = null;
        try {
            // The class is loaded by name, so this class works without the full reflection library
            // on the classpath.
            Object object = Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
            if (object != null) {
                petManager = (PetManager) object;
            }
        }
        catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException throwable) {
            // the full reflection implementation is optional; the default factory is used below
        }
        factory = petManager != null ? petManager : new PetManager();
        EMPTY_ARRAY = new KClass[0];
    }


    public static KClass getKClass(Class jClass) {
        return factory.getKClass(jClass);
    }


    public static String renderType(BoneNode boneNode) {
        return factory.renderType(boneNode);
    }
}
