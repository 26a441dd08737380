/*
 * A persistent entity for one requested action, keyed by request time, name and host. Its status
 * starts as REQUESTED, and the setters change it in memory only, so a change reaches the database
 * only when store is called.
 */
package oracle.rat.tfa.entity;

import com.sleepycat.persist.model.Entity;
import com.sleepycat.persist.model.PrimaryKey;

import java.util.Date;

import oracle.rat.tfa.entity.entitykey.ActionKey;
import oracle.rat.tfa.singletons.DbManager;

/**
 * A requested action. Requesters store it as REQUESTED; the ActionHandler and its workers move it
 * to RUNNING, COMPLETE or FAILED.
 */
@Entity
public class Action
{
  @PrimaryKey
  private ActionKey key;
  /**
   * TFAMain compares these exact strings, so the spelling of each status matters.
   */
  private String    actionStatus;
  private String    actionRequestClient;
  private String    actionRequestArgs;
  private String    actionMessage;

  /**
   * The no-argument constructor lets the entity store rebuild rows when it reads them.
   */
  private Action() {}

  public Action(Date requestTime, String name, String args, String client, String host)
  {
    key                 = new ActionKey(requestTime, name, host);
    actionRequestArgs   = args;
    actionRequestClient = client;
    actionStatus        = "REQUESTED";
  }

  public String getActionName() { return key.getActionName(); }
  public String getActionRequestHost() { return key.getActionRequestHost(); }
  public Date getActionRequestTime() { return key.getActionRequestTime(); }
  public String getActionStatus() { return actionStatus; }
  public String getActionRequestClient() { return actionRequestClient; }
  public String getActionRequestArgs() { return actionRequestArgs; }
  public String getActionMessage() { return actionMessage; }

  public void setActionStatus(String status) { actionStatus = status; }

  public void setActionComplete()
  {
    actionStatus = "COMPLETE";
  }

  /**
   * The only setter that also records a message; the others leave any earlier message in place.
   */
  public void setActionFailed(String reason)
  {
    actionStatus  = "FAILED";
    actionMessage = reason;
  }

  /**
   * Writes this row in its own auto-committed transaction.
   */
  public void store()
  {
    // putNoReturn inserts the row, or replaces the one that has the same key.
    DbManager.getInstance().getEntityStore().getPrimaryIndex(ActionKey.class, Action.class).putNoReturn(this);
  }
}
