package app.json;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import jsoncore.JsonMapper;
import jsoncore.ValueAdapter;
import jsonreflect.TypeDescriptor;
import jsonstream.JsonInput;
import jsonstream.JsonOutput;

/**
 * Writes with the adapter for the value's actual class where that helps, and always reads with the
 * declared-type delegate.
 */
final class RuntimeTypeAdapter extends ValueAdapter {
    private final JsonMapper gson;
    private final ValueAdapter delegate;
    private final Type declaredType;

    RuntimeTypeAdapter(JsonMapper gson, ValueAdapter delegate, Type declaredType) {
        this.gson = gson;
        this.delegate = delegate;
        this.declaredType = declaredType;
    }

    @Override
    public void write(JsonOutput out, Object value) throws IOException {
        ValueAdapter chosen = delegate;
        Type runtimeType = runtimeTypeOf(declaredType, value);
        if (runtimeType != declaredType) {
            chosen = gson.getAdapter(TypeDescriptor.of(runtimeType));
            // A default adapter for the runtime type loses to a specific adapter for the declared type
            if (chosen instanceof DefaultAdapterFactory.Adapter && !(delegate instanceof DefaultAdapterFactory.Adapter)) {
                chosen = delegate;
            }
        }
        chosen.write(out, value);
    }

    @Override
    public Object read(JsonInput in) throws IOException {
        return delegate.read(in);
    }

    private Type runtimeTypeOf(Type type, Object value) {
        // Only a plain class, Object or type variable is widened to the value's class (declared
        // Number holding Integer gives Integer). Nulls and parameterized types keep the declared
        // type.
        if (value != null && (type == Object.class || type instanceof TypeVariable || type instanceof Class)) {
            type = value.getClass();
        }
        return type;
    }
}
