/*
 * Produces Uuid values from 16 random bytes with fixed version and variant bits. The Random is
 * created lazily on first use.
 */
package unnamed;

import java.util.Random;

public final class UuidGenerator
{
    private Random random;

    public final Uuid next()
    {
        return new Uuid(generateBytes());
    }

    private byte[] generateBytes()
    {
        Random rng = getRandom();
        byte bytes[] = new byte[16];
        // Each of the four nextInt values fills four bytes, most significant byte first.
        for (int i = 0; i < 4; i++)
        {
            int j = i * 4;
            int value = rng.nextInt();
            bytes[j] = (byte)(value >> 24);
            bytes[j + 1] = (byte)(value >> 16);
            bytes[j + 2] = (byte)(value >> 8);
            bytes[j + 3] = (byte)value;
        }

        // The top two bits of byte 8 become 10.
        bytes[8] &= 0x3f;
        bytes[8] |= 0x80;
        setVersionNibble(bytes, (byte)4);
        return bytes;
    }

    private Random getRandom()
    {
        if (random == null)
            initRandom();
        return random;
    }

    // Replaces the high nibble of byte 7 with the given version
    private static void setVersionNibble(byte bytes[], byte version)
    {
        byte b = (byte)(version << 4);
        bytes[7] &= 0x0f;
        bytes[7] |= b;
    }

    /**
     * Rechecks null under the lock, so a caller that waited does not replace an existing Random.
     */
    private synchronized void initRandom()
    {
        if (random == null)
            random = new Random();
    }
}
