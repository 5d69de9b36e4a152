/*
 * Thin static wrappers that forward each call to Guava's Sets. Most results are views backed by
 * the arguments rather than copies, so later changes to the input sets show through. The filter
 * overloads take the project's Predicate, which Guava accepts because it extends Guava's own.
 */
package com.wm.utils;

import java.util.List;
import java.util.Set;
import java.util.SortedSet;

public class Sets {

    public static <E> Set<E> union(Set<? extends E> set1, Set<? extends E> set2) {
        // This is an unmodifiable view; elements of set1 are iterated first, then those of set2
        // not in set1.
        return com.google.common.collect.Sets.union(set1, set2);
    }

    public static <E> Set<E> intersection(Set<E> set1, Set<?> set2) {
        return com.google.common.collect.Sets.intersection(set1, set2);
    }

    public static <E> Set<E> difference(Set<E> set1, Set<?> set2) {
        return com.google.common.collect.Sets.difference(set1, set2);
    }

    public static <E> Set<E> symmetricDifference(Set<? extends E> set1, Set<? extends E> set2) {
        return com.google.common.collect.Sets.symmetricDifference(set1, set2);
    }

    public static <E> Set<E> filter(Set<E> unfiltered, Predicate<? super E> predicate) {
        // The result is a live view: only elements passing the predicate are visible, and adding
        // one that fails throws IllegalArgumentException.
        return com.google.common.collect.Sets.filter(unfiltered, predicate);
    }

    public static <E> SortedSet<E> filter(SortedSet<E> unfiltered, Predicate<? super E> predicate) {
        return com.google.common.collect.Sets.filter(unfiltered, predicate);
    }

    public static <B> Set<List<B>> cartesianProduct(List<? extends Set<? extends B>> sets) {
        // Each list picks one element per set, so sets of sizes 2 and 3 give 6 lists; any empty
        // set makes the product empty.
        return com.google.common.collect.Sets.cartesianProduct(sets);
    }

    public static <B> Set<List<B>> cartesianProduct(Set<? extends B>... sets) {
        return com.google.common.collect.Sets.cartesianProduct(sets);
    }

    public static <E> Set<Set<E>> powerSet(Set<E> set) {
        // A set of n elements yields 2^n subsets, for example 8 for three elements, including the
        // empty set.
        return com.google.common.collect.Sets.powerSet(set);
    }

}
