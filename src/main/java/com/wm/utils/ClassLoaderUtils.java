/*
 * findClass tries three loaders and wraps only the final failure. loadClass builds on it, creating
 * an instance through the no-argument constructor.
 */
package com.wm.utils;

import com.wm.utils.io.NotLoadedException;

/**
 * Loads classes trying the context, own and system class loaders in turn.
 */
public class ClassLoaderUtils {

    /**
     * cl only fixes the type C. The loaded class is never checked against it, so a mismatch shows
     * up as a ClassCastException at the caller.
     */
    public static <C> C loadClass(String className, Class<C> cl) throws NotLoadedException {
        Class<C> clazz = (Class<C>) ClassLoaderUtils.findClass(className);
        try {
            // This needs an accessible no-argument constructor; its absence or an abstract class
            // gives InstantiationException or IllegalAccessException.
            return clazz.newInstance();

        } catch (InstantiationException ex) {
            throw new NotLoadedException(className + " couldn't be instantiated: " + ex.getMessage(), ex);
        } catch (IllegalAccessException ex) {
            throw new NotLoadedException(className + " threw illegal access while instantiation: " + ex.getMessage(), ex);
        }
    }

    public static Class findClass(String className) throws NotLoadedException {
        try {
            return Thread.currentThread().getContextClassLoader().loadClass(className);
        } catch (ClassNotFoundException ex) {

            try {
                return ClassLoaderUtils.class.getClassLoader().loadClass(className);
            } catch (ClassNotFoundException ex1) {
                try {
                    return ClassLoader.getSystemClassLoader().loadClass(className);
                } catch (ClassNotFoundException ex2) {
                    // Only the system loader's exception is kept as the cause; the two earlier
                    // failures are dropped.
                    throw new NotLoadedException(className + " - couldn't be loaded: ", ex2);
                }
            }

        }
    }

}
