/*
 * Copies every inventoried path that is still a regular file into a new zip, trims the repository,
 * and records the action's outcome, calling store whether the work succeeded or failed. Entry
 * names lose their leading slashes, so /a/b.log is stored as a/b.log.
 */
package oracle.rat.tfa;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oracle.rat.tfa.entity.Action;
import oracle.rat.tfa.util.TFACLogger;

/**
 * Builds a collection: the inventoried files zipped into
 * <repository>/<collectionid>/<host>.<collectionid>.zip. It runs in the thread group that the
 * handler names after the collection id.
 */
public class DiagCollection implements Runnable
{
  private final Action action;

  public DiagCollection(Action action)
  {
    this.action = action;
  }

  public void run()
  {
    // Taken from the thread group's name, so run on any other thread would file the zip under that
    // group's name instead.
    String collectionId = Thread.currentThread().getThreadGroup().getName();
    try
    {
      File dir = new File(RepositoryManager.getInstance().getDirectory(), collectionId);
      dir.mkdirs();
      File zip = new File(dir, ActionHandler.myHostName + "." + collectionId + ".zip");
      try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
      {
        for (String f : TFAInventoryManager.load().stringPropertyNames())
        {
          // Inventory paths that no longer name a file are skipped, not treated as errors.
          if (new File(f).isFile())
          {
            out.putNextEntry(new ZipEntry(f.replaceFirst("^/+", "")));
            Files.copy(Paths.get(f), out);
            out.closeEntry();
          }
        }
      }
      TFACLogger.logger.info("Collection " + collectionId + " written to " + zip);
      // Trimming comes after the zip is closed, so the new collection's full size counts, and that
      // collection is the one kept.
      RepositoryManager.getInstance().keepSize(dir);
      action.setActionComplete();
    }
    catch (Exception e)
    {
      TFACLogger.logger.error("Collection " + collectionId + " failed : " + e);
      action.setActionFailed("Exception occurred");
    }
    action.store();
  }
}
