/*
 * Returns the configuration's parameter value and ignores the command line map entirely.
 */
package oracle.rat.tfa.tnt;

import java.util.HashMap;
import java.util.Properties;

/**
 * The generic parameter is the value of the "parameter" property, null when there is none.
 */
public class ParameterGenerator implements iParameterGenerator
{
   public Object generateParameter( HashMap commandLine, Properties configuration )
   {
      return configuration.getProperty( "parameter" );
   }
}
