/*
 * Byte payloads for Message commands. The nested types either pack arguments into bytes for
 * sending or decode uploaded bytes through at. Because at returns 0 past the end, short or empty
 * payloads decode to zero values.
 */
package co.dornelia.smartcatkit.model;

import java.util.Arrays;

public class CMDParams {
    /**
     * Package-visible so that Message can use these bytes directly as its parameters.
     */
    final byte[] bytes;

    CMDParams(byte... bytes) { this.bytes = bytes; }

    byte at(int i) { return i < bytes.length ? bytes[i] : 0; }

    public static class UploadPeriod extends CMDParams {
        public UploadPeriod(int period) { super((byte) period); }
    }

    public static class LED extends CMDParams {
        public LED(byte index, byte mode, byte type, byte r, byte g, byte b, int speed) {
            // The speed goes big-endian into the last two bytes, so 300 gives 1 and 44.
            super(index, mode, type, r, g, b, (byte) (speed >> 8), (byte) speed);
        }
    }

    public static class SmartCatSpeed extends CMDParams {
        public SmartCatSpeed(byte left, byte right) { super(left, right); }
    }

    public static class Music extends CMDParams {
        public static final byte PLAY = 0, VOLUME = 2;

        public Music(byte mode, byte value) { super(mode, value); }
    }

    public static class SystemVersion extends CMDParams {
        public SystemVersion(byte major, byte minor, byte revision) { super(major, minor, revision); }

        public SystemVersion(byte[] params) { super(params); }

        public byte getMajorVersion() { return at(0); }

        public byte getMinorVersion() { return at(1); }

        public byte getRevision() { return at(2); }
    }

    public static class MusicVolume extends CMDParams {
        public MusicVolume(byte[] params) { super(params); }

        public byte getVolume() { return at(0); }
    }

    public static class RFIDSN extends CMDParams {
        /**
         * Pads or truncates to exactly 10 bytes, so an empty upload reads as ten zeros.
         */
        public RFIDSN(byte[] params) { super(Arrays.copyOf(params, 10)); }

        /**
         * Returns a clone, so callers cannot change the stored serial.
         */
        public byte[] getSn() { return bytes.clone(); }
    }

    public static class SystemEnergy extends CMDParams {
        public SystemEnergy(byte[] params) { super(params); }

        /**
         * The mask reads the byte as unsigned, so -1 gives 255.
         */
        public int getEnergy() { return at(0) & 0xff; }
    }

    public static class UltraSonic extends CMDParams {
        public UltraSonic(byte[] params) { super(params); }

        /**
         * An unsigned big-endian pair: bytes 1 and 44 give 256 + 44 = 300.
         */
        public int getDistanceInt() { return (at(0) & 0xff) << 8 | at(1) & 0xff; }
    }

    public static class InfraredStatus extends CMDParams {
        public InfraredStatus(byte[] params) { super(params); }

        /**
         * Each sensor is one bit of byte 0; a value of 5 reads as true, false, true, false.
         */
        public boolean isInfrared1() { return (at(0) & 1) != 0; }

        public boolean isInfrared2() { return (at(0) & 2) != 0; }

        public boolean isInfrared3() { return (at(0) & 4) != 0; }

        public boolean isInfrared4() { return (at(0) & 8) != 0; }
    }

    public static class PhotoSensitive extends CMDParams {
        public PhotoSensitive(byte[] params) { super(params); }

        /**
         * Unsigned readings: left comes from byte 0 and right from byte 1.
         */
        public int getLeft() { return at(0) & 0xff; }

        public int getRight() { return at(1) & 0xff; }
    }
}
