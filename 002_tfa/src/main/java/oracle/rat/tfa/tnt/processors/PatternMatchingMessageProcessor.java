/*
 * Classifies a message by searching every line it kept, continuations included, for the type
 * regular expression.
 */
package oracle.rat.tfa.tnt.processors;

import java.util.regex.Pattern;

/**
 * A message is of the type when the -y regular expression is found anywhere in its lines; -m 0
 * or below keeps every line of a message.
 */
public class PatternMatchingMessageProcessor extends BaseMessageProcessor
{
   private Pattern typePattern;

   public void setTypeMatch( String typeMatch )
   {
      super.setTypeMatch( typeMatch );
      // The pattern is compiled here, so setTypeMatch must run before any message is checked.
      typePattern = Pattern.compile( typeMatch );
   }

   protected boolean matchesType( String message )
   {
      return typePattern.matcher( message ).find();
   }
}
