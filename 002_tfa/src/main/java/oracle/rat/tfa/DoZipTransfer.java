/*
 * Parses the action's args, copies the named zip into the collection's repository directory, trims
 * the repository, and tells the collection's monitor that this node is done. The outcome is stored
 * on the action either way.
 */
package oracle.rat.tfa;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;

import oracle.rat.tfa.analysis.Globals.Global;
import oracle.rat.tfa.entity.Action;
import oracle.rat.tfa.util.TFACLogger;

/**
 * Brings a node's finished zip into the repository. The args are "<zipfile>:<collectionid>"; the
 * zip is copied to <repository>/<collectionid>/, and the collection's monitor, if one waits,
 * hears "<host>:DONE" for the node that requested the action.
 */
public class DoZipTransfer implements Runnable
{
  private final Action action;

  public DoZipTransfer(Action action)
  {
    this.action = action;
  }

  @SuppressWarnings("unchecked")
  public void run()
  {
    try
    {
      String args         = action.getActionRequestArgs();
      // The split is at the last colon, so "/a:b/x.zip:c7" gives zip "/a:b/x.zip" and id "c7".
      // With no colon, sep is -1 and substring(0, -1) throws, which fails the action.
      int    sep          = args.lastIndexOf(':');
      String collectionId = args.substring(sep + 1).trim();
      Path   zip          = Paths.get(args.substring(0, sep).trim());
      Path   dir          = Paths.get(RepositoryManager.getInstance().getDirectory(), collectionId);
      Files.createDirectories(dir);
      // REPLACE_EXISTING lets the same zip be sent again without failing.
      Files.copy(zip, dir.resolve(zip.getFileName()), StandardCopyOption.REPLACE_EXISTING);
      TFACLogger.logger.info("Zip " + zip + " brought into " + dir);
      RepositoryManager.getInstance().keepSize(dir.toFile());

      HashMap<String, Object> collection = Global.collectThreads.get(collectionId);
      // With no collection entry or no waiting monitor, no message is sent; offer never blocks.
      if (collection != null && collection.get("MonitorQueue") != null)
      {
        ((BlockingQueue<String>) collection.get("MonitorQueue")).offer(action.getActionRequestHost() + ":DONE");
      }
      action.setActionComplete();
    }
    catch (Exception e)
    {
      TFACLogger.logger.error("Zip transfer failed : " + e);
      action.setActionFailed("Exception occurred");
    }
    action.store();
  }
}
