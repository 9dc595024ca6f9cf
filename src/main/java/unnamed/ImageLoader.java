/*
 * Builds displayable images and palettes from packed resource data. createPngImage assembles a
 * complete indexed-colour PNG in one byte array, chunk by chunk, applying optional palette colour
 * changes, flips, quarter turns and one transparent colour, then hands the array to
 * Image.createImage. swap16 and adler32 supply the little-endian length fields and the checksum of
 * the uncompressed zlib stream inside the IDAT chunk. loadPalette and loadImage open a resource
 * holding a count byte, a table of two-byte entry sizes and the entries back to back, skip to the
 * requested entry, and read it with readPalette or SpriteData.readImage. Failures are logged
 * through Log.showError and returned as null.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class ImageLoader
{


    /**
     * Encodes pixels (rows of one-byte palette indices) as an 8-bit indexed PNG, with palette
     * holding R, G, B triples. All pixel bytes go into one stored deflate block, so (width
     * + 1) * height must not exceed 65535. A negative transparentIndex turns transparency off.
     */
    public static Image createPngImage(byte[] palette, byte[][] pixels, int transparentIndex, int flags)
    {
        // pixels is indexed [row][column], and pixels[0] sets the width, so pixels must hold at
        // least one row and every row must be at least that long.
        int height = pixels.length;
        int width = pixels[0].length;
        // Flags 4 and 16 turn the image a quarter turn, so the output takes the source height as
        // its width and the source width as its height; a 10-wide, 4-high source becomes 4 wide
        // and 10 high.
        if ((flags & 4) != 0 || (flags & 16) != 0)
        {
            int temp = width;
            width = height;
            height = temp;
        }

        int len = palette.length;

        boolean transparent = ((transparentIndex >= 0) && (transparentIndex < len));
        // Each scanline is one filter byte plus width index bytes, so width 16 and height 10 give
        // 17 * 10 = 170 bytes.
        int data_len = (width + 1) * height;
        int png_len = 93 + len + data_len;

        if (transparent)
        {
            // The tRNS chunk adds 13 bytes: its length, its type, one alpha byte and its CRC.
            png_len += 13;
        }

        byte[] tempData = new byte[png_len];

        int png_index = 0;

        // write signature
        ByteIo.writeInt(tempData, png_index, 0x89504e47);
        png_index += 4;
        ByteIo.writeInt(tempData, png_index, 0x0d0a1a0a);
        png_index += 4;

        // write IHDR
        ByteIo.writeInt(tempData, png_index, 0x0000000d);
        png_index += 4;
        ByteIo.writeInt(tempData, png_index, 0x49484452);
        png_index += 4;

        // IHDR data is width, height, bit depth 8 and colour type 3 (palette indices), followed by
        // zero bytes for the compression, filter and interlace methods.
        ByteIo.writeInt(tempData, png_index, width);
        png_index += 4;
        ByteIo.writeInt(tempData, png_index, height);
        png_index += 4;

        tempData[png_index++] = 8;
        tempData[png_index++] = 3;

        ByteIo.writeUInt24(tempData, png_index, 0);
        png_index += 3;

        // The CRC covers the chunk type and its 13 data bytes, the 17 bytes ending at png_index,
        // but not the length field.
        int crc32 = Crc32.crc32(tempData, png_index - 17, 17);

        ByteIo.writeInt(tempData, png_index, crc32);
        png_index += 4;

        // write PLTE
        ByteIo.writeInt(tempData, png_index, len);
        png_index += 4;
        ByteIo.writeInt(tempData, png_index, 0x504c5445);
        png_index += 4;

        // conversion flags
        boolean greyscale = (flags & 32) != 0,
                darken = (flags & 64) != 0,
                brighten = (flags & 128) != 0,
                tint = (flags & 256) != 0;

        // Adjustments run in the order greyscale, darken, brighten, tint, and write only the copy
        // in tempData; palette itself is never changed.
        if (greyscale || darken || brighten || tint)
        {

            // Worked values: greyscale turns (30, 60, 90) into 60 for each channel; darken keeps
            // about two fifths, so 200 becomes 200 - 3 * 40 = 80; brighten triples and clamps, so
            // 60 becomes 180 and 100 becomes 255; tint adds a third of g and of b to r and removes
            // a third from g and b, so (90, 90, 90) becomes (150, 60, 60).
            for (int i = 0; i < len; i += 3)
            {

                int r = ByteIo.readUnsignedByte(palette, i),
                        g = ByteIo.readUnsignedByte(palette, i + 1),
                        b = ByteIo.readUnsignedByte(palette, i + 2);

                if (greyscale)
                {
                    r = g = b = (r + g + b) / 3;
                }

                if (darken)
                {
                    r -= 3 * (r / 5);
                    g -= 3 * (g / 5);
                    b -= 3 * (b / 5);
                }

                if (brighten)
                {
                    r = r + (r << 1);
                    g = g + (g << 1);
                    b = b + (b << 1);

                    if (r > 255)
                    {
                        r = 255;
                    }
                    if (g > 255)
                    {
                        g = 255;
                    }
                    if (b > 255)
                    {
                        b = 255;
                    }
                }

                if (tint)
                {
                    r = r + (g / 3) + (b / 3);
                    if (r > 255)
                    {
                        r = 255;
                    }
                    g = g - (g / 3);
                    b = b - (b / 3);
                }

                tempData[png_index++] = (byte) r;
                tempData[png_index++] = (byte) g;
                tempData[png_index++] = (byte) b;
            }
        }
        else
        {
            // Without adjustments the palette bytes are copied through unchanged.
            System.arraycopy(palette, 0, tempData, png_index, len);
            png_index += len;
        }

        // A one-entry tRNS chunk makes only palette index 0 transparent. The chosen colour is
        // therefore swapped into slot 0 here, and pixel indices 0 and transparentIndex are swapped
        // below to match. This must happen before the PLTE CRC is taken.
        if (transparent)
        {
            // off is the start of the PLTE data just written, and each colour sits at three bytes
            // per index, e.g. index 5 starts at off + 15.
            int off = png_index - len;
            int transparentIndex3 = transparentIndex * 3;

            int r = ByteIo.readUnsignedByte(tempData, off + transparentIndex3);
            int g = ByteIo.readUnsignedByte(tempData, off + transparentIndex3 + 1);
            int b = ByteIo.readUnsignedByte(tempData, off + transparentIndex3 + 2);

            tempData[off + transparentIndex3] = tempData[off + 0];
            tempData[off + transparentIndex3 + 1] = tempData[off + 1];
            tempData[off + transparentIndex3 + 2] = tempData[off + 2];

            tempData[off + 0] = (byte) r;
            tempData[off + 1] = (byte) g;
            tempData[off + 2] = (byte) b;
        }

        // This CRC covers the PLTE type and the palette data, and it is taken after the swap so
        // that it matches the bytes actually written.
        crc32 = Crc32.crc32(tempData, png_index - len - 4, len + 4);
        ByteIo.writeInt(tempData, png_index, crc32);
        png_index += 4;

        // write tRNS
        if (transparent)
        {
            ByteIo.writeInt(tempData, png_index, 1);
            png_index += 4;
            ByteIo.writeInt(tempData, png_index, 0x74524e53);
            png_index += 4;

            // A single alpha value of 0 applies to palette index 0 only; under PNG rules, entries
            // beyond the tRNS data stay opaque.
            tempData[png_index++] = 0;

            crc32 = Crc32.crc32(tempData, png_index - 1 - 4, 5);
            ByteIo.writeInt(tempData, png_index, crc32);
            png_index += 4;
        }

        // write IDAT
        ByteIo.writeInt(tempData, png_index, 7 + data_len + 4);
        png_index += 4;
        ByteIo.writeInt(tempData, png_index, 0x49444154);
        png_index += 4;

        // Bytes 0x78 0x9C form the zlib header, and 0x01 starts a final stored, uncompressed
        // deflate block.
        ByteIo.writeUInt24(tempData, png_index, 0x789c01);
        png_index += 3;

        // data stream
        int data_len_le = swap16(data_len);
        // A stored block's LEN and its one's complement NLEN are little-endian, so swap16
        // exchanges the two low bytes first: 170 (0x00AA) becomes 0xAA00.
        ByteIo.writeShort(tempData, png_index, data_len_le);
        png_index += 2;
        ByteIo.writeShort(tempData, png_index, ~data_len_le);
        png_index += 2;

        // write pixels
        boolean flipH = (flags & 1) != 0,
                flipV = (flags & 2) != 0,
                rot90 = (flags & 4) != 0,
                invertColor = (flags & 8) != 0,
                rotCCW = (flags & 16) != 0;

        for (int y = 0; y < height; ++y)
        {
            // Every row starts with filter type 0, so the index bytes that follow are stored raw.
            tempData[png_index++] = 0;

            for (int x = 0; x < width; ++x)
            {

                int srcY = y,
                        srcX = x;

                // Flips mirror the output coordinate first, and a rotation then maps that
                // coordinate to a source cell.
                if (flipH)
                {
                    srcX = width - srcX - 1;
                }

                if (flipV)
                {
                    srcY = height - srcY - 1;
                }

                // Turning clockwise, output (x, y) reads source row width - 1 - x and column y;
                // here width is already the source row count.
                if (rot90)
                {
                    srcY = width - 1 - srcX;
                    srcX = y;
                }

                // Counter-clockwise, output (x, y) reads source row x, column height - 1 - y. Here
                // height is already the source column count.
                if (rotCCW)
                {
                    int row = srcX;
                    srcX = height - 1 - srcY;
                    srcY = row;
                }

                // The byte is read unsigned, so palette indices 128 to 255 stay positive.
                int index = ByteIo.readUnsignedByte(pixels[srcY], srcX);
                // swap the transparent colour with index 0
                if (transparent)
                {
                    if (index == transparentIndex)
                    {
                        index = 0;
                    }
                    else if (index == 0)
                    {
                        index = transparentIndex;
                    }
                }

                tempData[png_index++] = (byte) index;
            }

        }

        // Adler-32 covers only the data_len pixel bytes that end at png_index.
        ByteIo.writeInt(tempData, png_index, adler32(tempData, png_index - data_len, data_len));
        png_index += 4;

        // The CRC start steps back over the Adler value, the pixels, NLEN, LEN, the 3 header bytes
        // and the 4-byte type, and it covers 4 + 7 + data_len + 4 bytes.
        crc32 = Crc32.crc32(tempData, png_index - 4 - data_len - 2 - 2 - 3 - 4, 11 + data_len + 4);
        ByteIo.writeInt(tempData, png_index, crc32);
        png_index += 4;

        // write IEND
        ByteIo.writeInt(tempData, png_index, 0);
        png_index += 4;
        ByteIo.writeInt(tempData, png_index, 0x49454e44);
        png_index += 4;
        // IEND carries no data, so its CRC is a fixed value.
        ByteIo.writeInt(tempData, png_index, 0xae426082);
        png_index += 4;

        return Image.createImage(tempData, 0, png_len);
    }

    /**
     * Exchanges the two low bytes of b and drops any higher bits; 0x1234 gives 0x3412.
     */
    private static int swap16(int b)
    {
        return ((b << 8) & 0xff00) | ((b >> 8) & 0xff);
    }

    /**
     * Computes Adler-32 as zlib defines it: s1 is 1 plus the sum of the bytes and s2 is the sum of
     * the running s1 values, both taken modulo 65521, and the result packs s2 above s1. A single
     * zero byte gives s1 = 1 and s2 = 1, so the result is 0x00010001.
     */
    private static int adler32(byte[] b, int off, int len)
    {

        int s1 = 1, s2 = 0;

        for (int i = 0; i < len; ++i)
        {
            // Java bytes are signed, so negative values are shifted back into 0..255.
            int k = b[i + off];

            if (k < 0)
            {
                k += 256;
            }

            s1 = (s1 + k) % 65521;
            s2 = (s2 + s1) % 65521;
        }

        return (s2 << 16) + s1;
    }

    /**
     * Reads one unsigned colour-count byte, then three bytes per colour; a count of 16 reads 48
     * bytes. A zero count, a short stream or any other exception is logged and gives null.
     */
    public static byte[] readPalette(DataInputStream in)
    {

        byte[] palette = null;

        try
        {

            int colorCount = in.readUnsignedByte();

            if (colorCount == 0)
            {
                throw new Exception("empty palette!");
            }

            palette = new byte[colorCount * 3];
            in.readFully(palette);
        }
        catch (Exception e)
        {
            palette = null;
            Log.showError("error reading palette - " + e);
        }

        return palette;
    }

    /**
     * The resource layout is a signed entry-count byte, one two-byte size per entry, then the
     * entries back to back. With 3 entries and paletteID 1, the method adds size 0 to offs, reads
     * size 1, then skips offs + 2 bytes (the last size field and entry 0) to reach entry 1.
     */
    public static byte[] loadPalette(String resName, byte paletteID)
    {

        byte palette[] = null;
        DataInputStream in = null;

        try
        {

            // open resource
            in = new DataInputStream(resName.getClass().getResourceAsStream(resName));

            // read header
            byte entryCount = in.readByte();

            // paletteID is a signed byte; negative ids and ids at or beyond entryCount are
            // rejected.
            if ((paletteID < 0) || (paletteID > (entryCount - 1)))
            {
                throw new Exception("palette index out of bounds - " + paletteID);
            }

            // seek to requested palette
            int offs = 0;
            byte[] sizeField = new byte[2];

            for (int i = 0; i < paletteID; ++i)
            {
                in.readFully(sizeField);
                offs += ByteIo.readUnsignedShort(sizeField, 0);
            }

            in.readFully(sizeField);
            int paletteSize = ByteIo.readUnsignedShort(sizeField, 0);

            in.skipBytes(offs + ((entryCount - 1 - paletteID) << 1));

            // read palette data
            palette = readPalette(in);

            // close resource
            in.close();
            in = null;
        }
        catch (Exception e)
        {
            palette = null;
            Log.showError("Error loading palette " + paletteID + " from " + resName + " - " + e);
        }
        finally
        {
            // A failed read skips the close above, so the resource is closed here.
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch (Exception e)
            {
            }
        }

        return palette;
    }

    /**
     * Uses the same layout and seek as loadPalette, then passes the entry's size to
     * SpriteData.readImage. Any failure is logged and gives null.
     */
    public static SpriteData loadImage(String resName, byte imageID)
    {


        SpriteData img = null;
        DataInputStream in = null;

        try
        {

            // open resource
            in = new DataInputStream(resName.getClass().getResourceAsStream(resName));

            // read header
            byte entryCount = in.readByte();

            if ((imageID < 0) || (imageID > (entryCount - 1)))
            {
                throw new Exception("image index out of bounds");
            }

            // seek to requested image
            int offs = 0;
            byte[] sizeField = new byte[2];

            for (int i = 0; i < imageID; ++i)
            {
                in.readFully(sizeField);
                offs += ByteIo.readUnsignedShort(sizeField, 0);
            }

            in.readFully(sizeField);
            int imageSize = ByteIo.readUnsignedShort(sizeField, 0);

            in.skipBytes(offs + ((entryCount - 1 - imageID) << 1));

            // read image data
            img = new SpriteData();
            img.readImage(in, imageSize);

            // close resource
            in.close();
            in = null;
        }
        catch (Exception e)
        {
            img = null;
            Log.showError("Error loading image " + imageID + " from " + resName + " - " + e);
        }
        finally
        {
            // A failed read skips the close above, so the resource is closed here.
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch (Exception e)
            {
            }
        }

        return img;
    }
}
