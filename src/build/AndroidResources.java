/*
 * Prepares Android resources, classes and sources so the rest of the Maven build can compile and
 * test the app. main reads key=value arguments into the shared opt map and unpacks the AARs,
 * merging their jar classes into the class output. Before aapt runs, fixValuesForAapt1 rewrites
 * each AAR's values files, and writePublicXml can pin ids taken from an R.java file.
 * writePublicXml uses existingResources and the DOTTED map that it fills. After aapt, main patches
 * androidx.core's R class, writes BuildConfig into the generated source folder, copies the sources
 * and writes the Robolectric properties. The generated source folder is wiped before aapt, so
 * everything written into it must come after that point.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec-maven-plugin, phase initialize) as a Java single-file program:
 *   java src/build/AndroidResources.java key=value ...
 *
 * 1. unzips every AAR that maven-dependency-plugin:copy-dependencies put into aars into work/aar/<file-name>/
 * 2. copies the classes of each AAR (classes.jar + libs/*.jar) into classes (target/classes): Maven's output
 *    directory is on every class path (compile, test-compile, surefire, exec), an AAR is on none
 * 3. optional: public.xml from a hand-kept R.java (fixed ids) for the resources that exist
 * 4. runs aapt (aapt1) over app res + all AAR res, writing R.java for the app and every AAR package
 *    and the binary resource table (resources.ap_)
 * 5. writes com/android/tools/test_config.properties for Robolectric (binary resources mode)
 * 6. writes BuildConfig (the API host setting) beside the R classes
 * 7. copies the app sources into srcOut, less the files of the pom's app.exclude (not yet in the build)
 */
public class AndroidResources {
    /**
     * Every command-line option, keyed by the text before the first '='. A later duplicate key
     * replaces the earlier value, and an option that was never given reads as null.
     */
    static Map<String, String> opt = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        for (String a : args) {
            // Each argument must contain '='. The value keeps any later '=' signs, so url=a=b
            // stores a=b under url.
            int i = a.indexOf('=');
            opt.put(a.substring(0, i), a.substring(i + 1));
        }
        long t0 = System.currentTimeMillis();
        Path work = Paths.get(opt.get("work"));
        // every AAR of the build (compile, runtime and test scope), copied by maven-dependency-plugin:copy-dependencies
        List<Path> aars = unpackAll(Paths.get(opt.get("aars")), work.resolve("aar"), Paths.get(opt.get("classes")));

        // app res: copy, so that a generated values/public.xml can sit beside it in the base -S dir
        Path appRes = Paths.get(opt.get("res"));
        Path baseRes = work.resolve("app-res");
        // The copy is deleted first, so files removed from the app res folder and a public.xml
        // from an earlier run do not linger. copyTree creates an empty folder when the app has no
        // res, so the first -S always names an existing directory.
        deleteTree(baseRes);
        copyTree(appRes, baseRes);
        String rjava = opt.get("publicFrom");
        // public.xml is generated only when publicFrom names an existing file. Otherwise aapt
        // assigns every id itself.
        if (rjava != null && !rjava.isEmpty() && Files.exists(Paths.get(rjava))) {
            writePublicXml(Paths.get(rjava), appRes, baseRes.resolve("values/public.xml"));
        }

        List<Path> all = aars;
        // The TreeSet keeps the package list sorted and free of duplicates, so two AARs that share
        // a package yield one entry.
        Set<String> pkgs = new TreeSet<>();
        List<Path> resDirs = new ArrayList<>();
        for (Path aar : all) {
            String pkg = manifestPackage(aar.resolve("AndroidManifest.xml"));
            Path res = aar.resolve("res");
            // A res folder that holds only empty subfolders is not passed to aapt.
            boolean hasRes = Files.isDirectory(res) && hasFiles(res);
            if (hasRes) resDirs.add(res);
            // a library R class is needed when the AAR has symbols (R.txt not empty)
            Path rtxt = aar.resolve("R.txt");
            // An AAR whose manifest has no readable package attribute gets no R class, even when
            // it has symbols.
            if (pkg != null && Files.exists(rtxt) && Files.size(rtxt) > 0) pkgs.add(pkg);
        }
        String appPkg = opt.get("package");
        // The app's own package is dropped here because aapt already writes that R class from the
        // -M manifest.
        pkgs.remove(appPkg);

        Path genSrc = Paths.get(opt.get("genSrc"));
        // Wiped so that R classes of dependencies that were removed do not remain.
        // writeBuildConfig writes into this same tree, so it must run after this delete.
        deleteTree(genSrc);
        Files.createDirectories(genSrc);
        Path apk = Paths.get(opt.get("apk"));
        Files.createDirectories(apk.getParent());
        // -f replaces existing output, -m places each R.java under package subfolders of -J, and
        // the app copy is the first -S folder, ahead of the AAR folders in sorted file-name order.
        List<String> cmd = new ArrayList<>(List.of(opt.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
                "--auto-add-overlay", "--no-version-vectors",
                "-M", opt.get("manifest"),
                "-I", opt.getOrDefault("frameworkRes", "/usr/share/android-framework-res/framework-res.apk"),
                "-S", baseRes.toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        String assets = opt.get("assets");
        if (assets != null && Files.isDirectory(Paths.get(assets))) { cmd.add("-A"); cmd.add(assets); }
        // Example: packages androidx.core and androidx.appcompat become --extra-packages
        // androidx.appcompat:androidx.core, in TreeSet order.
        if (!pkgs.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", pkgs)); }
        // --output-text-symbols writes the merged R.txt into the work folder.
        cmd.addAll(List.of("-J", genSrc.toString(), "-F", apk.toString(),
                "--output-text-symbols", work.toString()));
        String extra = opt.get("aaptExtra");
        // aaptExtra is split on whitespace, so a single argument that itself contains a space
        // cannot be passed this way.
        if (extra != null && !extra.isBlank()) cmd.addAll(Arrays.asList(extra.trim().split("\\s+")));
        // The command is saved one argument per line with shell continuations, so a failed run can
        // be repeated by hand.
        Files.writeString(work.resolve("aapt-command.txt"), String.join(" \\\n  ", cmd) + "\n");
        // stderr is merged into stdout and fully read before waitFor, so the process never stalls
        // on a second, unread pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        // Output that contains ERROR counts as a failure even when the exit code is 0. The full
        // output goes to stderr before the exception.
        if (rc != 0 || out.contains("ERROR")) {
            System.err.println(out);
            throw new RuntimeException("aapt failed with exit code " + rc + " (command in " + work.resolve("aapt-command.txt") + ")");
        }
        // Successful output is echoed only when a verbose option is present, whatever its value.
        if (!out.isBlank() && opt.containsKey("verbose")) System.out.println(out);
        // aapt1 drops ColorStateListItem_android_lStar with the attr (fix 3); androidx.core reads it on SDK >= 31
        Path coreR = genSrc.resolve("androidx/core/R.java");
        if (Files.exists(coreR)) {
            String r = Files.readString(coreR);
            // Example: a line int ColorStateListItem_lStar = 4; gets a following line that
            // declares ColorStateListItem_android_lStar = 4, the same styleable index. Nothing is
            // added when that field already exists.
            Matcher m = Pattern.compile("int ColorStateListItem_lStar\\s*=\\s*(\\d+);").matcher(r);
            if (m.find() && !r.contains("ColorStateListItem_android_lStar"))
                Files.writeString(coreR, r.replace(m.group(0), m.group(0)
                        + "\n    public static final int ColorStateListItem_android_lStar = " + m.group(1) + ";"));
        }
        // A missing apiBaseUrl or webBaseUrl option becomes the text null inside the generated
        // string constant.
        writeBuildConfig(genSrc, appPkg, opt.get("apiBaseUrl"), opt.get("webBaseUrl"));
        // With no exclude option, every file under src is copied.
        copySources(Paths.get(opt.get("src")), Paths.get(opt.get("srcOut")), opt.getOrDefault("exclude", ""));

        // Robolectric: binary resources via the "build system API" (DefaultManifestFactory)
        Path cfg = Paths.get(opt.get("testConfigDir")).resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Properties props = new Properties();
        // The app manifest given to aapt is reported as the merged manifest. All three paths are
        // absolute, so the tests do not depend on their working directory.
        props.setProperty("android_merged_manifest", Paths.get(opt.get("manifest")).toAbsolutePath().toString());
        props.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
        props.setProperty("android_custom_package", appPkg);
        try (Writer w = Files.newBufferedWriter(cfg)) { props.store(w, "written by src/build/AndroidResources.java"); }

        // The counts are all unpacked AARs, the res folders passed to aapt, and the library R
        // packages left after the app package was removed.
        System.out.printf("[android] %d AARs, %d with res, %d library R packages, aapt ok, %d ms%n",
                aars.size(), resDirs.size(), pkgs.size(), System.currentTimeMillis() - t0);
    }

    // ---------------------------------------------------------------- AARs
    static List<Path> unpackAll(Path aarDir, Path dest, Path classesOut) throws IOException {
        List<Path> result = new ArrayList<>();
        // A missing AAR folder yields an empty list, and in that case the class output folder is
        // not created either.
        if (!Files.isDirectory(aarDir)) return result;
        List<Path> aars;
        try (Stream<Path> s = Files.list(aarDir)) {
            // Sorted so that the unpack order, the later -S order and which jar's class wins on a
            // name clash are the same on every run.
            aars = s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        Files.createDirectories(classesOut);
        for (Path aar : aars) {
            // Example: appcompat.aar unpacks into dest/appcompat.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path d = dest.resolve(name);
            // Clearing the folder first keeps entries that a newer AAR no longer has from
            // surviving.
            deleteTree(d);
            unzip(aar, d);
            // Runs right after unzip, so aapt only ever sees the rewritten values and never the
            // removed -v30+ folders.
            fixValuesForAapt1(d.resolve("res"));
            // All jars unpack into one shared folder with replace, so a later jar overwrites an
            // earlier jar's file at the same path.
            if (Files.exists(d.resolve("classes.jar"))) unzipClasses(d.resolve("classes.jar"), classesOut);
            Path libs = d.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> s = Files.list(libs)) {
                    for (Path j : s.filter(f -> f.toString().endsWith(".jar")).sorted().collect(Collectors.toList()))
                        unzipClasses(j, classesOut);
                }
            }
            // Every AAR is returned, whether or not it has res or classes.
            result.add(d);
        }
        return result;
    }

    /** newer AGP writes <id name="x"/> in an AAR's values.xml; aapt1 only knows <item type="id" name="x"/> */
    static void fixValuesForAapt1(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        // res dirs for API 30+ name framework attrs that API 29's framework-res lacks
        try (Stream<Path> s = Files.list(res)) {
            for (Path d : s.collect(Collectors.toList())) {
                // Example: values-v31 and drawable-night-v30 are deleted, while values-v29 and
                // values stay. The version number must end the folder name.
                Matcher v = Pattern.compile("-v(\\d+)$").matcher(d.getFileName().toString());
                if (v.find() && Integer.parseInt(v.group(1)) >= 30) deleteTree(d);
            }
        }
        List<Path> values;
        try (Stream<Path> s = Files.walk(res)) {
            // Any folder whose name starts with values qualifies, so qualified folders such as
            // values-zh are rewritten too.
            values = s.filter(f -> f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml"))
                    .collect(Collectors.toList());
        }
        for (Path f : values) {
            String t = Files.readString(f);
            // Example: <id name="a"/> becomes <item type="id" name="a"/>.
            String u = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            // aapt2 accepts a format on a reference to a framework attr inside declare-styleable, aapt1 calls it a redefinition
            u = u.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"", "<attr name=\"$1\"")
                 .replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"", "<attr name=\"$1\"")
                 .replaceAll("\\s*<attr\\s+name=\"android:lStar\"\\s*/>", "");
            // A file is rewritten only when a replacement changed it.
            if (!u.equals(t)) Files.writeString(f, u);
        }
    }

    static void unzip(Path zip, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dest.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves dest, such as ../x, stops the unpack with
                // an IOException.
                if (!out.startsWith(dest)) throw new IOException("bad zip entry " + e.getName());
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                // Parents are created per file because a zip may hold file entries without
                // matching directory entries.
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** classes and Java resources of a jar; drops the jar's manifest and signatures */
    static void unzipClasses(Path jar, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // Only signature files directly under META-INF match, such as META-INF/CERT.RSA.
                // Other META-INF files, such as service lists, are copied.
                if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
                // endsWith also catches versioned copies such as
                // META-INF/versions/9/module-info.class.
                if (n.endsWith("module-info.class")) continue;
                Path out = dest.resolve(n).normalize();
                if (!out.startsWith(dest)) throw new IOException("bad zip entry " + n);
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // The first package="..." anywhere in the text wins. The result is null when the file or
        // the attribute is missing.
        Matcher m = Pattern.compile("\\bpackage\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    // ---------------------------------------------------------------- public.xml from R.java
    static final Pattern CLASS = Pattern.compile("static final class (\\w+)");
    /**
     * Matches eight-digit hex ids such as int app_name = 0x7f0a0012;.
     */
    static final Pattern HEX = Pattern.compile("int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]{8})\\s*;");
    /**
     * The name must come first on the line, so a decimal value that follows public static final
     * int is not matched.
     */
    static final Pattern DEC = Pattern.compile("^\\s*(\\w+)\\s*=\\s*(-?\\d+)\\s*;");

    static void writePublicXml(Path rjava, Path appRes, Path out) throws IOException {
        // The outer key is the R inner class, such as string or layout, and the inner key is the
        // field name. TreeMaps keep both sorted, so the output is the same on every run.
        Map<String, Map<String, Integer>> ids = new TreeMap<>();
        String type = null;
        for (String line : Files.readAllLines(rjava)) {
            Matcher c = CLASS.matcher(line);
            // Each field belongs to the most recent static final class line above it.
            if (c.find()) { type = c.group(1); continue; }
            // The styleable entries hold attribute arrays and indexes, not resource ids, so they
            // are never pinned.
            if (type == null || type.equals("styleable")) continue;
            Matcher h = HEX.matcher(line);
            Matcher d = DEC.matcher(line);
            // Parsed as a long and then narrowed, because ids at or above 0x80000000 would
            // overflow parseInt. Example: 0x7f0a0012 gives 2131361810.
            if (h.find()) ids.computeIfAbsent(type, k -> new TreeMap<>()).put(h.group(1), (int) Long.parseLong(h.group(2).substring(2), 16));
            else if (d.find()) ids.computeIfAbsent(type, k -> new TreeMap<>()).put(d.group(1), Integer.parseInt(d.group(2)));
        }
        // This call also fills DOTTED, which the formatting loop below reads, so it must come
        // before that loop.
        Map<String, Set<String>> existing = existingResources(appRes);
        // every id of R.java is declared in values/ids.xml: an id needs no layout to exist, and aapt1 only sees
        // @+id/ of layouts after it has checked public.xml ("Public symbol id/x declared here is not defined")
        StringBuilder idsXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String idName : ids.getOrDefault("id", Map.of()).keySet()) {
            idsXml.append("    <item type=\"id\" name=\"").append(idName).append("\" />\n");
            // Each id is marked as existing so that it passes the check below.
            existing.computeIfAbsent("id", k -> new HashSet<>()).add(idName);
        }
        idsXml.append("</resources>\n");
        Files.createDirectories(out.getParent());
        // r_java_ids.xml is written beside public.xml, in the values folder of the app copy.
        Files.writeString(out.resolveSibling("r_java_ids.xml"), idsXml.toString());
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- generated from " + rjava + " -->\n<resources>\n");
        int n = 0, skipped = 0;
        for (var t : ids.entrySet()) {
            // aapt1 gives attr type 1 ("First type is not attr!"), R.java has anim there and attr at 4: leave both unpinned
            if (t.getKey().equals("anim") || t.getKey().equals("attr")) continue;
            for (var e : t.getValue().entrySet()) {
                // aapt1 refuses a <public> for a resource that is not defined
                if (!existing.getOrDefault(t.getKey(), Set.of()).contains(e.getKey())) { skipped++; continue; }
                sb.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />%n", t.getKey(),
                        DOTTED.getOrDefault(t.getKey() + "/" + e.getKey(), e.getKey()), e.getValue()));
                n++;
            }
        }
        sb.append("</resources>\n");
        Files.createDirectories(out.getParent());
        Files.writeString(out, sb.toString());
        System.out.printf("[android] public.xml: %d fixed ids kept, %d ids of R.java without a resource skipped%n", n, skipped);
    }

    /**
     * Captures the tag and name of common value elements. The lazy [^>]*? lets other attributes
     * come before name, and the tag must be followed by whitespace.
     */
    static final Pattern VALUE_ITEM = Pattern.compile("<(string|color|dimen|bool|integer|style|attr|declare-styleable|array|string-array|integer-array|plurals|drawable|fraction)\\s+[^>]*?name=\"([^\"]+)\"");
    /**
     * Two alternatives cover item elements with type before name and with type after name. Groups
     * 1 and 2 fill for the first order, 3 and 4 for the second.
     */
    static final Pattern TYPED_ITEM = Pattern.compile("<item\\s+[^>]*?type=\"(\\w+)\"[^>]*?name=\"([^\"]+)\"|<item\\s+[^>]*?name=\"([^\"]+)\"[^>]*?type=\"(\\w+)\"");
    /**
     * Dots are allowed in the id name and are later turned into underscores.
     */
    static final Pattern PLUS_ID = Pattern.compile("@\\+id/([\\w.]+)");

    /** R names have '_' where a value's name has '.' (Theme.Sada): public.xml takes the name as declared */
    static final Map<String, String> DOTTED = new HashMap<>();

    static Map<String, Set<String>> existingResources(Path res) throws IOException {
        // Keys are R class names and values are field names with '.' already turned into '_', so
        // they compare directly with names from R.java.
        Map<String, Set<String>> m = new HashMap<>();
        if (!Files.isDirectory(res)) return m;
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        for (Path f : files) {
            String dir = f.getParent().getFileName().toString();
            // Example: drawable-hdpi gives drawable, and values-zh gives values.
            String type = dir.contains("-") ? dir.substring(0, dir.indexOf('-')) : dir;
            String file = f.getFileName().toString();
            boolean xml = file.endsWith(".xml");
            // Files that are not XML are never read. Their file name alone counts as a resource.
            String text = xml ? Files.readString(f) : "";
            if (type.equals("values")) {
                Matcher v = VALUE_ITEM.matcher(text);
                while (v.find()) {
                    String t = v.group(1);
                    // declare-styleable names are skipped because styleable is never pinned. Its
                    // attrs are collected further down.
                    if (t.equals("declare-styleable")) continue;
                    // string-array and integer-array map to R's single array class.
                    if (t.endsWith("-array")) t = "array";
                    m.computeIfAbsent(t, k -> new HashSet<>()).add(v.group(2).replace('.', '_'));
                    // Example: style Foo.Bar stores style/Foo_Bar mapped to Foo.Bar. DOTTED is
                    // static, so its entries outlive the call.
                    DOTTED.put(t + "/" + v.group(2).replace('.', '_'), v.group(2));
                }
                Matcher ti = TYPED_ITEM.matcher(text);
                while (ti.find()) {
                    String t = ti.group(1) != null ? ti.group(1) : ti.group(4);
                    String n = ti.group(2) != null ? ti.group(2) : ti.group(3);
                    m.computeIfAbsent(t, k -> new HashSet<>()).add(n);
                }
                // attrs declared inside declare-styleable with a format
                Matcher a = Pattern.compile("<attr\\s+name=\"(\\w+)\"").matcher(text);
                while (a.find()) m.computeIfAbsent("attr", k -> new HashSet<>()).add(a.group(1));
            } else {
                // Example: ic_back.9.png and ic_back.png both give ic_back. Only the last
                // extension, plus an optional .9, is cut.
                String name = file.replaceAll("(\\.9)?\\.[^.]+$", "");
                m.computeIfAbsent(type, k -> new HashSet<>()).add(name);
            }
            if (xml) {
                // Every @+id in any XML file counts, values files included.
                Matcher id = PLUS_ID.matcher(text);
                while (id.find()) m.computeIfAbsent("id", k -> new HashSet<>()).add(id.group(1).replace('.', '_'));
            }
        }
        return m;
    }

    // ---------------------------------------------------------------- BuildConfig, sources
    static void writeBuildConfig(Path genSrc, String pkg, String apiBaseUrl, String webBaseUrl) throws IOException {
        // Example: package com.example.app is written to genSrc/com/example/app/BuildConfig.java.
        Path f = genSrc.resolve(pkg.replace('.', '/') + "/BuildConfig.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, "package " + pkg + ";\n\n// generated by src/build/AndroidResources.java\n"
                + "public final class BuildConfig {\n"
                + "    public static final boolean DEBUG = true;\n"
                + "    public static final String APPLICATION_ID = \"" + pkg + "\";\n"
                + "    public static final boolean NEED_DECRYPT_SERVER_RESPONSE = true;\n"
                + "    /** the API host setting: pom property api.baseUrl */\n"
                + "    public static final String API_BASE_URL = \"" + apiBaseUrl + "\";\n"
                + "    /** the web host of the agreement pages: pom property web.baseUrl */\n"
                + "    public static final String WEB_BASE_URL = \"" + webBaseUrl + "\";\n"
                + "}\n");
    }

    /** the app sources that are in the build: all of src, less the globs of exclude (comma-separated) */
    static void copySources(Path src, Path out, String exclude) throws IOException {
        // The output is rebuilt from scratch, so excluded or deleted files do not remain, and the
        // plain Files.copy never meets an existing file.
        deleteTree(out);
        List<PathMatcher> ex = new ArrayList<>();
        for (String g : exclude.split(",")) if (!g.isBlank()) ex.add(FileSystems.getDefault().getPathMatcher("glob:" + g.trim()));
        int n = 0, left = 0;
        try (Stream<Path> s = Files.walk(src)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path rel = src.relativize(p);
                // Globs are matched against the path relative to src, such as a/x/Y.kt, so they
                // must not start with the src folder itself.
                if (ex.stream().anyMatch(m -> m.matches(rel))) { left++; continue; }
                Files.createDirectories(out.resolve(rel.toString()).getParent());
                Files.copy(p, out.resolve(rel.toString()));
                n++;
            }
        }
        System.out.printf("[android] sources: %d files in the build, %d left out (app.exclude)%n", n, left);
    }

    // ---------------------------------------------------------------- files
    static boolean hasFiles(Path dir) throws IOException {
        // True when there is a regular file at any depth.
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static void copyTree(Path from, Path to) throws IOException {
        // A missing source still leaves an empty target folder.
        if (!Files.isDirectory(from)) { Files.createDirectories(to); return; }
        try (Stream<Path> s = Files.walk(from)) {
            // The walk lists each directory before its contents, so every target folder exists
            // before its files are copied.
            for (Path p : s.collect(Collectors.toList())) {
                Path t = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(t);
                else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order places children before their parent folder, so each folder is already
            // empty when it is deleted.
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }
}
