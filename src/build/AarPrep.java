/*
 * Prepares a set of AARs for building. Each main AAR is unpacked under target/aar and its jars are
 * unzipped into target/classes. Its res folder is patched for aapt v1 and added as an extra -S
 * folder. One aapt run then packages the app manifest and all resource folders into
 * target/resources.ap_. That run writes R.java for the app and for each library whose R.txt is
 * non-empty. The app's R.java is moved to target/generated-sources/r, and the library R sources
 * left behind are compiled into target/classes. Extraction has to come first because aapt reads
 * the extracted res folders.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import javax.tools.ToolProvider;

/** Unzips the AARs onto the class paths, jetifies support-library ones and runs aapt (R classes, target/resources.ap_). */
public class AarPrep {
  private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
  /**
   * Two alternatives drop a format attribute from an attr named android:..., whether it stands
   * before the name (groups 1 and 2) or after it (group 3); for <attr name="android:textColor"
   * format="color"/> group 3 is <attr name="android:textColor" and the result is <attr
   * name="android:textColor"/>.
   */
  private static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile(
      "(<attr\\b[^>]*?)\\s+format=\"[^\"]*\"([^>]*?name=\"android:)"
          + "|(<attr\\b[^>]*?name=\"android:[^\"]*\"[^>]*?)\\s+format=\"[^\"]*\"");

  /**
   * Arguments: the target directory, the app manifest, the app res folder, the -I include for
   * aapt, a path-separator list of main AARs and an optional list of test AARs.
   */
  public static void main(String[] args) throws Exception {
    Path target = Path.of(args[0]);
    String manifest = args[1], appRes = args[2], frameworkRes = args[3];


    // The app's res is the first -S folder, so with aapt's left-to-right precedence it wins over
    // the libraries; --auto-add-overlay lets a library folder add resources the app lacks, and -m
    // writes each R.java under its package directories.
    List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
        "-M", manifest, "-I", frameworkRes, "-S", appRes));
    Set<String> libraryPackages = new TreeSet<>();
    // split sorts the paths, so AARs are extracted in path order and a later AAR's class replaces
    // an earlier one with the same path in target/classes.
    for (String aar : split(args[4])) {
      Path dir = extract(Path.of(aar), target.resolve("aar"), target.resolve("classes"));
      if (Files.isDirectory(dir.resolve("res"))) {
        makeAapt1Compatible(dir.resolve("res"));
        aapt.addAll(List.of("-S", dir.resolve("res").toString()));
      }
      Path rTxt = dir.resolve("R.txt");
      // Only a library with a non-empty R.txt gets its own R class; its manifest must carry
      // package=, or packageOf throws.
      if (Files.exists(rTxt) && Files.size(rTxt) > 0) libraryPackages.add(packageOf(dir.resolve("AndroidManifest.xml")));
    }
    // Test AARs only add classes to target/test-classes; aapt never sees their resources.
    for (String aar : split(args.length > 5 ? args[5] : "")) {
      extract(Path.of(aar), target.resolve("aar"), target.resolve("test-classes"));
    }

    Path allR = target.resolve("aar/r-java");
    // Cleared first so R sources of a library dropped since the last run are not compiled again
    // below.
    deleteTree(allR);
    Files.createDirectories(allR);
    // Each library package, joined with ':', receives its own copy of the R class.
    aapt.addAll(List.of("--extra-packages", String.join(":", libraryPackages),
        "-J", allR.toString(), "-F", target.resolve("resources.ap_").toString()));
    System.out.println(String.join(" ", aapt));
    // aapt prints to this process's console; any non-zero exit stops the build.
    int rc = new ProcessBuilder(aapt).inheritIO().start().waitFor();
    if (rc != 0) throw new IllegalStateException("aapt failed with exit code " + rc);

    // Built from the manifest package, e.g. com.meltavo.pro_treino gives
    // com/meltavo/pro_treino/R.java.
    String appRPath = packageOf(Path.of(manifest)).replace('.', '/') + "/R.java";
    Path rJava = target.resolve("generated-sources/r");
    deleteTree(rJava);
    Files.createDirectories(rJava.resolve(appRPath).getParent());
    // Moving it out of allR keeps it out of the walk below, so javac compiles only library R
    // classes; the move throws if aapt wrote no app R.java.
    Files.move(allR.resolve(appRPath), rJava.resolve(appRPath));
    // -proc:none turns off annotation processing; the null streams passed to run below mean
    // System.in, out and err.
    List<String> javac = new ArrayList<>(List.of("--release", "8", "-nowarn", "-proc:none",
        "-d", target.resolve("classes").toString()));
    try (Stream<Path> files = Files.walk(allR)) {
      files.filter(p -> p.toString().endsWith(".java")).forEach(p -> javac.add(p.toString()));
    }
    if (ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])) != 0) {
      throw new IllegalStateException("compiling library R classes failed");
    }
  }


  static String packageOf(Path manifest) throws IOException {
    Matcher m = PACKAGE.matcher(Files.readString(manifest));
    if (!m.find()) throw new IllegalStateException("no package in " + manifest);
    return m.group(1);
  }

  static void deleteTree(Path dir) throws IOException {
    // A missing directory is a no-op.
    if (!Files.exists(dir)) return;
    try (Stream<Path> files = Files.walk(dir)) {
      // Reverse order lists a directory's contents before the directory itself, so each directory
      // is empty when deleted.
      for (Path p : (Iterable<Path>) files.sorted(java.util.Comparator.reverseOrder())::iterator) Files.delete(p);
    }
  }

  static Set<String> split(String pathList) {
    // Empty strings from an empty argument or doubled separators are removed, and the TreeSet
    // drops duplicate paths.
    Set<String> result = new TreeSet<>(List.of(pathList.split(File.pathSeparator)));
    result.remove("");
    return result;
  }

  /** Unzips the AAR (jetified first if it is a support-library binary) and its jars into classesDir. */
  static Path extract(Path aar, Path aarDir, Path classesDir) throws IOException {
    // Only a trailing .aar is stripped, e.g. core-1.0.aar unpacks to aarDir/core-1.0.
    String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
    Path dir = aarDir.resolve(name);
    // Emptied first so files from an earlier extraction of the same AAR do not linger.
    deleteTree(dir);
    unzip(aar, dir);
    Path classesJar = dir.resolve("classes.jar");
    // Jetified only when some class mentions android/support/ and none mentions androidx/; the
    // jetified AAR then replaces the first extraction.
    if (Files.exists(classesJar) && contains(classesJar, "android/support/") && !contains(classesJar, "androidx/")) {
      Path jetified = aarDir.resolve(name + "-jetified.aar");
      jetify(aar, jetified);
      deleteTree(dir);
      unzip(jetified, dir);
    }
    List<Path> jars = new ArrayList<>(List.of(classesJar));
    if (Files.isDirectory(dir.resolve("libs"))) {
      try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
        libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
      }
    }
    for (Path jar : jars) {
      // An AAR may have no classes.jar, hence the existence check.
      if (Files.exists(jar)) unzip(jar, classesDir);
    }
    return dir;
  }

  /** Rewrites android.support.* references (bytecode, res XML, manifest) to AndroidX, as AGP's jetifier does. */
  static void jetify(Path in, Path out) {
    // Uses jetifier's default mapping config and keeps the previous entry timestamps.
    Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
            false, false, true, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS())
        .transform2(Set.of(new FileMapping(in.toFile(), out.toFile())), true, false);
    System.out.println("jetified " + in + " -> " + out);
  }

  /** Patches the three aapt2-only constructs that aapt v1 rejects. */
  static void makeAapt1Compatible(Path res) throws IOException {
    List<Path> xmls;
    try (Stream<Path> files = Files.walk(res)) {
      // Collected into a list so the walk is closed before any file is rewritten.
      xmls = files.filter(p -> p.toString().endsWith(".xml")).collect(java.util.stream.Collectors.toList());
    }
    for (Path xml : xmls) {
      String s = Files.readString(xml), t;
      // Folders such as values or values-v21 get the id and attr patches; in any other folder
      // "@id/ becomes "@+id/, e.g. android:layout_below="@id/title" becomes "@+id/title".
      if (xml.getParent().getFileName().toString().startsWith("values")) {
        t = s.replaceAll("<id\\s+name=", "<item type=\"id\" name=");
        // A fresh matcher on each pass because t changes; each pass removes one format attribute,
        // so the loop ends once none is left.
        for (Matcher m; (m = ANDROID_ATTR_FORMAT.matcher(t)).find(); ) {
          String kept = m.group(1) != null ? m.group(1) + m.group(2) : m.group(3);
          t = t.substring(0, m.start()) + kept + t.substring(m.end());
        }
      } else {
        t = s.replace("\"@id/", "\"@+id/");
      }
      // Unchanged files are left untouched.
      if (!t.equals(s)) Files.writeString(xml, t);
    }
  }

  static boolean contains(Path jar, String needle) throws IOException {
    // For an ASCII needle these bytes match how class files spell names in their constant pool;
    // the search returns at the first class that contains it.
    byte[] n = needle.getBytes(StandardCharsets.UTF_8);
    try (ZipFile zip = new ZipFile(jar.toFile())) {
      for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
        ZipEntry entry = e.nextElement();
        if (!entry.getName().endsWith(".class")) continue;
        try (InputStream in = zip.getInputStream(entry)) {
          byte[] b = in.readAllBytes();
          search:
          for (int i = 0; i <= b.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) if (b[i + j] != n[j]) continue search;
            return true;
          }
        }
      }
    }
    return false;
  }

  static void unzip(Path zipFile, Path dest) throws IOException {
    try (ZipFile zip = new ZipFile(zipFile.toFile())) {
      for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
        ZipEntry entry = e.nextElement();
        // Names are resolved and normalised, and an entry that would land outside dest, such as
        // ../x, throws.
        Path out = dest.resolve(entry.getName()).normalize();
        if (!out.startsWith(dest)) throw new IOException("bad zip entry " + entry.getName());
        if (entry.isDirectory()) {
          Files.createDirectories(out);
        } else {
          // A zip need not list directory entries, so parents are created here.
          Files.createDirectories(out.getParent());
          try (InputStream in = zip.getInputStream(entry)) {
            // Existing files are overwritten; this is how jars unzipped into the shared classes
            // directory replace one another.
            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
          }
        }
      }
    }
  }
}
