/*
 * Computes the standard CRC-32 using a 256-entry table built from the reflected polynomial
 * 0xEDB88320. init must run once before crc32; until then crcTable is null.
 */
package unnamed;

/**
 * CRC32
 */
public class Crc32
{
	private static int[] crcTable;

	public static void init()
	{
		crcTable = new int[256];

		buildTable();
	}

	public static int crc32(byte[] pBlock, int pOffset, int pLen)
	{
		int lCrc = 0xFFFFFFFF;
		for (int i = 0; i < pLen; i++)
		{
			int lTemp = lCrc;
			// Emulates an unsigned shift: a negative value has its sign bit cleared before >> 8,
			// and that bit is put back as bit 23, which equals lCrc >>> 8.
			if (lCrc >= 0)
				lTemp = lCrc >> 8;
			else
				lTemp = (lCrc ^ 0x80000000) >> 8 | 0x00800000;

			lCrc = lTemp ^ crcTable[(lCrc ^ pBlock[pOffset + i]) & 0xFF];
		}

		lCrc ^= 0xFFFFFFFF;

		return lCrc;
	}

	/**
	 * Builds CRC table
	 */
	private static void buildTable()
	{
		for (int i = 0; i < 256; i++)
		{
			int crc = i;
			for (int j = 0; j < 8; j++)
				if ((crc & 0x1) != 0)
					crc = 0xEDB88320 ^ ((crc >> 1 < 0) ? ((crc >> 1) ^ 0x80000000) : (crc >> 1));
				else
					crc = (crc >> 1 < 0) ? ((crc >> 1) ^ 0x80000000) : (crc >> 1);
			crcTable[i] = crc;
		}
	}
}
