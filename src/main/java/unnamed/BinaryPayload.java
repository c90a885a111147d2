/*
 * Holds one byte array in a public, directly assigned field.
 */
package unnamed;

public final class BinaryPayload {

    /**
     * Stays null until a caller assigns it.
     */
    public byte[] data;

}
