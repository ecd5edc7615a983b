/*
 * Contract that takes a value of type T and returns a value of the same type.
 */
package com.brirevan.bigdata.report.analysis.interfaces;

public interface ISort<T> {

    T doSort(final T data);
}
