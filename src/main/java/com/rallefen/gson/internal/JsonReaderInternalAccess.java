/*
 * Exposes one hook for promoting a pending object member name so it is read as a value, reached
 * through the static INSTANCE that some other class must assign before use.
 */
package com.rallefen.gson.internal;

import com.rallefen.gson.stream.JsonReader;

import java.io.IOException;

public abstract class JsonReaderInternalAccess {
    public static JsonReaderInternalAccess INSTANCE;

    public abstract void promoteNameToValue(JsonReader jsonReader) throws IOException;
}
