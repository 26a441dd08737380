/*
 * Registers its queue in the constructor, before run starts, so messages sent in between are kept.
 * run removes each reporting host from the set, which it shares with the caller and empties, and
 * gives up without requesting processing if a poll times out. Whichever way run ends, the queue's
 * registration is removed.
 */
package oracle.rat.tfa;

import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import oracle.rat.tfa.analysis.Globals.Global;
import oracle.rat.tfa.entity.Action;
import oracle.rat.tfa.util.TFACLogger;

/**
 * Watches a collection on the listed hosts. Its queue is published as "MonitorQueue" in
 * Global.collectThreads under the collection id; a "<host>:<state>" message ends that host. When
 * every host has reported, each within unreachablenodeTimeOut seconds of the one before, it
 * requests processcollection for the collection.
 */
public class RemoteCollectionMonitor implements Runnable
{
  private final String                      collectionId;
  private final LinkedBlockingQueue<String> queue;
  private final Set<String>                 hosts;

  public RemoteCollectionMonitor(String collectionId, LinkedBlockingQueue<String> queue, Set<String> hosts)
  {
    this.collectionId = collectionId;
    this.queue        = queue;
    this.hosts        = hosts;
    Global.collectThreads.computeIfAbsent(collectionId, k -> new HashMap<String, Object>()).put("MonitorQueue", queue);
  }

  public void run()
  {
    try
    {
      while (!hosts.isEmpty())
      {
        // The timeout is read on every pass and restarts with every message, so the whole wait can
        // span several timeouts.
        String msg = queue.poll(Global.kvInt.get("unreachablenodeTimeOut"), TimeUnit.SECONDS);
        if (msg == null)
        {
          TFACLogger.logger.info("Collection " + collectionId + " : no word from " + hosts);
          return;
        }
        TFACLogger.logger.info("Collection " + collectionId + " : " + msg);
        // The part before the last colon names the host, so "node2:DONE" removes node2; a message
        // without a colon is taken whole as a host name.
        hosts.remove(msg.lastIndexOf(':') < 0 ? msg : msg.substring(0, msg.lastIndexOf(':')));
      }
      new Action(new Date(), "processcollection", collectionId, "RemoteCollectionMonitor", ActionHandler.myHostName).store();
    }
    catch (InterruptedException e)
    {
      TFACLogger.logger.info("Monitor of collection " + collectionId + " interrupted");
    }
    finally
    {
      Global.collectThreads.get(collectionId).remove("MonitorQueue");
    }
  }
}
