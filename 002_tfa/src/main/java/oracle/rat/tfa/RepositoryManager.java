/*
 * Reads its settings file afresh on every call, so a change made by changeRepository takes effect
 * at once; a missing or unreadable file gives empty settings and the default directory. The
 * methods synchronize on the single instance, so trimming and changing the repository never
 * overlap. keepSize does nothing until changeRepository has stored a size.
 */
package oracle.rat.tfa;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

import oracle.rat.tfa.util.Properties;
import oracle.rat.tfa.util.TFACLogger;

/**
 * The repository that holds the collections: its directory and its circular size in MB, kept in
 * <dataDir>/repository.properties. The directory is <dataDir>/repository until changed.
 */
public class RepositoryManager
{
  private static final RepositoryManager instance = new RepositoryManager();

  public static RepositoryManager getInstance() { return instance; }

  private File file()
  {
    return new File(Properties.dataDir, "repository.properties");
  }

  private java.util.Properties settings()
  {
    java.util.Properties settings = new java.util.Properties();
    try (InputStream in = new FileInputStream(file()))
    {
      settings.load(in);
    }
    catch (IOException e)
    {
      // not changed yet
    }
    return settings;
  }

  public synchronized String getDirectory()
  {
    return settings().getProperty("directory", Properties.dataDir + File.separator + "repository");
  }

  /**
   * Keeps the repository within its circular size once a collection has landed in it: the oldest
   * other collections go until the whole fits. The collection that landed always stays.
   */
  public synchronized void keepSize(File collection) throws IOException
  {
    String size = settings().getProperty("size");
    if (size == null)
    {
      return;
    }
    // Every directory beside the landed one counts as a collection, sorted from the oldest
    // last-modified time.
    File[] collections = collection.getParentFile().listFiles(File::isDirectory);
    Arrays.sort(collections, Comparator.comparingLong(File::lastModified));
    long[] sizes = new long[collections.length];
    long total = 0;
    for (int i = 0; i < collections.length; i++)
    {
      sizes[i] = bytes(collections[i].toPath());
      total += sizes[i];
    }
    // The loop stops once the total fits. With a size of 100 MB and collections of 60, 50 and 30
    // MB (oldest first, 140 in all), only the 60 MB one goes. The landed collection is skipped, so
    // the total can stay above the size.
    for (int i = 0; i < collections.length && total > Long.parseLong(size) * 1024 * 1024; i++)
    {
      if (!collections[i].equals(collection))
      {
        total -= sizes[i];
        try (Stream<Path> files = Files.walk(collections[i].toPath()))
        {
          // Reverse path order deletes the files before the directories that hold them.
          files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
        TFACLogger.logger.info("Collection " + collections[i] + " removed to keep the repository within " + size + " MB");
      }
    }
  }

  private static long bytes(Path dir) throws IOException
  {
    try (Stream<Path> files = Files.walk(dir))
    {
      // Only regular files add their length; directories count as 0.
      return files.mapToLong(f -> f.toFile().isFile() ? f.toFile().length() : 0).sum();
    }
  }

  public synchronized void changeRepository(String dir, long size) throws IOException
  {
    File d = new File(dir);
    d.mkdirs();
    // mkdirs runs first so that a new path can be used, and the size must be a positive number of
    // MB.
    if (!d.isDirectory() || !d.canWrite() || size <= 0)
    {
      throw new IllegalArgumentException("Cannot use " + dir + " as a repository of " + size + " MB");
    }
    // A fresh Properties replaces the whole file with just the directory and the size.
    java.util.Properties settings = new java.util.Properties();
    settings.setProperty("directory", d.getAbsolutePath());
    settings.setProperty("size", String.valueOf(size));
    try (OutputStream out = new FileOutputStream(file()))
    {
      settings.store(out, "repository");
    }
  }
}
