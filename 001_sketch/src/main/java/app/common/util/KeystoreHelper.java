/*
 * Creates and loads the release keystore. `createKeystore` returns the new keystore as bytes.
 * `loadKeystore` fills `alias`, `privateKey` and `certificates` from a stream, and
 * `ApkBuilder.signApk` reads those fields afterwards. The same password protects both the store
 * and the key, so one password opens both.
 */
package app.common.util;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The per-package release keystore (PKCS12, one RSA key whose alias is the package name). A new
 * one is made by the JDK's keytool; a loaded one keeps its key and certificates for signing.
 */
public class KeystoreHelper {

    public String alias;
    public PrivateKey privateKey;
    public List<X509Certificate> certificates;

    public byte[] createKeystore(String dn, int validityYears, String alias, String password) throws Exception {
        File file = File.createTempFile("release", ".p12");
        // The temp file is only used for a unique name; it is deleted so that keytool creates the
        // keystore at that path itself instead of finding an empty file there.
        file.delete();
        try {
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            // Validity is years × 365 days, ignoring leap days: 25 years gives 9125 days. A
            // non-zero exit becomes a `BuildException` carrying keytool's merged output.
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", password, "-keypass", password,
                    "-alias", alias, "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", String.valueOf(validityYears * 365), "-dname", dn)
                    .redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) throw new BuildException("keytool: " + output.trim());
            return Files.readAllBytes(file.toPath());
        } finally {
            // The temp file is removed whether keytool succeeded or not; the bytes were already
            // read.
            file.delete();
        }
    }

    public void loadKeystore(InputStream in, String password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        // The stream is closed even if loading fails, for example on a wrong password.
        try (InputStream stream = in) {
            store.load(stream, password.toCharArray());
        }
        // The first key entry found is taken; certificate-only entries are skipped.
        for (String name : Collections.list(store.aliases())) {
            if (store.isKeyEntry(name)) {
                alias = name;
                privateKey = (PrivateKey) store.getKey(name, password.toCharArray());
                certificates = new ArrayList<>();
                // The chain is copied in store order, signing certificate first. apksig signs with
                // it.
                for (java.security.cert.Certificate c : store.getCertificateChain(name)) certificates.add((X509Certificate) c);
                return;
            }
        }
        throw new BuildException("The keystore holds no key");
    }
}
