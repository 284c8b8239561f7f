package com.selretix.teajxc.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Writes ISO-8601 with milliseconds and the default zone's offset, e.g.
 * "2026-12-17T10:00:00.000+08:00", and reads that form, the offset also as "Z", as the backend
 * writes it. The offset is handled with the RFC 822 "Z" pattern, which every API level supports.
 */
public class TimestampTypeAdapter implements JsonSerializer<Timestamp>, JsonDeserializer<Timestamp> {
    private static final String ISO_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    @Override
    public JsonElement serialize(Timestamp src, Type typeOfSrc, JsonSerializationContext context) {
        String text = new SimpleDateFormat(ISO_MILLIS, Locale.US).format(src);
        int colon = text.length() - 2;
        return new JsonPrimitive(text.substring(0, colon) + ":" + text.substring(colon));
    }

    @Override
    public Timestamp deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String text = json.getAsString()
                .replaceFirst("Z$", "+0000")
                .replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        try {
            return new Timestamp(new SimpleDateFormat(ISO_MILLIS, Locale.US).parse(text).getTime());
        } catch (ParseException e) {
            throw new JsonParseException("Unparseable timestamp: " + json.getAsString(), e);
        }
    }
}
