/*
 * A persistent schedule entry keyed by its id string, holding the time and purge time categories
 * and the times it last ran and was last purged; only the two dates can be read back.
 */
package oracle.rat.tfa.entity;

import com.sleepycat.persist.model.Entity;
import com.sleepycat.persist.model.PrimaryKey;

import java.util.Date;

/**
 * A schedule row of the tfactldbutl catalogs, keyed "type:categoryid:commandid".
 */
@Entity
public class TFADbUtlSchedule
{
  @PrimaryKey
  private String id;
  private String timeCategory;
  private String purgeTimeCategory;
  private Date   lastRun;
  private Date   lastPurge;

  /**
   * Needed by the entity store to rebuild rows.
   */
  private TFADbUtlSchedule() {}

  public TFADbUtlSchedule(String id, String timeCategory, String purgeTimeCategory, Date lastRun, Date lastPurge)
  {
    this.id                = id;
    this.timeCategory      = timeCategory;
    this.purgeTimeCategory = purgeTimeCategory;
    this.lastRun           = lastRun;
    this.lastPurge         = lastPurge;
  }

  public Date getLastRun() { return lastRun; }
  public Date getLastPurge() { return lastPurge; }
}
