/*
 * Wraps `java.nio` file operations so parent folders are created on write and copy. It also
 * provides a symmetric XOR codec for project data: `encode` and `decode` run the same XOR, so
 * `decode(encode(s))` always returns s.
 */
package app.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** File helpers, and the project's own codec for project data files. */
public class FileBytesReader {
    // The project's own key for its data files.
    private static final byte[] KEY = "lanvalio-sketch-data".getBytes(StandardCharsets.UTF_8);

    public boolean exists(String path) {
        return new File(path).exists();
    }

    public void mkdirs(String path) {
        new File(path).mkdirs();
    }

    public byte[] readBytes(String path) throws IOException {
        return Files.readAllBytes(Paths.get(path));
    }

    public String readText(String path) throws IOException {
        return new String(readBytes(path), StandardCharsets.UTF_8);
    }

    public void writeFile(String path, String text) throws IOException {
        writeBytes(path, text.getBytes(StandardCharsets.UTF_8));
    }

    public void writeBytes(String path, byte[] data) throws IOException {
        File file = new File(path);
        // A bare file name has no parent, so no folder is created for it.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Files.write(file.toPath(), data);
    }

    public void copyFile(String from, String to) throws IOException {
        File target = new File(to);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        Files.copy(Paths.get(from), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public void deleteDirectory(String path) {
        File file = new File(path);
        // `listFiles` returns null for a plain file or a missing path, so those are just deleted.
        // Children are removed before their folder, because a non-empty folder can't be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child.getPath());
            }
        }
        // Delete failures are ignored; the method reports nothing.
        file.delete();
    }

    public String decode(byte[] data) {
        return new String(xor(data), StandardCharsets.UTF_8);
    }

    public byte[] encode(String text) {
        return xor(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Each byte is XORed with the key byte at `i % KEY.length`, so the key repeats along the data.
     * Applying it twice restores the input.
     */
    private static byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }
}
