package oracle.rat.tfa.tnt;

/**
 * An element of a report. Position 0 renders it in place, 1 below the report and 2 hides it.
 */
public interface Renderable
{
   /**
    * @return the text for the position, or null when nothing is to be printed there.
    */
   String renderAsText( int position );
}
