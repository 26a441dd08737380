/*
 * A composite primary key for Action rows whose field numbers set the sort order.
 */
package oracle.rat.tfa.entity.entitykey;

import com.sleepycat.persist.model.KeyField;
import com.sleepycat.persist.model.Persistent;

import java.util.Date;

/**
 * Key of an Action row: rows sort by request time, then by name and host.
 */
@Persistent
public class ActionKey
{
  /**
   * Two actions with the same time, name and host share one key, so storing the second replaces
   * the first.
   */
  @KeyField(1) Date   actionRequestTime;
  @KeyField(2) String actionName;
  @KeyField(3) String actionRequestHost;

  /**
   * Used by the entity store when it reads keys.
   */
  private ActionKey() {}

  public ActionKey(Date actionRequestTime, String actionName, String actionRequestHost)
  {
    this.actionRequestTime = actionRequestTime;
    this.actionName        = actionName;
    this.actionRequestHost = actionRequestHost;
  }

  public Date getActionRequestTime() { return actionRequestTime; }
  public String getActionName() { return actionName; }
  public String getActionRequestHost() { return actionRequestHost; }
}
