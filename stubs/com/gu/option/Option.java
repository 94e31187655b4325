/*
 * Stand-in for com.gu.option.Option (a library no registry serves), holding only the members the
 * directory chooser (net.rdrei.android.dirchooser) calls: none, some, option, get and foreach.
 * An Option holds one value or none.
 */
package com.gu.option;

import java.util.NoSuchElementException;

public final class Option<T> {

    private static final Option<?> NONE = new Option<>(null);

    private final T value;

    private Option(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Option<T> none() {
        return (Option<T>) NONE;
    }

    public static <T> Option<T> some(T value) {
        if (value == null) {
            throw new NullPointerException("some(null)");
        }
        return new Option<>(value);
    }

    /** some(value) for a value, none() for null. */
    public static <T> Option<T> option(T value) {
        return value == null ? Option.<T>none() : some(value);
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("none.get");
        }
        return value;
    }

    /** Runs the function on the value, if there is one. */
    public void foreach(UnitFunction<T> function) {
        if (value != null) {
            function.apply(value);
        }
    }
}
