package com.pi.gson.deserializers;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Optional;

/**
 * {@link TypeAdapter} for {@link Optional} values: an empty (or null) Optional is written as JSON
 * null, and JSON null is read as an empty Optional. The contained value goes through Gson's
 * adapter for the Optional's type argument. Register {@link #FACTORY} to apply it.
 */
public class OptionalTypeAdapter<E> extends TypeAdapter<Optional<E>> {

    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Compared by name so that API levels without java.util.Optional (below 24) never
            // load it unless a model uses it.
            if (!"java.util.Optional".equals(type.getRawType().getName())) {
                return null;
            }
            // A raw Optional has no type argument, so its value is read as a plain Object.
            Type valueType = type.getType() instanceof ParameterizedType
                    ? ((ParameterizedType) type.getType()).getActualTypeArguments()[0]
                    : Object.class;
            return (TypeAdapter<T>) new OptionalTypeAdapter(gson.getAdapter(TypeToken.get(valueType)));
        }
    };

    private final TypeAdapter<E> valueAdapter;

    public OptionalTypeAdapter(TypeAdapter<E> valueAdapter) {
        this.valueAdapter = valueAdapter;
    }

    @Override
    public void write(JsonWriter out, Optional<E> value) throws IOException {
        if (value == null || !value.isPresent()) {
            out.nullValue();
        } else {
            valueAdapter.write(out, value.get());
        }
    }

    @Override
    public Optional<E> read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return Optional.empty();
        }
        return Optional.ofNullable(valueAdapter.read(in));
    }
}
