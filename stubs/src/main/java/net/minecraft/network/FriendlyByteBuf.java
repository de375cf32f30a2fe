// Stand-in for Minecraft 1.20.1 (stubs/): a wrapper of a netty buffer with Minecraft's encodings:
// VarInt-prefixed UTF-8 strings, NBT compounds, packed block positions, collections and nullable
// values, and the few ByteBuf methods the mod and the channel call, delegated to the wrapped buffer.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.IntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

/**
 * This stub wraps the netty buffer, while Minecraft's class extends ByteBuf, so only the methods
 * delegated below exist.
 */
public class FriendlyByteBuf {

    private static final int MAX_STRING_LENGTH = 32767;
    // Type id written before a compound tag; 0 (the end tag) stands for null.
    private static final int TAG_END = 0;
    private static final int TAG_COMPOUND = 10;

    @FunctionalInterface
    public interface Writer<T> extends BiConsumer<FriendlyByteBuf, T> {
    }

    @FunctionalInterface
    public interface Reader<T> extends Function<FriendlyByteBuf, T> {
    }

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    // Throws when more than limit elements are announced, before anything is allocated.
    public static <C> IntFunction<C> m_182695_(IntFunction<C> function, int limit) {
        return size -> {
            if (size > limit) {
                // This stub throws IllegalStateException, while Minecraft throws netty's
                // DecoderException.
                throw new IllegalStateException("Value " + size + " is larger than limit " + limit);
            }
            return function.apply(size);
        };
    }

    private void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
    }

    private int readVarInt() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = source.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) {
                throw new IllegalStateException("VarInt too big");
            }
        } while ((b & 0x80) != 0);
        return value;
    }

    // writeUtf
    public FriendlyByteBuf m_130070_(String value) {
        if (value.length() > MAX_STRING_LENGTH) {
            throw new IllegalArgumentException("String too big (was " + value.length()
                    + " characters, max " + MAX_STRING_LENGTH + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    // readUtf
    public String m_130277_() {
        return m_130136_(MAX_STRING_LENGTH);
    }

    // readUtf(maxLength): at most maxLength characters.
    public String m_130136_(int maxLength) {
        int length = readVarInt();
        if (length > maxLength * 3) {
            throw new IllegalStateException("The received encoded string buffer length is longer than"
                    + " maximum allowed (" + length + " > " + maxLength * 3 + ")");
        }
        if (length < 0) {
            throw new IllegalStateException("The received encoded string buffer length is less than zero");
        }
        String value = source.toString(source.readerIndex(), length, StandardCharsets.UTF_8);
        source.readerIndex(source.readerIndex() + length);
        if (value.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed ("
                    + value.length() + " > " + maxLength + ")");
        }
        return value;
    }

    // writeNbt (null allowed)
    public FriendlyByteBuf m_130079_(@Nullable CompoundTag tag) {
        if (tag == null) {
            writeByte(TAG_END);
            return this;
        }
        writeByte(TAG_COMPOUND);
        try (ByteBufOutputStream out = new ByteBufOutputStream(source)) {
            tag.write(out);
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to write NBT", e);
        }
        return this;
    }

    // readNbt (null when null was written)
    @Nullable
    public CompoundTag m_130261_() {
        // No size limit applies when reading here, while Minecraft's readNbt limits the compound
        // through an NbtAccounter. A type byte other than a compound throws IllegalStateException
        // here, where Minecraft throws DecoderException.
        int type = source.readByte();
        if (type == TAG_END) {
            return null;
        }
        if (type != TAG_COMPOUND) {
            throw new IllegalStateException("Expected a compound tag, got tag type " + type);
        }
        try (ByteBufInputStream in = new ByteBufInputStream(source)) {
            return CompoundTag.read(in);
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to read NBT", e);
        }
    }

    // writeBlockPos (packed into one long)
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        source.writeLong(pos.m_121878_());
        return this;
    }

    // readBlockPos
    public BlockPos m_130135_() {
        return BlockPos.m_122022_(source.readLong());
    }

    // writeCollection: VarInt size, then each element.
    public <T> void m_236828_(Collection<T> collection, Writer<T> writer) {
        writeVarInt(collection.size());
        for (T element : collection) {
            writer.accept(this, element);
        }
    }

    // readCollection: the collection is made from the announced size, then filled.
    public <T, C extends Collection<T>> C m_236838_(IntFunction<C> factory, Reader<T> reader) {
        int size = readVarInt();
        C collection = factory.apply(size);
        for (int i = 0; i < size; i++) {
            collection.add(reader.apply(this));
        }
        return collection;
    }

    // writeNullable: a presence flag, then the value.
    public <T> void m_236821_(@Nullable T value, Writer<T> writer) {
        if (value == null) {
            writeBoolean(false);
        } else {
            writeBoolean(true);
            writer.accept(this, value);
        }
    }

    // readNullable
    @Nullable
    public <T> T m_236868_(Reader<T> reader) {
        return readBoolean() ? reader.apply(this) : null;
    }

    // ---- ByteBuf methods, delegated to the wrapped buffer ----

    public FriendlyByteBuf writeByte(int value) {
        source.writeByte(value);
        return this;
    }

    public short readUnsignedByte() {
        return source.readUnsignedByte();
    }

    public FriendlyByteBuf writeInt(int value) {
        source.writeInt(value);
        return this;
    }

    public int readInt() {
        return source.readInt();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public int writerIndex() {
        return source.writerIndex();
    }

    public boolean release() {
        return source.release();
    }
}
