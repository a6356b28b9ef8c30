/*
 * A factory callback that returns a new instance of T.
 */
package com.rallefen.gson.internal;

public interface ObjectConstructor<T> {
    T construct();
}
