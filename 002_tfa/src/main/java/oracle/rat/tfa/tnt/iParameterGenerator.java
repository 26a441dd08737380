/*
 * The contract for building that parameter from the command line map and the configuration.
 */
package oracle.rat.tfa.tnt;

import java.util.HashMap;
import java.util.Properties;

/**
 * Makes the generic parameter handed to the message processor.
 */
public interface iParameterGenerator
{
   Object generateParameter( HashMap commandLine, Properties configuration );
}
