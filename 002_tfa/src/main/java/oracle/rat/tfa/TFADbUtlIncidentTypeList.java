/*
 * Holds four values that the constructor sets as given; only the error and the type are read back,
 * through getters.
 */
package oracle.rat.tfa;

/**
 * An entry of the incident type catalog: a component's error and the incident type and severity it maps to.
 */
public class TFADbUtlIncidentTypeList
{
  private String  component;
  private String  error;
  private String  type;
  /**
   * Boxed, so a severity may be null.
   */
  private Integer severity;

  public TFADbUtlIncidentTypeList(String component, String error, String type, Integer severity)
  {
    this.component = component;
    this.error     = error;
    this.type      = type;
    this.severity  = severity;
  }

  public String getError() { return error; }
  public String getType() { return type; }
}
