/*
 * Stores, reads and deletes schedule rows in the entity store's primary index, joining the key's
 * three parts with colons, so type a, category b and command c give "a:b:c". Each of the two
 * update methods replaces a row whole but carries over, from the stored row, the date it does not
 * set. Because of that, the last run and the last purge can be updated independently.
 */
package oracle.rat.tfa;

import com.sleepycat.je.Transaction;
import com.sleepycat.persist.EntityCursor;
import com.sleepycat.persist.PrimaryIndex;

import java.util.Date;

import oracle.rat.tfa.entity.TFADbUtlSchedule;
import oracle.rat.tfa.singletons.DbManager;

import org.w3c.dom.Element;

/**
 * The TFADbUtlSchedule rows, keyed "type:categoryid:commandid".
 */
public class TFADbUtlScheduleManager
{
  private static PrimaryIndex<String, TFADbUtlSchedule> index()
  {
    return DbManager.getInstance().getEntityStore().getPrimaryIndex(String.class, TFADbUtlSchedule.class);
  }

  private static String id(String type, String categoryId, String commandId)
  {
    return type + ":" + categoryId + ":" + commandId;
  }

  public static void deleteAllTFADbUtlSchedule()
  {
    Transaction txn = DbManager.getInstance().getEnvironment().beginTransaction(null, null);
    // Deleting through the cursor in one transaction removes every row, or none when a runtime
    // exception aborts it; the cursor is closed before the commit.
    try (EntityCursor<String> keys = index().keys(txn, null))
    {
      for (String key : keys)
      {
        keys.delete();
      }
    }
    catch (RuntimeException e)
    {
      txn.abort();
      throw e;
    }
    txn.commit();
  }

  /** Adds the schedule of a catalog element, not yet run or purged. */
  public static void addTFADbUtlSchedule(Element e)
  {
    // A put with an existing key overwrites that row and drops its last-run and last-purge dates.
    index().putNoReturn(new TFADbUtlSchedule(id(e.getAttribute("type"), e.getAttribute("categoryid"), e.getAttribute("commandid")),
                                             e.getAttribute("timecategory"), e.getAttribute("purgetimecategory"), null, null));
  }

  public static TFADbUtlSchedule getSchedule(String type, String categoryId, String commandId)
  {
    return index().get(id(type, categoryId, commandId));
  }

  public static void addTFADbUtlScheduleTimeCategory(String type, String categoryId, String commandId, String timeCategory, String purgeTimeCategory, Date lastRun)
  {
    TFADbUtlSchedule old = getSchedule(type, categoryId, commandId);
    // With no stored row, the last purge starts as null.
    index().putNoReturn(new TFADbUtlSchedule(id(type, categoryId, commandId), timeCategory, purgeTimeCategory, lastRun, old == null ? null : old.getLastPurge()));
  }

  public static void addTFADbUtlSchedulePurgeTimeCategory(String type, String categoryId, String commandId, String timeCategory, String purgeTimeCategory, Date lastPurge)
  {
    TFADbUtlSchedule old = getSchedule(type, categoryId, commandId);
    index().putNoReturn(new TFADbUtlSchedule(id(type, categoryId, commandId), timeCategory, purgeTimeCategory, old == null ? null : old.getLastRun(), lastPurge));
  }
}
