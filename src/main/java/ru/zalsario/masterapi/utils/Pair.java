package ru.zalsario.masterapi.utils;

/**
 * Pair of two values (Request keeps its keys as key-value pairs)
 */
public class Pair<A, B> {
    public final A a;
    public final B b;

    public Pair(A a, B b) {
        this.a = a;
        this.b = b;
    }
}
