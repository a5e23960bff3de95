package com.pi.gson.deserializers;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Custom {@link TypeAdapter} that reads Java {@link Boolean} values given as JSON booleans,
 * numbers (any non-zero number is true) or strings, and writes them as JSON booleans.
 * Use annotation {@link com.google.gson.annotations.JsonAdapter} with
 * {@link BooleanAsIntAdapter} to apply the custom adapter to the right boolean
 * field, or register it as a TypeAdapter.
 */
public class BooleanAsIntAdapter extends TypeAdapter<Boolean> {
    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value);
        }
    }

    @Override
    public Boolean read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        switch (token) {
            case BOOLEAN:
                return in.nextBoolean();
            case NULL:
                in.nextNull();
                return null;
            case NUMBER:
                // Only the int value is read, so 2 or -1 give true and 0 gives false. A number
                // such as 1.5, or one beyond int range, makes nextInt throw instead.
                return in.nextInt() != 0;
            case STRING:
                // Only "true", in any letter case, gives true; "1", "yes" and "" all give false.
                return Boolean.parseBoolean(in.nextString());
            default:
                throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + token);
        }
    }
}
