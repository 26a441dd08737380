/*
 * The constructor stores the three values unchecked, and the getters return them boxed, so any of
 * them may be null.
 */
package oracle.rat.tfa;

/**
 * A time category of the schedule list catalog: its frequency, units and length in seconds.
 */
public class TFADbUtlTimeList
{
  private Double  frequency;
  private String  freqUnits;
  private Integer seconds;

  public TFADbUtlTimeList(Double frequency, String freqUnits, Integer seconds)
  {
    this.frequency = frequency;
    this.freqUnits = freqUnits;
    this.seconds   = seconds;
  }

  public Double getFrequency() { return frequency; }
  public String getFreqUnits() { return freqUnits; }
  public Integer getSeconds() { return seconds; }
}
