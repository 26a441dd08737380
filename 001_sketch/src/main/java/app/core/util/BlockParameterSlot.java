/*
 * Holds one parameter place; index counts from 0 in spec order, and block stays null until
 * attached.
 */
package app.core.util;

/** A parameter place of a definition block: its position, its spec token and the block put there. */
public class BlockParameterSlot {

    public int index;
    public String token;
    public BlockView block;

    public BlockParameterSlot(int index, String token) {
        this.index = index;
        this.token = token;
    }
}
