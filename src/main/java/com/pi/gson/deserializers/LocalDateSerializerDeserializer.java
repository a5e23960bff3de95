/*
 * Converts Joda LocalDate values to and from JSON strings for Gson. Serialize and deserialize
 * share one DateTimeFormatter, so both follow the same pattern. The formatter is built from a
 * pattern string or a LocalDateFormatOption preset, or it is supplied directly. The presets hold
 * date-only patterns.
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

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class LocalDateSerializerDeserializer implements JsonDeserializer<LocalDate>,
        JsonSerializer<LocalDate> {
    /**
     * Public and not final, so reassigning it changes the pattern used for both reading and
     * writing.
     */
    public DateTimeFormatter dateTimeFormatter;
    public LocalDateSerializerDeserializer(String dateTimeFormat) {
        this.dateTimeFormatter = DateTimeFormat.forPattern(dateTimeFormat);
    }
    public LocalDateSerializerDeserializer(LocalDateFormatOption dateTimeFormatOption) {
        this.dateTimeFormatter = DateTimeFormat.forPattern(dateTimeFormatOption.dateTimeFormat);
    }
    public LocalDateSerializerDeserializer(DateTimeFormatter dateTimeFormatter) {
        this.dateTimeFormatter = dateTimeFormatter;
    }

    @Override
    public LocalDate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // An empty string becomes null, which mirrors serialize writing null as an empty string.
        // Text that does not fit the pattern makes the parse throw IllegalArgumentException.
        if (json.getAsString().length() == 0) {
            return null;
        }
        return LocalDate.parse(json.getAsString(), dateTimeFormatter);
    }

    @Override
    public JsonElement serialize(LocalDate src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src == null ? "" : src.toString(dateTimeFormatter));
    }

    /**
     * The constructor above passes each constant's dateTimeFormat to DateTimeFormat.forPattern.
     * For example, MM_DD_YYYY expects the month first, then the day, then a four-digit year, all
     * separated by hyphens.
     */
    public enum LocalDateFormatOption {
        YYYY_MM_DD("yyyy-MM-dd"),
        YYYY_DD_MM("yyyy-dd-MM"),
        DD_MM_YYYY("dd-MM-yyyy"),
        MM_DD_YYYY("MM-dd-yyyy");

        public final String dateTimeFormat;
        LocalDateFormatOption(String dateTimeFormat) {
            this.dateTimeFormat = dateTimeFormat;
        }
    }
}
