/*
 * Failure of a build or keystore stage, carrying the tool's message.
 */
package app.common.util;

public class BuildException extends Exception {
    public BuildException(String message) {
        super(message);
    }
}
