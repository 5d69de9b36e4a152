/*
 * Holds an empty main, a five-constant enum and a private array-printing helper.
 */
package com.wm.test;

public class Utils {

    public static void main(String[] args) {

    }

    public enum dd {
        a, b, c, d, e
    }

    private static void log(Object[] data) {
        for (Object object : data) {
            System.out.println(object);
        }
        System.out.println("\n");
    }

}
