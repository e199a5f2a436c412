// Stand-in for Minecraft's StreamCodec (not Mojang's code): an encoder and decoder pair.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    interface Encoder<B, V> { void encode(B buf, V value); }
    interface Decoder<B, V> { V decode(B buf); }

    void encode(B buf, V value);

    V decode(B buf);

    static <B, V> StreamCodec<B, V> of(Encoder<B, V> encoder, Decoder<B, V> decoder) {
        return new StreamCodec<>() {
            @Override public void encode(B buf, V value) { encoder.encode(buf, value); }
            @Override public V decode(B buf) { return decoder.decode(buf); }
        };
    }
}
