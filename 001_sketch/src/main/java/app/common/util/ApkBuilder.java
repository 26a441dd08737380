/*
 * Builds a signed APK in fixed stages that share state through this object's fields. `initBuild`
 * must run first, because it fills `aapt`, `androidJar` and `javac`, which later stages use. The
 * rest follow in order: `prepareBuild`, `runAapt` (writes R.java into gen and `resourcesApk`),
 * `compileJava` (compiles src plus gen into `classesDir`), `runDx` (D8 into `dexDir`),
 * `finishDexing`, `buildApk` (adds the dex to the resource package) and `signApk`. Every
 * intermediate file lives under the project's bin directory, so each stage reads what the previous
 * one left there.
 */
package app.common.util;

import android.content.Context;

import com.android.apksig.ApkSigner;
import com.android.tools.r8.CompilationMode;
import com.android.tools.r8.D8;
import com.android.tools.r8.D8Command;
import com.android.tools.r8.OutputMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * Turns the generated project of a ProjectInfo into a signed APK: aapt (R.java and the resource
 * package, linked against the framework resources), javac (against the Android class jar that the
 * setting sketch.android.jar names), D8, packaging, and signing with apksig. A failing stage
 * throws BuildException with the tool's own message.
 */
public class ApkBuilder {

    /**
     * The same floor is given to D8 and to apksig, so the dex and the signature target the same
     * lowest platform.
     */
    public static final int MIN_SDK = 21;
    /**
     * The framework resource package that aapt links against with -I; `initBuild` checks that it
     * exists.
     */
    public static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
    /** The setting that names the Android class jar (android-all) that user code compiles against. */
    public static final String ANDROID_JAR = "sketch.android.jar";

    public final Context context;
    public final ProjectInfo projectInfo;
    /**
     * `aapt`, `androidJar` and `javac` stay null until `initBuild` succeeds.
     */
    public String aapt;
    public File androidJar;
    public JavaCompiler javac;
    /**
     * Intermediate outputs, all fixed paths under `binDirectoryPath`.
     */
    public final File classesDir;
    public final File dexDir;
    public final File resourcesApk;
    public final File classesDex;
    public final File unsignedApk;

    public ApkBuilder(Context context, ProjectInfo projectInfo) {
        this.context = context;
        this.projectInfo = projectInfo;
        classesDir = new File(projectInfo.binDirectoryPath, "classes");
        dexDir = new File(projectInfo.binDirectoryPath, "dex");
        resourcesApk = new File(projectInfo.binDirectoryPath, "resources.ap_");
        classesDex = new File(projectInfo.binDirectoryPath, "classes.dex");
        unsignedApk = new File(projectInfo.binDirectoryPath, "unsigned.apk");
    }

    /** Finds the tools and the inputs that come from outside the project. */
    public void initBuild() throws Exception {
        // The loop does not stop at the first match, so the last PATH entry holding an executable
        // aapt is the one kept.
        for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
            if (new File(dir, "aapt").canExecute()) aapt = new File(dir, "aapt").getPath();
        }
        if (aapt == null) throw new BuildException("aapt not found on PATH (apt-get install aapt)");
        if (!new File(FRAMEWORK_RES).isFile()) throw new BuildException(FRAMEWORK_RES + " not found (apt-get install android-framework-res)");
        // If the setting is unset or doesn't name an existing file, the check below throws.
        androidJar = new File(System.getProperty(ANDROID_JAR, ""));
        if (!androidJar.isFile()) throw new BuildException("Android class jar not found (the setting " + ANDROID_JAR + ")");
        // Returns null when the runtime carries no compiler, for example a JRE without javac.
        javac = ToolProvider.getSystemJavaCompiler();
        if (javac == null) throw new BuildException("No Java compiler in this runtime");
    }

    /** ProjectInfo.resetBuildFiles has already cleared these. */
    public void prepareBuild() {
        // gen must exist before aapt writes R.java, `classesDir` before javac's -d and `dexDir`
        // before D8's output.
        for (File dir : new File[]{new File(projectInfo.genDirectoryPath), classesDir, dexDir}) {
            dir.mkdirs();
        }
    }

    public void runAapt() throws Exception {
        // -f overwrites old output, -m with -J writes R.java into gen, -M, -S and -I give the
        // manifest, the resources and the framework package to link against, and -F writes the
        // resource package.
        List<String> command = new ArrayList<>(List.of(aapt, "package", "-f", "-m",
                "-J", projectInfo.genDirectoryPath, "-M", projectInfo.manifestPath, "-S", projectInfo.resDirectoryPath,
                "-I", FRAMEWORK_RES, "-F", resourcesApk.getPath()));
        if (new File(projectInfo.assetsDirectoryPath).isDirectory()) command.addAll(List.of("-A", projectInfo.assetsDirectoryPath));
        // stderr is merged into stdout and read to the end before `waitFor`. This keeps the tool
        // from blocking on a full pipe, and it puts aapt's complete output into the error message.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) throw new BuildException("aapt: " + output.trim());
    }

    public void compileJava() throws Exception {
        // gen holds the R.java that `runAapt` wrote, so `runAapt` must come first or references to
        // R fail to compile.
        List<File> sources = files(projectInfo.srcDirectoryPath, ".java");
        sources.addAll(files(projectInfo.genDirectoryPath, ".java"));
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        try (StandardJavaFileManager fileManager = javac.getStandardFileManager(diagnostics, null, StandardCharsets.UTF_8)) {
            // --release 8 targets Java 8 bytecode for D8, and the classpath is only the Android
            // class jar.
            List<String> options = List.of("--release", "8", "-nowarn", "-encoding", "UTF-8",
                    "-cp", androidJar.getPath(), "-d", classesDir.getPath());
            if (!javac.getTask(null, fileManager, diagnostics, options, null, fileManager.getJavaFileObjectsFromFiles(sources)).call()) {
                StringBuilder message = new StringBuilder();
                // Only ERROR diagnostics are kept, one per line, as "File.java:line: message", for
                // example "MainActivity.java:42: cannot find symbol".
                for (Diagnostic<? extends JavaFileObject> d : diagnostics.getDiagnostics()) {
                    if (d.getKind() != Diagnostic.Kind.ERROR) continue;
                    message.append(d.getSource() == null ? "" : new File(d.getSource().getName()).getName() + ":" + d.getLineNumber() + ": ")
                            .append(d.getMessage(null)).append('\n');
                }
                throw new BuildException(message.toString().trim());
            }
        }
    }

    public void runDx() throws Exception {
        // Dexes every .class file under `classesDir`, including nested-class files.
        dex(files(classesDir.getPath(), ".class"), dexDir);
    }

    /** The app's dex, where the APK takes it from; the build resources hold no library dex to merge. */
    public void finishDexing() throws IOException {
        // Relies on D8 having written classes.dex in `dexDir`, and overwrites any `classesDex`
        // left by an earlier build.
        Files.copy(new File(dexDir, "classes.dex").toPath(), classesDex.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /** The resource package with classes.dex added; entries that aapt stored uncompressed stay so. */
    public void buildApk() throws IOException {
        try (ZipFile resources = new ZipFile(resourcesApk); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(unsignedApk))) {
            for (ZipEntry entry : Collections.list(resources.entries())) {
                // A fresh entry with only the name is used because reusing the source entry's
                // compressed size on re-deflated data would make `ZipOutputStream` reject the
                // entry.
                ZipEntry copy = new ZipEntry(entry.getName());
                // A STORED entry needs its size, compressed size and CRC set before
                // `putNextEntry`, or `ZipOutputStream` throws.
                if (entry.getMethod() == ZipEntry.STORED) {
                    copy.setMethod(ZipEntry.STORED);
                    copy.setSize(entry.getSize());
                    copy.setCompressedSize(entry.getSize());
                    copy.setCrc(entry.getCrc());
                }
                out.putNextEntry(copy);
                try (InputStream in = resources.getInputStream(entry)) {
                    in.transferTo(out);
                }
                out.closeEntry();
            }
            // classes.dex is added last, with the default deflated method.
            out.putNextEntry(new ZipEntry("classes.dex"));
            Files.copy(classesDex.toPath(), out);
            out.closeEntry();
        }
    }

    /** Signs with the key that KeystoreHelper.loadKeystore already unlocked, so the password is not needed again. */
    public void signApk(KeystoreHelper keystore, String password) throws Exception {
        File release = new File(projectInfo.releaseApkPath);
        // The release folder may not exist yet, and apksig writes the output file directly.
        release.getParentFile().mkdirs();
        ApkSigner.SignerConfig signer = new ApkSigner.SignerConfig.Builder(keystore.alias, keystore.privateKey, keystore.certificates).build();
        // Signs with both the v1 (JAR) and v2 (whole-APK) schemes from `unsignedApk` into the
        // release path.
        new ApkSigner.Builder(List.of(signer)).setInputApk(unsignedApk).setOutputApk(release)
                .setMinSdkVersion(MIN_SDK).setV1SigningEnabled(true).setV2SigningEnabled(true).build().sign();
    }

    private void dex(List<File> inputs, File outputDir) throws Exception {
        // The Android jar is passed as a library so that D8 resolves framework types without
        // dexing them. `DexIndexed` writes numbered dex files starting at classes.dex.
        D8.run(D8Command.builder()
                .addProgramFiles(inputs.stream().map(File::toPath).collect(Collectors.toList()))
                .addLibraryFiles(androidJar.toPath())
                .setMinApiLevel(MIN_SDK)
                .setMode(CompilationMode.RELEASE)
                .setOutput(outputDir.toPath(), OutputMode.DexIndexed)
                .build());
    }

    private static List<File> files(String dir, String suffix) throws IOException {
        // A missing folder yields an empty list. The list is always a mutable `ArrayList` because
        // `compileJava` adds to the first one it gets.
        if (!new File(dir).isDirectory()) return new ArrayList<>();
        try (Stream<Path> walk = Files.walk(new File(dir).toPath())) {
            // Matches the suffix on the whole path string, walking all subfolders.
            return walk.filter(p -> p.toString().endsWith(suffix)).map(Path::toFile).collect(Collectors.toCollection(ArrayList::new));
        }
    }
}
