/*
 * Stand-in for com.gu.option.UnitFunction (a library no registry serves): the function
 * Option.foreach runs on its value, as the directory chooser uses it.
 */
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
