/*
 * Builds the Android resources and classes a Maven build needs from AAR files, in a fixed order.
 * stub() runs first, while the aapt command is being assembled, so that the stub APK exists before
 * anything else is read. Each AAR then adds its jars to target/classes, its rewritten res folder
 * as another -S, and its R.txt lines. fixXml fills the static macros map and macroUsers list.
 * Those files are inlined only after every AAR is read, so a macro from a later AAR still
 * resolves. aapt must run before libraryR, which reads the R.txt that aapt writes.
 */
import java.io.*; import java.lang.reflect.Field; import java.net.*; import java.nio.charset.StandardCharsets;
import java.nio.file.*; import java.util.*; import java.util.regex.*; import java.util.zip.*;

/**
 * Run by Maven (exec-maven-plugin, generate-sources): java tools/AarPrep.java key=value...
 * keys: aars (path-separated .aar files), androidAll (android-all jar), manifest, res, target, aapt,
 * framework (framework-res.apk; Debian's is API 29); optional rPackage (R package if it differs from
 * the manifest package), maxApi (default 29: res folders -vNN above it are dropped).
 * 1) classes.jar + libs/*.jar of each AAR -> target/classes; 2) its res/ -> target/aar/NN-name/res with
 * aapt2-only syntax rewritten; 3) target/android-stub.apk: package 0x01 holding the public android:attr
 * ids newer than framework-res (lStar...), read from android-all; 4) aapt -> app R.java, resources.ap_,
 * R.txt; library R classes from each AAR's R.txt with the app's ids; 5) Robolectric's test_config.
 */
public class AarPrep {
  static final Pattern API = Pattern.compile("-v(\\d+)$"), PKG = Pattern.compile("package=\"([^\"]+)\"");
  static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
  static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("<attr\\s+format=\"[^\"]*\"\\s+name=\"android:");
  static final Pattern PCT_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([-0-9.]+%)\\s*</dimen>");
  static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>");
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
  static final Map<String, String> macros = new HashMap<>();
  static final List<Path> macroUsers = new ArrayList<>();

  public static void main(String[] args) throws Exception {
    Map<String, String> o = new HashMap<>();
    // Each argument splits at its first '=', so a value may itself contain '='. An argument with
    // no '=' makes substring(0, -1) throw.
    for (String s : args) o.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
    Path target = Paths.get(o.get("target")).toAbsolutePath(), classes = target.resolve("classes");
    Path gen = target.resolve("generated-sources/r"), apk = target.resolve("resources.ap_"), rtxt = target.resolve("r-txt");
    String aapt = o.getOrDefault("aapt", "aapt"), framework = o.get("framework");
    int maxApi = Integer.parseInt(o.getOrDefault("maxApi", "29"));
    for (Path d : List.of(classes, gen, rtxt)) Files.createDirectories(d);
    // aapt takes a resource from the first -S directory that defines it, so the app's res wins
    // over any AAR's res. Among AARs, the earlier one wins.
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "-M", o.get("manifest"), "-I", framework, "-I", stub(aapt, framework, o.get("androidAll"), target).toString(),
        "-J", gen.toString(), "-F", apk.toString(), "--output-text-symbols", rtxt.toString(), "-S", o.get("res")));
    if (o.containsKey("rPackage")) cmd.addAll(List.of("--custom-package", o.get("rPackage")));
    // The TreeMap writes R classes in package order. The LinkedHashSet merges duplicate lines when
    // two AARs share a package.
    Map<String, Set<String>> libSymbols = new TreeMap<>();   // library package -> lines of its R.txt
    int index = 0;
    for (String f : o.get("aars").split(File.pathSeparator)) {
      if (f.isBlank()) continue;
      // For example, the first non-blank entry "foo.aar" gives target/aar/00-foo/res. The index
      // keeps folders apart even when two AARs have the same file name.
      Path res = target.resolve("aar").resolve(String.format("%02d-%s", index++,
          Paths.get(f).getFileName().toString().replaceFirst("\\.aar$", ""))).resolve("res");
      String pkg = null, symbols = "";
      boolean hasRes = false;
      try (ZipFile z = new ZipFile(f)) {
        for (ZipEntry e : Collections.list(z.entries())) {
          String n = e.getName();
          if (e.isDirectory()) continue;
          if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
            try (InputStream in = z.getInputStream(e)) { unjar(in, classes); }
          } else if (n.startsWith("res/") && n.split("/").length == 3) {
            Matcher m = API.matcher(n.split("/")[1]);
            // The pattern is anchored at the end, so "values-v31" is dropped when maxApi is 29,
            // while "values-v21" and "layout-land" are kept.
            if (m.find() && Integer.parseInt(m.group(1)) > maxApi) continue;
            Path p = res.resolve(n.substring(4));
            Files.createDirectories(p.getParent());
            byte[] b = z.getInputStream(e).readAllBytes();
            // Only XML is rewritten; other files, such as images, are copied byte for byte. The
            // output path is passed so that macro users can be found later.
            Files.write(p, n.endsWith(".xml") ? fixXml(n, p, new String(b, StandardCharsets.UTF_8)) : b);
            hasRes = true;
          } else if (n.equals("R.txt")) {
            symbols = new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
          } else if (n.equals("AndroidManifest.xml")) {
            Matcher m = PKG.matcher(new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
            if (m.find()) pkg = m.group(1);
          }
        }
      }
      if (hasRes) cmd.addAll(List.of("-S", res.toString()));
      // An AAR needs both a manifest package and a non-empty R.txt to get an R class.
      if (pkg != null && !symbols.isBlank())
        libSymbols.computeIfAbsent(pkg, k -> new LinkedHashSet<>()).addAll(Arrays.asList(symbols.split("\\R")));
    }
    for (Path p : macroUsers) {   // inline <macro> values; a macro may name another macro
      String s = Files.readString(p);
      for (int i = 0; i < 5 && s.contains("@macro/"); i++)
        s = MACRO_REF.matcher(s).replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group())));
      Files.writeString(p, s);
    }
    run(cmd);
    libraryR(rtxt.resolve("R.txt"), libSymbols, gen);
    Properties tc = new Properties();
    tc.setProperty("android_merged_manifest", Paths.get(o.get("manifest")).toAbsolutePath().toString());
    tc.setProperty("android_resource_apk", apk.toString());
    if (o.containsKey("rPackage")) tc.setProperty("android_custom_package", o.get("rPackage"));
    // Robolectric reads this file from the test classpath at this resource path.
    Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    try (Writer w = Files.newBufferedWriter(cfg)) { tc.store(w, "written by tools/AarPrep.java"); }
  }

  /** aapt2-only syntax -> aapt 1: <id>, android: attrs with a format, % dimens, forward @id, macros. */
  static byte[] fixXml(String entry, Path out, String s) {
    // For example, <id name="x"/> becomes <item type="id" name="x"/>.
    String t = ID_TAG.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
    // The format is removed only where it comes before name="android:…".
    t = ANDROID_ATTR_FORMAT.matcher(t).replaceAll("<attr name=\"android:");
    // For example, <dimen name="a">50%</dimen> becomes an item of type dimen with format fraction
    // and the value 50%.
    t = PCT_DIMEN.matcher(t).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
    // Outside values folders, "@id/x" becomes "@+id/x", so an id used before it is declared gets
    // created.
    if (!entry.startsWith("res/values")) t = t.replace("\"@id/", "\"@+id/");
    Matcher m = MACRO.matcher(t);
    while (m.find()) macros.put(m.group(1), m.group(2).trim());
    // The definitions are removed, leaving only the references, which are inlined after all AARs
    // are read.
    t = m.replaceAll("");
    if (t.contains("@macro/")) macroUsers.add(out);
    return t.getBytes(StandardCharsets.UTF_8);
  }

  /** Library R classes: the symbols of each library's R.txt, with the ids aapt gave the app. */
  static void libraryR(Path appRtxt, Map<String, Set<String>> libs, Path gen) throws IOException {
    Map<String, String> ids = new HashMap<>();   // "type name" -> "javaType value"
    for (String l : Files.readAllLines(appRtxt)) {
      // A line such as "int id toolbar 0x7f0a0012" splits into Java type, resource type, name and
      // value. The limit of 4 keeps an int[] value's "{ … }" whole. That line maps "id toolbar" to
      // "int toolbar = 0x7f0a0012".
      String[] f = l.split(" ", 4);
      if (f.length == 4) ids.put(f[1] + " " + f[2], f[0] + " " + f[2] + " = " + f[3]);
    }
    for (Map.Entry<String, Set<String>> lib : libs.entrySet()) {
      // The TreeMap sorts the nested classes by resource type.
      Map<String, StringBuilder> types = new TreeMap<>();
      for (String l : lib.getValue()) {
        String[] f = l.split(" ", 4);
        if (f.length < 4) continue;   // symbols only in dropped -v30+ folders get 0 / {}
        String decl = ids.getOrDefault(f[1] + " " + f[2], f[0] + " " + f[2] + (f[0].equals("int") ? " = 0" : " = {}"));
        types.computeIfAbsent(f[1], k -> new StringBuilder()).append("    public static final ").append(decl).append(";\n");
      }
      StringBuilder src = new StringBuilder("package " + lib.getKey() + ";\n\npublic final class R {\n");
      types.forEach((t, b) -> src.append("  public static final class ").append(t).append(" {\n").append(b).append("  }\n"));
      // For example, package a.b is written to gen/a/b/R.java.
      Path out = gen.resolve(lib.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(out.getParent());
      Files.writeString(out, src.append("}\n"));
    }
  }

  /** Package 0x01 "android" with the public attrs newer than framework-res, at their real ids. */
  static Path stub(String aapt, String framework, String androidAll, Path target) throws Exception {
    if (!Files.isRegularFile(Paths.get(framework))) throw new IllegalStateException(framework + " missing: apt-get install android-framework-res");
    // max is the highest attr id that framework-res already has. If nothing matches, it stays 0
    // and every attr from android-all is taken.
    Matcher m = Pattern.compile("spec resource 0x(0101[0-9a-f]{4}) android:attr/").matcher(output(List.of(aapt, "dump", "resources", framework)));
    int max = 0;
    while (m.find()) max = Math.max(max, Integer.parseInt(m.group(1), 16));
    StringBuilder x = new StringBuilder("<resources>\n");
    // The null parent makes android.R$attr load from the android-all jar alone.
    try (URLClassLoader cl = new URLClassLoader(new URL[] {Paths.get(androidAll).toUri().toURL()}, null)) {
      for (Field f : Class.forName("android.R$attr", true, cl).getFields())
        if (f.getInt(null) > max && f.getInt(null) >>> 16 == 0x0101)
          x.append(String.format("<attr name=\"%s\"/><public type=\"attr\" name=\"%1$s\" id=\"0x%08x\"/>%n", f.getName(), f.getInt(null)));
    }
    Path dir = target.resolve("android-stub"), apk = target.resolve("android-stub.apk");
    Files.createDirectories(dir.resolve("res/values"));
    Files.writeString(dir.resolve("res/values/attrs.xml"), x.append("</resources>\n"));
    Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest package=\"android\"/>\n");
    // -x makes aapt give this package id 0x01, the framework's id.
    run(List.of(aapt, "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
        "-S", dir.resolve("res").toString(), "-F", apk.toString()));
    return apk;
  }

  static String output(List<String> cmd) throws Exception {
    Process p;
    // A start failure means the executable could not be run, and it is reported with an install
    // hint.
    try { p = new ProcessBuilder(cmd).redirectErrorStream(true).start(); }
    catch (IOException e) { throw new IllegalStateException(cmd.get(0) + " not found: apt-get install aapt", e); }
    // All output is read before waitFor, so a process that fills its pipe cannot block. stderr is
    // merged into the same stream.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // On a non-zero exit the whole output is printed before the failure is thrown.
    if (p.waitFor() != 0) { System.out.println(out); throw new IllegalStateException("failed: " + String.join(" ", cmd)); }
    return out;
  }

  static void run(List<String> cmd) throws Exception {   // drop aapt's warnings about the stub sharing id 0x01
    // Blank lines are dropped as well.
    for (String l : output(cmd).split("\\R"))
      if (!l.isBlank() && !l.contains("ResourceType W") && !l.contains("Package not found for resource #0101")) System.out.println(l);
  }

  static void unjar(InputStream in, Path dest) throws IOException {
    ZipInputStream z = new ZipInputStream(in);
    // Files.copy reads z only up to the end of the current entry, so each entry is copied
    // separately.
    for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
      String n = e.getName();
      Path p = dest.resolve(n).normalize();
      // Directories and manifest entries are skipped. So is any entry whose normalized path leaves
      // dest.
      if (e.isDirectory() || n.startsWith("META-INF/MANIFEST") || !p.startsWith(dest)) continue;
      Files.createDirectories(p.getParent());
      // A class already present, from an earlier jar or AAR, is overwritten, so the last one
      // copied wins.
      Files.copy(z, p, StandardCopyOption.REPLACE_EXISTING);
    }
  }
}
