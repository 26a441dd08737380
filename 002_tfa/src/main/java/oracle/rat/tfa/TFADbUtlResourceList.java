/*
 * Holds five values that the constructor stores unchecked, and the class offers no accessor for
 * them.
 */
package oracle.rat.tfa;

/**
 * A profile member's schedule: the profile it belongs to and its run and purge intervals in seconds.
 */
public class TFADbUtlResourceList
{
  private String  memberType;
  private String  categoryId;
  private String  commandId;
  /**
   * Both intervals are boxed Integers, so either may be null.
   */
  private Integer seconds;
  private Integer purgeSeconds;

  public TFADbUtlResourceList(String memberType, String categoryId, String commandId, Integer seconds, Integer purgeSeconds)
  {
    this.memberType   = memberType;
    this.categoryId   = categoryId;
    this.commandId    = commandId;
    this.seconds      = seconds;
    this.purgeSeconds = purgeSeconds;
  }
}
