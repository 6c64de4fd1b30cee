/*
 * Runs Robolectric tests against a chosen widget folder when the widget system property names one,
 * and otherwise leaves Robolectric's own manifest lookup untouched. getManifestFactory wraps the
 * default factory. Its identify copies the folder into a new temporary assets/widget tree and runs
 * aapt over the app's manifest and res together with those assets. It then returns the default
 * identification with the assets folder and resource package swapped for the new ones.
 */
package com.uzmap.pkg;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.internal.ManifestFactory;
import org.robolectric.internal.ManifestIdentifier;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * Robolectric with the app's assets: the widget folder named by -Dwidget=DIR stands as the
 * app's assets/widget, as if the app had been built with it; without it the bundled widget.
 */
public class StartRunner extends RobolectricTestRunner {

    public StartRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** The widget folder, none for the bundled widget. */
    protected String widget() {
        // Read each time a manifest factory is built; subclasses can override it to choose a
        // folder without the system property.
        return System.getProperty("widget");
    }

    @Override
    protected ManifestFactory getManifestFactory(Config config) {
        final ManifestFactory factory = super.getManifestFactory(config);
        final String widget = widget();
        // An empty property counts as unset, so -Dwidget= with no value also keeps the bundled
        // widget.
        if (widget == null || widget.isEmpty()) {
            return factory;
        }
        return new ManifestFactory() {
            @Override
            public ManifestIdentifier identify(Config config) {
                // The default identification still supplies the package name, manifest, res folder
                // and libraries; only assets and the resource package are replaced below.
                ManifestIdentifier id = factory.identify(config);
                try {
                    // Each identify call makes a fresh temporary folder, so copies never collide
                    // with earlier ones; nothing here deletes it afterwards.
                    Path assets = Files.createTempDirectory("start-assets");
                    Files.createDirectories(assets.resolve("assets"));
                    final Path from = Paths.get(widget).toAbsolutePath();
                    final Path to = assets.resolve("assets").resolve("widget");
                    // Files.walk gives the root first and each folder before its contents, so the
                    // root maps onto the widget folder itself and every folder is created before
                    // files are copied into it.
                    try (Stream<Path> files = Files.walk(from)) {
                        for (Path file : (Iterable<Path>) files::iterator) {
                            Files.copy(file, to.resolve(from.relativize(file).toString()));
                        }
                    }
                    // The app's resource package, built as the build builds it, with these assets.
                    Path apk = assets.resolve("resources.ap_");
                    // aapt must be on the PATH and the framework package must exist at that fixed
                    // path; the manifest and res paths are relative, so tests must run from the
                    // module folder; inheritIO shows aapt's output in the test log.
                    Process aapt = new ProcessBuilder("aapt", "package", "-f", "--auto-add-overlay",
                            "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res", "-A", assets.resolve("assets").toString(),
                            "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.toString())
                            .inheritIO().start();
                    // waitFor blocks until aapt exits; any non-zero exit stops the test instead of
                    // letting it run against a missing or stale package.
                    if (aapt.waitFor() != 0) {
                        throw new IllegalStateException("aapt failed");
                    }
                    return new ManifestIdentifier(id.getPackageName(), id.getManifestFile(), id.getResDir(),
                            assets.resolve("assets"), id.getLibraries(), apk);
                } catch (Exception e) {
                    // IO errors, interrupts and aapt failure all surface as one unchecked error
                    // naming the folder, since identify cannot throw checked exceptions.
                    throw new IllegalStateException("widget folder " + widget + ": " + e, e);
                }
            }
        };
    }
}
