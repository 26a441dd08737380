/*
 * Either builds the inventory afresh from directories.txt (no args, or -c) or adds to the stored
 * one from the directories named in the args. It then writes the whole inventory back and stores
 * the action's outcome. DiagCollection reads the same file through load to choose what to zip.
 * Each directory is resolved against tfaHome, so an absolute path in the args is used as given.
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
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import oracle.rat.tfa.entity.Action;
import oracle.rat.tfa.util.Properties;
import oracle.rat.tfa.util.TFACLogger;

/**
 * Takes the inventory of the diagnostic files: every file under the directories listed in
 * <tfaHome>/resources/directories.txt (one a line, relative to tfaHome), or, for args other than
 * none and -c, added to the inventory under the directories the args name. The inventory is kept
 * in <dataDir>/inventory.txt as "path=size,modified" entries.
 */
public class TFAInventoryManager implements Runnable
{
  private final Action action;

  public TFAInventoryManager(Action action)
  {
    this.action = action;
  }

  public void run()
  {
    try
    {
      String args = action.getActionRequestArgs();
      java.util.Properties inventory = new java.util.Properties();
      List<String> dirs;
      if (args == null || args.trim().equals("-c"))
      {
        dirs = Files.readAllLines(Paths.get(Properties.tfaHome, "resources", "directories.txt"));
      }
      else
      {
        inventory = load();
        // The args split on any run of whitespace, so "logs  trace" names two directories.
        dirs = Arrays.asList(args.trim().split("\\s+"));
      }
      for (String dir : dirs)
      {
        // Blank lines in directories.txt are skipped.
        if (dir.trim().isEmpty())
        {
          continue;
        }
        try (Stream<Path> files = Files.walk(Paths.get(Properties.tfaHome).resolve(dir.trim())))
        {
          for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
          {
            // A file already listed is overwritten with its current size and time. In an additive
            // run, entries for files that have vanished stay; a fresh run drops them.
            inventory.setProperty(f.toString(), Files.size(f) + "," + Files.getLastModifiedTime(f).toMillis());
          }
        }
      }
      try (OutputStream out = new FileOutputStream(file()))
      {
        inventory.store(out, "inventory");
      }
      TFACLogger.logger.info("Inventory holds " + inventory.size() + " files");
      action.setActionComplete();
    }
    catch (Exception e)
    {
      TFACLogger.logger.error("Inventory failed : " + e);
      action.setActionFailed("Exception occurred");
    }
    action.store();
  }

  private static File file()
  {
    return new File(Properties.dataDir, "inventory.txt");
  }

  /** The inventory taken last, empty when none was taken. */
  static java.util.Properties load() throws IOException
  {
    java.util.Properties inventory = new java.util.Properties();
    // A missing file gives an empty inventory, not an error, but a failed read still throws.
    if (file().exists())
    {
      try (InputStream in = new FileInputStream(file()))
      {
        inventory.load(in);
      }
    }
    return inventory;
  }
}
