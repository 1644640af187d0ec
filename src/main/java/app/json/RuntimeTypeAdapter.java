/*
 * Wraps a Gson adapter so that writes use an adapter for the value's actual class, while reads
 * always use the delegate for the declared type. A write resolves the runtime type, asks the
 * shared Gson for that type's adapter, and keeps the delegate when that adapter is only the
 * reflective default.
 */
package app.json;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

final class RuntimeTypeAdapter extends TypeAdapter {
    private final Gson gson;
    private final TypeAdapter delegate;
    private final Type declaredType;

    RuntimeTypeAdapter(Gson gson, TypeAdapter delegate, Type declaredType) {
        this.gson = gson;
        this.delegate = delegate;
        this.declaredType = declaredType;
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        TypeAdapter chosen = delegate;
        Type runtimeType = runtimeTypeOf(declaredType, value);
        // An identity check suffices here, because a value of exactly the declared class yields
        // that same Class object, so no lookup occurs.
        if (runtimeType != declaredType) {
            chosen = gson.getAdapter(TypeToken.get(runtimeType));
            // A default adapter for the runtime type loses to a specific adapter for the declared type
            if (chosen instanceof ReflectiveTypeAdapterFactory.Adapter && !(delegate instanceof ReflectiveTypeAdapterFactory.Adapter)) {
                chosen = delegate;
            }
        }
        chosen.write(out, value);
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        return delegate.read(in);
    }

    private Type runtimeTypeOf(Type type, Object value) {
        // Null values and parameterized types keep the declared type, so they are written by the
        // delegate.
        if (value != null && (type == Object.class || type instanceof TypeVariable || type instanceof Class)) {
            type = value.getClass();
        }
        return type;
    }
}
