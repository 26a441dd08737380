/*
 * Packs the regular files of one folder into a zip held entirely in memory.
 */
package core.shared.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileEncoder {
    /** The files of a folder, zipped in memory; null for a missing folder. */
    public byte[] zipToBytes(String dirPath) throws IOException {
        // Only regular files are taken, and subfolders are skipped. The entries follow listFiles
        // order, which is not sorted.
        File[] files = new File(dirPath).listFiles(File::isFile);
        // An empty folder doesn't return null: it gives the bytes of a zip with no entries.
        if (files == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : files) {
                // Entries hold bare file names, so the zip is flat.
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        // Read only after the try block has closed the zip stream, which writes the zip's closing
        // directory. Reading earlier would give an incomplete archive.
        return bytes.toByteArray();
    }
}
