/*
 * Wraps one fixed line of text as a report element that prints at every position except 2.
 */
package oracle.rat.tfa.tnt;

/**
 * A line of text in a report, hidden at position 2.
 */
public class PlainText implements Renderable
{
   private String text;

   public PlainText( String text )
   {
      this.text = text;
   }

   public String renderAsText( int position )
   {
      return position == 2 ? null : text;
   }
}
