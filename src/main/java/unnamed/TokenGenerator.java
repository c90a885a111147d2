package unnamed;

import java.util.Random;

public final class TokenGenerator
{
    private Random random;

    public final Uuid next()
    {
        byte abyte0[] = generateBytes();
        return new Uuid(abyte0);
    }

    private byte[] generateBytes()
    {
        Random random1 = getRandom();
        byte abyte0[] = new byte[16];
        for (int i = 0; i < 4; i++)
        {
            int j = i * 4;
            int k = random1.nextInt();
            abyte0[j] = (byte)(k >> 24);
            abyte0[j + 1] = (byte)(k >> 16);
            abyte0[j + 2] = (byte)(k >> 8);
            abyte0[j + 3] = (byte)k;
        }

        abyte0[8] &= 0x3f;
        abyte0[8] |= 0x80;
        setVersionNibble(abyte0, (byte)4);
        return abyte0;
    }

    private Random getRandom()
    {
        if (random == null)
            initRandom();
        return random;
    }

    // Replaces the high nibble of byte 7 with the given version
    private static void setVersionNibble(byte abyte0[], byte version)
    {
        byte b = (byte)(version << 4);
        abyte0[7] &= 0x0f;
        abyte0[7] |= b;
    }

    private synchronized void initRandom()
    {
        if (random == null)
            random = new Random();
    }
}
