/*
 * Static helpers that read and write big-endian integers at an offset in a byte array. Reads mask
 * each byte with 0xFF so that sign bits do not spread into higher bytes. Writes keep only as many
 * low bytes as their width, and an offset past the end raises ArrayIndexOutOfBoundsException.
 */
package unnamed;

/**
 *
 * Small util for read/write in big-endian mode byte data.
 *
 */
public class ByteIo
{
	public static int readUnsignedByte(byte[] pBuffer, int pOffset)
	{
		return pBuffer[pOffset] & 0xff;
	}

	public static int readUnsignedShort(byte[] pBuffer, int pOffset)
	{
		// Bytes 0x12, 0xF0 give 0x12F0 = 4848; without the mask, 0xF0 would sign-extend to
		// 0xFFFFFFF0 and wipe out the high byte.
		return ((pBuffer[pOffset] & 0xFF) << 8) | (pBuffer[pOffset + 1] & 0xFF);
	}

	public static int readInt(byte[] pBuffer, int pOffset)
	{
		// The result is signed, so bytes FF FF FF FE read as -2.
		return (pBuffer[pOffset] & 0xFF) << 24 | (pBuffer[pOffset + 1] & 0xFF) << 16 |
				(pBuffer[pOffset + 2] & 0xFF) << 8 | (pBuffer[pOffset + 3] & 0xFF);
	}

	public static void writeShort(byte[] pBuffer, int pOffset, int pValue)
	{
		// Higher bits are dropped by the byte casts, so a value of 0x12345 is stored as 0x23,
		// 0x45.
		pBuffer[pOffset] = (byte) (pValue >> 8);
		pBuffer[pOffset + 1] = (byte) (pValue);
	}

	public static void writeUInt24(byte[] pBuffer, int pOffset, int pValue)
	{
		pBuffer[pOffset] = (byte) (pValue >> 16);
		pBuffer[pOffset + 1] = (byte) (pValue >> 8);
		pBuffer[pOffset + 2] = (byte) (pValue);
	}

	public static void writeInt(byte[] pBuffer, int pOffset, int pValue)
	{
		pBuffer[pOffset] = (byte) (pValue >> 24);
		pBuffer[pOffset + 1] = (byte) (pValue >> 16);
		pBuffer[pOffset + 2] = (byte) (pValue >> 8);
		pBuffer[pOffset + 3] = (byte) (pValue);
	}
}
