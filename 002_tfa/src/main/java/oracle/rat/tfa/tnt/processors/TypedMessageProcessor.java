/*
 * Classifies a message by a literal whole-word search for the type text, in its first line only.
 */
package oracle.rat.tfa.tnt.processors;

import java.util.regex.Pattern;

/**
 * The default processor: a message is of the type when its first line holds the -y text as a
 * word, for example ERROR in "2024-05-26 10:00:01 ERROR Disk full".
 */
public class TypedMessageProcessor extends BaseMessageProcessor
{
   private Pattern typePattern;

   public void setTypeMatch( String typeMatch )
   {
      super.setTypeMatch( typeMatch );
      // The quote makes the text literal, and the lookarounds forbid a word character on either
      // side, so ERROR does not match ERRORS.
      typePattern = Pattern.compile( "(?<!\\w)" + Pattern.quote( typeMatch ) + "(?!\\w)" );
   }

   protected boolean matchesType( String message )
   {
      return typePattern.matcher( message.split( "\n" )[ 0 ] ).find();
   }
}
