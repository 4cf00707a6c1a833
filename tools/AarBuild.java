import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build tool, run by Maven (antrun, the JDK's single-file launcher) at generate-sources: unpacks
 * the AARs that copy-dependencies put in target/aar/{runtime,test}, puts their classes on the class
 * path (target/classes, or target/test-classes for test-only AARs) and runs aapt once over the
 * app's and the AARs' resources, writing R classes and target/resources.ap_ for Robolectric.
 * Arguments: the project folder and the build folder.
 */
public class AarBuild {
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        Path runtimeAars = target.resolve("aar/runtime");
        Path testAars = target.resolve("aar/test");
        Path unpacked = target.resolve("aar/unpacked");
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        File[] aars = testAars.toFile().listFiles((d, n) -> n.endsWith(".aar"));
        Arrays.sort(aars);
        for (File aar : aars) {
            boolean runtime = Files.exists(runtimeAars.resolve(aar.getName()));
            Path dir = unpacked.resolve(aar.getName().replaceAll("\\.aar$", ""));
            unzip(aar.toPath(), dir, null);
            Path classes = target.resolve(runtime ? "classes" : "test-classes");
            List<Path> jars = new ArrayList<>();
            jars.add(dir.resolve("classes.jar"));
            File[] libs = dir.resolve("libs").toFile().listFiles((d, n) -> n.endsWith(".jar"));
            if (libs != null) for (File lib : libs) jars.add(lib.toPath());
            for (Path jar : jars) if (Files.exists(jar)) unzip(jar, classes, ".class");
            if (!runtime) continue;
            File res = dir.resolve("res").toFile();
            if (res.isDirectory() && hasFiles(res)) resDirs.add(res.getPath());
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find()) packages.add(m.group(1));
            }
        }

        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-S", base.resolve("src/main/res").toString()));
        for (String res : resDirs) { cmd.add("-S"); cmd.add(res); }
        cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString());
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        cmd.addAll(Arrays.asList("-J", rDir.toString(), "-F", target.resolve("resources.ap_").toString()));
        int code = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (code != 0) throw new IllegalStateException("aapt failed: " + code);
        // The project holds its own Manifest.java; aapt's copies would clash with it.
        try (var files = Files.walk(rDir)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                if (p.getFileName().toString().equals("Manifest.java")) Files.delete(p);
            }
        }
    }

    private static boolean hasFiles(File dir) {
        File[] kids = dir.listFiles();
        if (kids == null) return false;
        for (File k : kids) if (k.isFile() || hasFiles(k)) return true;
        return false;
    }

    /** Extracts the zip into dir; with a suffix, only entries ending in it (module-info aside). */
    private static void unzip(Path zip, Path dir, String suffix) throws IOException {
        try (InputStream in = Files.newInputStream(zip); ZipInputStream zin = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                String name = e.getName();
                if (e.isDirectory() || (suffix != null && (!name.endsWith(suffix) || name.endsWith("module-info.class")))) continue;
                Path out = dir.resolve(name).normalize();
                if (!out.startsWith(dir)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
