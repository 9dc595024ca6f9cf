package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Contains table with strings.
 */
public class StringTable
{
	public static void load(String pResourceName) throws IOException
	{
		// Get the data input stream.
		InputStream inputStream = StringTable.strings.getClass().getResourceAsStream(pResourceName);
		if (inputStream == null)
			throw new IOException(pResourceName + ": " + "File not found");

		// Wrap the input stream in a data input stream
		DataInputStream dataStream = new DataInputStream(inputStream);

		// Read string data and lengths from the file into memory
		String lStringData;
		String lStringLengths;
		try
		{
			lStringData = dataStream.readUTF();
			lStringLengths = dataStream.readUTF();
		}
		finally
		{
			dataStream.close();
		}

		// Ensure there are the correct number of string lengths
		int lStringLengthsCount = lStringLengths.length();
		// The file must hold exactly 29 lengths, one per slot in strings.
		if (lStringLengthsCount != 29)
			throw new IOException("Wrong string count: " + lStringLengthsCount);

		// Extract strings from the string data based on the lengths specified
		int lStringStart = 0;
		for (int i = 0; i < 29; i++)
		{
			// Get the string length
			int lStringLen = lStringLengths.charAt(i) & 0xFFFF;

			// Extract the string from the data
			strings[i] = lStringData.substring(lStringStart, lStringStart + lStringLen);

			// Step forward through the data
			lStringStart += lStringLen;
		}
	}

	public static String[] strings = new String[29];
}
