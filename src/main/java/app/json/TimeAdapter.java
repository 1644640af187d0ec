/*
 * Converts java.sql.Time to and from JSON strings in a 12-hour clock with an AM/PM marker, and
 * JSON null to and from Java null. The factory gives Gson a new adapter only for exactly Time, and
 * each adapter's reads and writes synchronize on the one formatter it holds.
 */
package app.json;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.JsonToken;

/**
 * Reads and writes java.sql.Time values as "hh:mm:ss a" strings.
 */

public final class TimeAdapter extends TypeAdapter {
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public TypeAdapter create(Gson gson, TypeToken typeToken) {
            // Subclasses of Time and all other types get null, so Gson moves on to its other
            // factories.
            return typeToken.getRawType() == Time.class ? new TimeAdapter() : null;
        }
    };

    private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

    @Override
    public synchronized Time read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        try {
            Date date = format.parse(in.nextString());
            return new Time(date.getTime());
        } catch (ParseException e) {
            throw new JsonSyntaxException(e);
        }
    }

    public synchronized void writeTime(JsonWriter out, Time value) throws IOException {
        // For example, 13:05:09 is written as "01:05:09 PM" under an English default locale, and a
        // null value is written as JSON null.
        out.value(value == null ? null : format.format(value));
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        writeTime(out, (Time) value);
    }
}
