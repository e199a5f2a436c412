// Stand-in for Fabric Loader's class loader (not Fabric's code): installed as the system class
// loader, it defines every class of the build's own output (mod, stand-ins, tests) after the real
// Mixin library has transformed it; libraries and these launch classes stay with the parent.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class KnotClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    private static final String LAUNCH_PACKAGE = "net.fabricmc.loader.impl.launch.";
    private volatile IMixinTransformer transformer;

    public KnotClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (name.startsWith("java.") || name.startsWith(LAUNCH_PACKAGE)) return super.loadClass(name, resolve);
        URL url = getParent().getResource(name.replace('.', '/') + ".class");
        // A class read from a directory is the build's own; one read from a jar is a library.
        if (url == null || !"file".equals(url.getProtocol())) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes;
                try (InputStream in = url.openStream()) {
                    bytes = in.readAllBytes();
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                bytes = transformer().transformClassBytes(name, name, bytes);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    private IMixinTransformer transformer() {
        if (transformer == null) {
            synchronized (KnotClassLoader.class) {
                if (transformer == null) transformer = MixinServiceKnot.bootstrap(getParent());
            }
        }
        return transformer;
    }
}
