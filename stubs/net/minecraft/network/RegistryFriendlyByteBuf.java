// Stand-in for Minecraft's RegistryFriendlyByteBuf (not Mojang's code): a big-endian buffer that
// is written to, or read from the bytes it was given.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import net.minecraft.resources.Identifier;

public class RegistryFriendlyByteBuf {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private final DataInputStream in;

    /**
     * A buffer made this way only writes: reading it throws NullPointerException, unlike the
     * game's buffer.
     */
    public RegistryFriendlyByteBuf() { this.in = null; }

    public RegistryFriendlyByteBuf(byte[] data) { this.in = new DataInputStream(new ByteArrayInputStream(data)); }

    public byte[] toByteArray() { return bytes.toByteArray(); }

    private interface Write { void run() throws IOException; }
    private interface Read<T> { T run() throws IOException; }

    private void write(Write w) {
        try { w.run(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    private <T> T read(Read<T> r) {
        try { return r.run(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void writeInt(int v) { write(() -> out.writeInt(v)); }
    public void writeFloat(float v) { write(() -> out.writeFloat(v)); }
    public void writeBoolean(boolean v) { write(() -> out.writeBoolean(v)); }
    /**
     * Uses writeUTF's two-byte length and modified UTF-8; the game's writeUtf prefixes a VarInt
     * length.
     */
    public void writeUtf(String v) { write(() -> out.writeUTF(v)); }
    public void writeIdentifier(Identifier id) { writeUtf(id.toString()); }

    public int readInt() { return read(in::readInt); }
    public float readFloat() { return read(in::readFloat); }
    public boolean readBoolean() { return read(in::readBoolean); }
    public String readUtf() { return read(in::readUTF); }
    public Identifier readIdentifier() { return Identifier.parse(readUtf()); }
}
