/*
 * Checks how java.sql.Time is written and read through a Gson built with TimeAdapter.FACTORY. One
 * test round-trips an afternoon time through its twelve-hour text and checks that JSON null reads
 * as null. The other checks that text which cannot be parsed fails as a JsonSyntaxException whose
 * cause is a ParseException.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.sql.Time;
import java.text.ParseException;

import org.junit.Test;

public class TimeAdapterTest {

    private final Gson gson = new GsonBuilder().registerTypeAdapterFactory(TimeAdapter.FACTORY).create();

    @Test
    public void timeIsWrittenOnATwelveHourClockAndReadBack() {
        // 13:05 is written as 01:05:00 PM, which shows the hour is converted to the twelve-hour
        // clock and the marker is added.
        Time time = Time.valueOf("13:05:00");
        String json = gson.toJson(time, Time.class);
        assertEquals("\"01:05:00 PM\"", json);
        assertEquals(time, gson.fromJson(json, Time.class));
        assertNull(gson.fromJson("null", Time.class));
    }

    @Test
    public void malformedTimeFailsWithTheParseErrorAsCause() {
        try {
            gson.fromJson("\"quarter past one\"", Time.class);
            fail();
        } catch (JsonSyntaxException e) {
            assertTrue(e.getCause() instanceof ParseException);
        }
    }
}
