package net.minecraft;

import java.util.Arrays;
import java.util.BitSet;
import java.util.EnumSet;

/**
 * Stand-in for the game's packet byte buffer: bytes written at the end, read from the front.
 */
public class class_2540 {
    private byte[] bytes;
    private int writerIndex;
    private int readerIndex;

    public class_2540() {
        this(new byte[0]);
    }

    public class_2540(byte[] bytes) {
        this.bytes = bytes.clone();
        this.writerIndex = bytes.length;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(this.bytes, this.writerIndex);
    }

    /** Writes the set as a bit set of the enum's ordinals, one bit a constant. */
    public <E extends Enum<E>> void method_46253(EnumSet<E> set, Class<E> type) {
        BitSet bits = new BitSet();
        set.forEach(constant -> bits.set(constant.ordinal()));
        byte[] written = Arrays.copyOf(bits.toByteArray(), (type.getEnumConstants().length + 7) / 8);
        this.bytes = Arrays.copyOf(this.bytes, this.writerIndex + written.length);
        System.arraycopy(written, 0, this.bytes, this.writerIndex, written.length);
        this.writerIndex += written.length;
    }

    /** Reads a set written by method_46253. */
    public <E extends Enum<E>> EnumSet<E> method_46251(Class<E> type) {
        E[] constants = type.getEnumConstants();
        int length = (constants.length + 7) / 8;
        if (this.readerIndex + length > this.writerIndex) {
            throw new IndexOutOfBoundsException("needs " + length + " bytes, " + (this.writerIndex - this.readerIndex) + " readable");
        }
        BitSet bits = BitSet.valueOf(Arrays.copyOfRange(this.bytes, this.readerIndex, this.readerIndex + length));
        this.readerIndex += length;
        EnumSet<E> set = EnumSet.noneOf(type);
        bits.stream().forEach(ordinal -> set.add(constants[ordinal]));
        return set;
    }
}
