/*
 * Tests whether a class is the same as, or a subtype of, any type in a fixed set. of() picks the
 * implementation by array size: the shared empty instance for null or zero-length input, which
 * never matches, a single-type matcher for one element, and a loop over the array otherwise. Every
 * variant is Serializable, and subtype tests use isAssignableFrom, so interfaces count too. For
 * example, of(new Class[]{Number.class}) matches Integer.class but not Object.class.
 */
package com.sybelix.core.data.util;

import java.io.Serializable;

/**
 * Simple matcher that checks if class denoted by class passed in
 * either is exactly same class as, or is a subtype of, one of types
 * registered.
 */
public abstract class ClassMatcher
{
    /**
     * Returns true when cls equals a registered type or extends or implements it.
     */
    public abstract boolean matches(Class<?> cls);
    public static ClassMatcher of(Class<?>[] types)
    {
        if (types == null) {
            return EmptyClassMatcher.INSTANCE;
        }
        switch (types.length)
        {
            case 0:
                return EmptyClassMatcher.INSTANCE;
            case 1:
                return new SingleClassMatcher(types[0]);
        }return new ArrayClassMatcher(types);
    }

    private static final class EmptyClassMatcher
            extends ClassMatcher implements Serializable
    {
        private static final long serialVersionUID = 1L;
        final static EmptyClassMatcher INSTANCE = new EmptyClassMatcher();

        @Override
        public boolean matches(Class<?> cls) {
            return false;
        }
    }

    private static final class SingleClassMatcher
            extends ClassMatcher implements Serializable
    {
        private static final long serialVersionUID = 1L;
        /**
         * Holds the one registered type, which is types[0] from of().
         */
        private final Class<?> type;

        public SingleClassMatcher(Class<?> cls) {
            this.type = cls;
        }

        @Override
        public boolean matches(Class<?> cls) {
            return (cls == this.type) || (this.type.isAssignableFrom(cls));
        }
    }

    private static final class ArrayClassMatcher
            extends ClassMatcher implements Serializable
    {
        private static final long serialVersionUID = 1L;
        /**
         * Holds the caller's array itself, so later changes to that array change what matches.
         */
        private final Class<?>[] types;

        public ArrayClassMatcher(Class<?>[] types) {
            this.types = types;
        }

        @Override
        public boolean matches(Class<?> cls) {
            // Stops at the first type that matches; an empty array cannot reach here, because of()
            // sends it to the empty matcher.
            for (int i = 0; i != this.types.length; i++) {
                Class type = this.types[i];
                if ((cls == type) || (type.isAssignableFrom(cls))) {
                    return true;
                }
            }
            return false;
        }
    }
}
