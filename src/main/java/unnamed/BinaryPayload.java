package unnamed;

public final class BinaryPayload extends BaseItem {

    public byte[] data;

}
