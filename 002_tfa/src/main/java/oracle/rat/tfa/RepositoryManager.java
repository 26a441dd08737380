package oracle.rat.tfa;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.rat.tfa.util.Properties;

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

  public synchronized String getDirectory()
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
    return settings.getProperty("directory", Properties.dataDir + File.separator + "repository");
  }

  public synchronized void changeRepository(String dir, long size) throws IOException
  {
    File d = new File(dir);
    d.mkdirs();
    if (!d.isDirectory() || !d.canWrite() || size <= 0)
    {
      throw new IllegalArgumentException("Cannot use " + dir + " as a repository of " + size + " MB");
    }
    java.util.Properties settings = new java.util.Properties();
    settings.setProperty("directory", d.getAbsolutePath());
    settings.setProperty("size", String.valueOf(size));
    try (OutputStream out = new FileOutputStream(file()))
    {
      settings.store(out, "repository");
    }
  }
}
