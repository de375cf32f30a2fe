// Stand-in for Minecraft 1.20.1 (stubs/): en_us translations of every mod on the class path
// (each META-INF/mods.toml's modId names an assets/<modId>/lang/en_us.json).
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Translations here come from each mod's en_us.json found on the class path, whereas the game
 * loads its own en_us file and, on a client, the chosen language from resource packs.
 */
public class Language {
    private static Language instance;
    private final Map<String, String> table = new HashMap<>();

    /** getInstance */
    public static synchronized Language m_128107_() {
        if (instance == null) instance = load();
        return instance;
    }

    /** has */
    public boolean m_6722_(String key) { return table.containsKey(key); }

    public String getOrDefault(String key) { return table.getOrDefault(key, key); }

    private static Language load() {
        Language lang = new Language();
        ClassLoader loader = Language.class.getClassLoader();
        Pattern modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
        try {
            for (Enumeration<URL> tomls = loader.getResources("META-INF/mods.toml"); tomls.hasMoreElements(); ) {
                String toml;
                try (InputStream in = tomls.nextElement().openStream()) {
                    toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                Matcher m = modId.matcher(toml);
                while (m.find()) {
                    InputStream json = loader.getResourceAsStream("assets/" + m.group(1) + "/lang/en_us.json");
                    if (json == null) continue;
                    try (InputStreamReader r = new InputStreamReader(json, StandardCharsets.UTF_8)) {
                        JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                        o.entrySet().forEach(e -> lang.table.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read translations", e);
        }
        return lang;
    }
}
