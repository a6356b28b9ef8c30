/*
 * Converts JSON to and from plain Java values when the declared type is just Object. Reading walks
 * the token stream recursively and builds Lists, insertion-ordered maps, Strings, Doubles,
 * Booleans and nulls. Writing looks up the adapter for the value's runtime class and hands the
 * value to it, so the written JSON follows the real type rather than Object.
 */
package com.rallefen.gson.internal.bind;

import com.rallefen.gson.Gson;
import com.rallefen.gson.TypeAdapter;
import com.rallefen.gson.TypeAdapterFactory;
import com.rallefen.gson.internal.LinkedTreeMap;
import com.rallefen.gson.reflect.TypeToken;
import com.rallefen.gson.stream.JsonReader;
import com.rallefen.gson.stream.JsonToken;
import com.rallefen.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ObjectTypeAdapter extends TypeAdapter<Object> {
    /**
     * The factory matches only a raw type of exactly Object and returns null otherwise, so
     * subtypes and generic types fall through to other factories.
     */
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            return type.getRawType() == Object.class ? (TypeAdapter<T>) new ObjectTypeAdapter(gson) : null;
        }
    };
    private final Gson gson;

    private ObjectTypeAdapter(Gson gson) {
        this.gson = gson;
    }

    /**
     * Each nested array or object recurses into read, so nesting depth is limited only by the call
     * stack.
     */
    public Object read(JsonReader in) throws IOException {
        switch (in.peek()) {
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList();
                in.beginArray();
                while (in.hasNext()) {
                    list.add(read(in));
                }
                in.endArray();
                return list;
            case BEGIN_OBJECT:
                // LinkedTreeMap keeps keys in the order they were read; a repeated name overwrites
                // the earlier value through put.
                Map<String, Object> map = new LinkedTreeMap();
                in.beginObject();
                while (in.hasNext()) {
                    map.put(in.nextName(), read(in));
                }
                in.endObject();
                return map;
            case STRING:
                return in.nextString();
            case NUMBER:
                // Every number becomes a Double, so the integer 3 comes back as 3.0 and longs
                // beyond 2^53 lose precision.
                return Double.valueOf(in.nextDouble());
            case BOOLEAN:
                return Boolean.valueOf(in.nextBoolean());
            case NULL:
                in.nextNull();
                return null;
            default:
                // Reached when peek returns a token that cannot start a value here, such as
                // END_ARRAY, NAME or END_DOCUMENT.
                throw new IllegalStateException();
        }
    }

    public void write(JsonWriter out, Object value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        TypeAdapter<Object> typeAdapter = this.gson.getAdapter(value.getClass());
        // When the runtime class is itself plain Object, the lookup returns this adapter again;
        // writing an empty object here stops write from calling itself forever.
        if (typeAdapter instanceof ObjectTypeAdapter) {
            out.beginObject();
            out.endObject();
            return;
        }
        typeAdapter.write(out, value);
    }
}
