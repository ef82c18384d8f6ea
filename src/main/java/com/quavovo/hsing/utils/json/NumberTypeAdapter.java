package com.quavovo.hsing.utils.json;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.TypeAdapter;

import java.io.IOException;

/**
 * 空值或无法解析的数字按 0 处理
 */

public class NumberTypeAdapter extends TypeAdapter<Number> {
    @Override
    public Number read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return 0;
        }
        // A null token or text that is no number gives 0 instead of an error, so callers never
        // see a parse failure here.
        try {
            return in.nextInt();
        } catch (NumberFormatException e) {
            return parseNumber(in.nextString());
        }
    }

    // The adapter fills int fields, so the number is returned as an int: 2.5 gives 2.
    private static Number parseNumber(String s) {
        try {
            return (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void write(JsonWriter out, Number value) throws IOException {
        out.value(value);
    }
}
