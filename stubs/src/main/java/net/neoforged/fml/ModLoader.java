// Stand-in for NeoForge's mod loading, run as a client with its integrated server runs it: each mod that a
// META-INF/neoforge.mods.toml on the class path declares has its @Mod classes constructed with the one mod bus and
// its en_us lang file loaded; then the registry events and the renderer event are posted on that bus.
package net.neoforged.fml;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static IEventBus modBus;

    private ModLoader() {
    }

    /** Loads the mods once per run and returns the mod bus. */
    public static synchronized IEventBus load() {
        if (modBus != null) {
            return modBus;
        }
        IEventBus bus = BusBuilder.builder().build();
        Map<String, String> translations = new HashMap<>();
        ClassLoader loader = ModLoader.class.getClassLoader();
        try {
            for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                Set<String> modIds = declaredModIds(toml);
                for (String className : classesBeside(toml)) {
                    Mod mod = Class.forName(className, false, loader).getAnnotation(Mod.class);
                    if (mod != null && modIds.contains(mod.value()) && List.of(mod.dist()).contains(Dist.CLIENT)) {
                        // Only a constructor taking exactly the bus is looked up, while NeoForge
                        // also accepts constructors that take the mod container or the dist.
                        Class.forName(className, true, loader).getConstructor(IEventBus.class).newInstance(bus);
                    }
                }
                for (String modId : modIds) {
                    URL lang = loader.getResource("assets/" + modId + "/lang/en_us.json");
                    if (lang != null) {
                        try (Reader reader = new InputStreamReader(lang.openStream(), StandardCharsets.UTF_8)) {
                            JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                                    .forEach(entry -> translations.put(entry.getKey(), entry.getValue().getAsString()));
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException | ReflectiveOperationException e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
        Language.inject(new Language(translations));
        // RegisterEvent is posted only for blocks, items and block entity types here, while
        // NeoForge posts one for every registry.
        bus.post(new RegisterEvent(Registries.BLOCK, BuiltInRegistries.BLOCK));
        bus.post(new RegisterEvent(Registries.ITEM, BuiltInRegistries.ITEM));
        bus.post(new RegisterEvent(Registries.BLOCK_ENTITY_TYPE, BuiltInRegistries.BLOCK_ENTITY_TYPE));
        bus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus = bus;
        return bus;
    }

    /** The ids of the [[mods]] tables; dependency tables name other mods. */
    private static Set<String> declaredModIds(URL toml) throws IOException {
        Set<String> modIds = new HashSet<>();
        try (InputStream in = toml.openStream()) {
            for (String table : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\[\\[")) {
                Matcher matcher = MOD_ID.matcher(table);
                if (table.startsWith("mods]]") && matcher.find()) {
                    modIds.add(matcher.group(1));
                }
            }
        }
        return modIds;
    }

    /** The classes in the jar or folder that holds the toml. */
    private static List<String> classesBeside(URL toml) throws IOException, URISyntaxException {
        List<String> paths;
        if (toml.openConnection() instanceof JarURLConnection jar) {
            paths = jar.getJarFile().stream().map(JarEntry::getName).toList();
        } else {
            Path root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                paths = files.map(file -> root.relativize(file).toString().replace('\\', '/')).toList();
            }
        }
        return paths.stream().filter(path -> path.endsWith(".class") && !path.contains("-"))
                .map(path -> path.substring(0, path.length() - ".class".length()).replace('/', '.')).sorted().toList();
    }
}
