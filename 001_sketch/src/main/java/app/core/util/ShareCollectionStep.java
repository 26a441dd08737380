/*
 * Marker type for a share wizard page for collections, adding no methods to ShareContentInterface.
 */
package app.core.util;

public interface ShareCollectionStep extends ShareContentInterface {
}
