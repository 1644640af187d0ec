package app.json;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jsoncore.JsonFormatException;
import jsoncore.JsonMapper;
import jsoncore.ValueAdapter;
import jsoncore.ValueAdapterFactory;
import jsonreflect.TypeDescriptor;
import jsonstream.JsonInput;
import jsonstream.JsonOutput;
import jsonstream.JsonTokenKind;

/**
 * Reads and writes java.sql.Time values as "hh:mm:ss a" strings.
 */

public final class TimeAdapter extends ValueAdapter {
    public static final ValueAdapterFactory FACTORY = new ValueAdapterFactory() {
        @Override
        public ValueAdapter create(JsonMapper gson, TypeDescriptor typeToken) {
            // Only the exact Time class matches; subclasses get null.
            return typeToken.getRawType() == Time.class ? new TimeAdapter() : null;
        }
    };

    /**
     * SimpleDateFormat is not thread-safe, so every use of this shared instance sits in a
     * synchronized method. hh with a is a 12-hour clock: 13:05:00 is written as "01:05:00 PM".
     */
    private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

    @Override
    public synchronized Time read(JsonInput in) throws IOException {
        if (in.peek() == JsonTokenKind.NULL) {
            in.nextNull();
            return null;
        }
        try {
            Date date = format.parse(in.nextString());
            return new Time(date.getTime());
        } catch (ParseException e) {
            // A malformed string is rethrown with the parse error as its cause.
            throw new JsonFormatException(e);
        }
    }

    public synchronized void writeTime(JsonOutput out, Time value) throws IOException {
        out.value(value == null ? null : format.format(value));
    }

    @Override
    public void write(JsonOutput out, Object value) throws IOException {
        writeTime(out, (Time) value);
    }
}
