/*
 * Converts Joda DateTime values to and from JSON strings for Gson. Both directions share one
 * DateTimeFormatter, so whatever serialize writes, deserialize reads back with the same pattern.
 * The formatter comes from a pattern string, a DateTimeFormatOption preset or a ready-made
 * formatter. An empty JSON string and a null DateTime map onto each other.
 */
package com.pi.gson.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTimeSerializerDeserializer implements JsonDeserializer<DateTime>,
        JsonSerializer<DateTime> {
    /**
     * Public and not final, so replacing it changes how both directions format and parse from then
     * on.
     */
    public DateTimeFormatter dateTimeFormatter;
    public DateTimeSerializerDeserializer(String dateTimeFormat) {
        this.dateTimeFormatter = DateTimeFormat.forPattern(dateTimeFormat);
    }
    public DateTimeSerializerDeserializer(DateTimeFormatOption dateTimeFormatOption) {
        // Builds the formatter from the preset's pattern text. For example, YYYY_MM_DD_HH_MM_SS
        // gives a date, a space, then a 24-hour time.
        this.dateTimeFormatter = DateTimeFormat.forPattern(dateTimeFormatOption.dateTimeFormat);
    }
    public DateTimeSerializerDeserializer(DateTimeFormatter dateTimeFormatter) {
        this.dateTimeFormatter = dateTimeFormatter;
    }

    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Empty text counts as no value and yields null before the formatter sees it. Other text
        // that does not match the pattern makes parseDateTime throw IllegalArgumentException.
        if (json.getAsString().length() == 0) {
            return null;
        }
        return dateTimeFormatter.parseDateTime(json.getAsString());
    }

    @Override
    public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
        // Null is written as an empty string, which is the value deserialize turns back into null.
        return new JsonPrimitive(src == null ? "" : src.toString(dateTimeFormatter));
    }

    public enum DateTimeFormatOption {
        YYYY_MM_DD("yyyy-MM-dd"),
        YYYY_DD_MM("yyyy-dd-MM"),
        DD_MM_YYYY("dd-MM-yyyy"),
        MM_DD_YYYY("MM-dd-yyyy"),
        YYYY_MM_DD_HH_MM_SS("yyyy-MM-dd HH:mm:ss");

        public final String dateTimeFormat;
        DateTimeFormatOption(String dateTimeFormat) {
            this.dateTimeFormat = dateTimeFormat;
        }
    }
}
