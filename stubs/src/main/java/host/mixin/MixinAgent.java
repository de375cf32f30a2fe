// Stand-in host (stubs/): java agent that boots the real Mixin library and applies the mod's mixins at class load.
package host.mixin;

import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.Manifest;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent {

    // Classes never passed to Mixin: the JDK, the Mixin library (its guava and gson are shaded in), ASM, slf4j, this agent.
    private static final String[] SKIP = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/asm/", "org/slf4j/", "host/mixin/"
    };

    private MixinAgent() {
    }

    // args: mixin config names, comma-separated (for a mod run from a classes directory, which has no jar manifest).
    public static void premain(String args, Instrumentation inst) throws Exception {
        MixinBootstrap.init();
        for (String config : configs(args)) {
            Mixins.addConfiguration(config);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = ((HostMixinService) MixinService.getService()).transformerFactory().createTransformer();
        inst.addTransformer(new Transformer(transformer));
    }

    // Every config named in a MixinConfigs manifest attribute on the class path, then those given in args.
    private static Set<String> configs(String args) throws Exception {
        Set<String> configs = new LinkedHashSet<>();
        Enumeration<URL> manifests = ClassLoader.getSystemClassLoader().getResources("META-INF/MANIFEST.MF");
        while (manifests.hasMoreElements()) {
            try (InputStream in = manifests.nextElement().openStream()) {
                split(new Manifest(in).getMainAttributes().getValue("MixinConfigs"), configs);
            }
        }
        split(args, configs);
        return configs;
    }

    private static void split(String list, Set<String> into) {
        if (list == null) return;
        for (String name : list.split(",")) {
            if (!name.isBlank()) into.add(name.trim());
        }
    }

    private static final class Transformer implements ClassFileTransformer {
        private final IMixinTransformer transformer;

        Transformer(IMixinTransformer transformer) {
            this.transformer = transformer;
        }

        @Override
        public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
            if (loader == null || name == null || redefined != null) return null;
            for (String prefix : SKIP) {
                if (name.startsWith(prefix)) return null;
            }
            String className = name.replace('/', '.');
            try {
                byte[] out = transformer.transformClassBytes(className, className, bytes);
                return out == bytes ? null : out;
            } catch (Throwable t) {
                // the JVM drops a transformer's exception silently and loads the class unchanged, so say it here
                System.err.println("[mixin] could not apply mixins to " + className + ": " + t);
                t.printStackTrace();
                return null;
            }
        }
    }
}
