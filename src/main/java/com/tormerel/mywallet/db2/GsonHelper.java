/*
 * Builds Gson instances that replace the default java.util.Date handling. Dates serialize as local
 * time with milliseconds and no zone. They parse first as ISO 8601 in the default zone, then as
 * the plain space-separated layout. formatDateWithZone can also append the current zone's offset,
 * and BaseDao uses createGson to serialize entities into sync payloads.
 */
package com.tormerel.mywallet.db2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;

public class GsonHelper {
    public static String dateTimeFormat="yyyy-MM-dd HH:mm:ss";
    public static String isoMillisFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    public static String isoSecondsFormat = "yyyy-MM-dd'T'HH:mm:ss";
    public static String isoMicrosZoneFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSZ";
    public static String isoSecondsZoneFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
    public static Gson createGson() {
        GsonBuilder gb = new GsonBuilder();
        // Each call uses a new builder, so every Gson returned carries its own DateTypeAdapter,
        // applied to fields declared as Date.
        gb.registerTypeAdapter(Date.class, new DateTypeAdapter());
        return gb.create();
    }

    public static class DateTypeAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            try {
                String dateStr = json.getAsString();
                if (dateStr != null && dateStr.length() > 0) {
                    // A string without an offset is read in the device's default zone, and a
                    // string with one is converted to that instant. An empty string yields null
                    // without trying the fallback.
                    return ISODateTimeFormat.dateTimeParser().withZone(DateTimeZone.getDefault()).parseDateTime(dateStr)
                            .toDate();
                }
                return null;
            }catch (Exception ex){
                // Fall back to the plain "date time" layout
                try {
                    return DateUtils.parseDate(json.getAsString(), dateTimeFormat);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Reached only when both parsers fail or the string is empty. The failure is printed
            // and the field becomes null instead of the whole parse aborting.
            return null;
        }

        @Override
        public JsonElement serialize(Date src, Type typeOfSrc,
                                                   JsonSerializationContext context) {
            return new JsonPrimitive(DateTypeAdapter.formatDate(src));
        }
        public static String formatDateWithZone(Date date, boolean time){
            if(date==null){
                return null;
            }
            // The pattern has no zone field, so the text is local time in the default zone; the
            // offset, when wanted, is appended by hand.
            SimpleDateFormat sdf = new SimpleDateFormat(GsonHelper.isoMillisFormat);
            String fr = sdf.format(date);
            if(time) {
                try {
                    TimeZone tz = TimeZone.getDefault();
                    // The zone's offset at that date, e.g. "+07:00" or "-05:00".
                    int minutes = tz.getOffset(date.getTime()) / 60000;
                    // Math.abs keeps both parts positive. An offset of -210 minutes gives 210/60 =
                    // 3 and 210%60 = 30, so "03:30" with a "-" in front; without it the parts
                    // would be -3 and -30.
                    String timezone = String.format(Locale.US, "%02d:%02d", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
                    fr = fr+(minutes < 0 ? "-" : "+")+timezone;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            return fr;
        }
        /**
         * Zone-free form used by serialize: the text ends at the milliseconds.
         */
        public static String formatDate(Date date){
            return formatDateWithZone(date,false);
        }
    }
}
