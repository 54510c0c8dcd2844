package net.minecraft;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Stand-in for the game's MutableText. A translatable text renders through the language strings
 * loaded so far ({@link #loadLanguage}), its arguments filling %s and %1$s; a key with no string
 * renders as the key.
 */
public class class_5250 implements class_2561 {
    private static final Map<String, String> LANGUAGE = new ConcurrentHashMap<>();

    private final String keyOrLiteral;
    private final Object[] args;

    class_5250(String keyOrLiteral, Object[] args) {
        this.keyOrLiteral = keyOrLiteral;
        this.args = args;
    }

    /** Loads a mod's English strings, assets/&lt;modId&gt;/lang/en_us.json, from the classpath. */
    public static void loadLanguage(String modId) throws IOException {
        String path = "/assets/" + modId + "/lang/en_us.json";
        try (InputStream in = class_5250.class.getResourceAsStream(path)) {
            if (in == null) throw new FileNotFoundException(path);
            Map<String, String> strings = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() { }.getType());
            LANGUAGE.putAll(strings);
        }
    }

    @Override
    public String getString() {
        if (args == null) return keyOrLiteral;
        Object[] shown = Arrays.stream(args).map(a -> a instanceof class_2561 text ? text.getString() : String.valueOf(a)).toArray();
        // Too few arguments throw here; the game shows the key instead.
        return String.format(Locale.ROOT, LANGUAGE.getOrDefault(keyOrLiteral, keyOrLiteral), shown);
    }

    @Override
    public String toString() { return getString(); }
}
