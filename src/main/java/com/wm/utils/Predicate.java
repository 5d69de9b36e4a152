/*
 * Project-level Predicate that is also a Guava Predicate, so Sets can pass it straight to Guava.
 */
package com.wm.utils;

public interface Predicate<T> extends com.google.common.base.Predicate<T> {

    boolean apply(T input);

    /*Guava*/
    @Override
    boolean equals(Object object);
}
