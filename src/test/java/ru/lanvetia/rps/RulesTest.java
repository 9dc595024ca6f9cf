/*
 * Unit checks of the helper classes: CRC-32, key-to-action masks, and palette images with
 * transparency, darkening, mirroring and quarter turns. They also cover sprite header tags, text
 * wrapping, entry lookup in packed resource files and the string table's count check. One MIDlet
 * is started before all tests because images and fonts need the emulator's device, and Crc32 and
 * Log are set up there once. Tests that read resources write them into Phone.DATA and call the
 * MIDlet's own copies of the classes through midletCall, because only that class loader sees those
 * files.
 */
package ru.lanvetia.rps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.zip.CRC32;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Crc32;
import unnamed.DefaultKeys;
import unnamed.ImageLoader;
import unnamed.Log;
import unnamed.SpriteData;
import unnamed.TextWrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules under the jobs. Images and fonts need MicroEmulator's device, so a MIDlet is started
 * first; resources are found only through the MIDlet's class loader, so those rules run in its
 * classes.
 */
public class RulesTest
{
    /**
     * This one phone is shared by every test in the class.
     */
    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception
    {
        phone = new Phone("5");
        phone.awaitMenu();
        Crc32.init();
        Log.configure(null, true, 0);
    }

    /** Calls a static method of the MIDlet's own copy of a class. */
    private static Object midletCall(String className, String method, Class[] types, Object... args)
            throws Throwable
    {
        try
        {
            // The class loaded here is the MIDlet loader's copy, not the one imported above, so it
            // is reached by reflection. getMethod finds public methods only.
            return phone.midlet.getClass().getClassLoader().loadClass(className)
                    .getMethod(method, types).invoke(null, args);
        }
        catch (InvocationTargetException e)
        {
            // The cause is unwrapped so tests can catch the method's own exception, such as the
            // IOException in the string table test.
            throw e.getCause();
        }
    }

    private static void write(String name, byte[] data) throws Exception
    {
        // Phone.DATA is on the MIDlet's class path, so a file written here is found as the
        // resource "/name".
        try (FileOutputStream out = new FileOutputStream(new File(Phone.DATA, name)))
        {
            out.write(data);
        }
    }

    private static int[] pixels(Image image)
    {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        // The scan length equals the width, so rows are packed one after another in the array.
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    @Test
    public void crc32MatchesTheStandardOne()
    {
        byte[] check = "123456789".getBytes();
        // 0xCBF43926 is the standard CRC-32 check value of "123456789".
        assertEquals(0xCBF43926, Crc32.crc32(check, 0, check.length));

        byte[] all = new byte[256];
        for (int i = 0; i < 256; i++)
            all[i] = (byte) i;
        CRC32 standard = new CRC32();
        // A range starting at offset 10 checks that the offset and length are honoured, not just
        // whole arrays.
        standard.update(all, 10, 200);
        assertEquals((int) standard.getValue(), Crc32.crc32(all, 10, 200));
    }

    @Test
    public void keyMaskGivesTheActionsTheScreensAskFor()
    {
        // The masks give the softkeys bits 1 and 2, and both Fire and key 5 give 4. Up gives 8 and
        // key 8 gives 16.
        assertEquals(1, DefaultKeys.keyMask(-6) & 3);
        assertEquals(2, DefaultKeys.keyMask(-7) & 3);
        assertEquals(4, DefaultKeys.keyMask(-5));
        assertEquals(4, DefaultKeys.keyMask(53));
        assertEquals(8, DefaultKeys.keyMask(-1));
        assertEquals(16, DefaultKeys.keyMask(56));
        // Keys 1 to 4 and key 7 each carry their own bit. Masking with that bit allows other bits
        // to be set too.
        int[] hands = {49, 50, 51, 52, 55};
        int[] masks = {256, 512, 1024, 2048, 16384};
        for (int i = 0; i < hands.length; i++)
            assertEquals(masks[i], DefaultKeys.keyMask(hands[i]) & masks[i]);
        // Key 6 maps to no action at all.
        assertEquals(0, DefaultKeys.keyMask(54));
    }

    @Test
    public void createPngImageDecodesToItsPaletteColours()
    {
        // Three palette colours as RGB triples: index 0 is a, 1 is g and 2 is b. The rows then
        // read a g b and a a g.
        byte[] palette = {(byte) 200, 100, 50, 0, (byte) 255, 0, 0, 0, (byte) 255};
        byte[][] rows = {{0, 1, 2}, {0, 0, 1}};
        int a = 0xFFC86432, g = 0xFF00FF00, b = 0xFF0000FF;

        // A transparent index of -1 means none, and the last argument 0 applies no transform.
        Image plain = ImageLoader.createPngImage(palette, rows, -1, 0);
        assertEquals(3, plain.getWidth());
        assertArrayEquals(new int[] {a, g, b, a, a, g}, pixels(plain));

        // Index 2 is transparent; index 0 keeps its colour after the swap.
        int[] transparent = pixels(ImageLoader.createPngImage(palette, rows, 2, 0));
        // The transparent pixel has alpha 0.
        assertEquals(0, transparent[2] >>> 24);
        assertArrayEquals(new int[] {a, g, a, a, g}, new int[] {transparent[0], transparent[1],
                transparent[3], transparent[4], transparent[5]});

        // Darkened as the menu title is: 200, 100, 50 keep about 40 percent.
        assertEquals(0xFF502814, pixels(ImageLoader.createPngImage(palette, rows, -1, 64))[0]);

        // Flag 1 mirrors each row: a g b becomes b g a, and a a g becomes g a a. Flag 2 swaps the
        // rows top to bottom instead.
        assertArrayEquals(new int[] {b, g, a, g, a, a}, pixels(ImageLoader.createPngImage(palette, rows, -1, 1)));
        assertArrayEquals(new int[] {a, a, g, a, g, b}, pixels(ImageLoader.createPngImage(palette, rows, -1, 2)));

        // A quarter turn clockwise: the first row becomes the right column.
        Image turned = ImageLoader.createPngImage(palette, rows, -1, 4);
        assertEquals(2, turned.getWidth());
        // The 3-by-2 image becomes 2 wide and 3 tall. Each new row is one old column read bottom
        // to top: (a, a), (a, g), (g, b).
        assertArrayEquals(new int[] {a, a, a, g, g, b}, pixels(turned));

        // A quarter turn counter-clockwise: the last column becomes the top row.
        Image back = ImageLoader.createPngImage(palette, rows, -1, 16);
        assertEquals(2, back.getWidth());
        // Here each new row is an old column read top to bottom, starting from the last: (b, g),
        // (g, a), (a, a).
        assertArrayEquals(new int[] {b, g, g, a, a, a}, pixels(back));
    }

    @Test
    public void spriteDataReadsItsUserDataTags() throws Exception
    {
        byte[] tagged = {2, 22, 0, 5, 4, 3, 1, 0, 0, 0, 7, 0, 0, 0, 8, 3, 0, 0, 0, 1, 0, 0, 0, 2,
                1, 2, 3, 4, 5, 6};
        SpriteData sprite = new SpriteData();
        // With the second argument 0, every value below comes from the entry's tags.
        sprite.readImage(new DataInputStream(new ByteArrayInputStream(tagged)), 0);
        assertEquals(5, sprite.transparentColor);
        assertEquals(3, sprite.height);
        assertEquals(7, sprite.offsetX);
        assertEquals(8, sprite.offsetY);
        assertEquals(1, sprite.frameType);
        assertEquals(1, sprite.cropX);
        assertEquals(2, sprite.cropY);
        assertArrayEquals(new byte[] {5, 6}, sprite.pixels[2]);

        // Tag 5 ends the tags; the height comes from the entry's length.
        byte[] untagged = {2, 3, 5, 0, 9, 1, 2, 3, 4};
        sprite.readImage(new DataInputStream(new ByteArrayInputStream(untagged)), untagged.length);
        assertEquals(-1, sprite.transparentColor);
        assertEquals(1, sprite.dataStart);
        assertEquals(2, sprite.height);
        assertArrayEquals(new byte[] {3, 4}, sprite.pixels[1]);

        // Tag 4's height is unsigned: 130 rows of one pixel.
        byte[] tall = new byte[4 + 130];
        tall[0] = 1;
        tall[1] = 2;
        tall[2] = 4;
        tall[3] = (byte) 130;
        sprite.readImage(new DataInputStream(new ByteArrayInputStream(tall)), 0);
        // A height read as a signed byte would be negative, so 130 rows show it is read unsigned.
        assertEquals(130, sprite.pixels.length);

        // The same SpriteData is reused, and this entry leaves pixels null even though the
        // previous read had filled it.
        sprite.readImage(new DataInputStream(new ByteArrayInputStream(new byte[] {2, 0, 1, 2})), 0);
        assertNull(sprite.pixels);
    }

    @Test
    public void wrapTextBreaksAtSpacesAndKeepsAnOverlongWordWhole()
    {
        // The width is one pixel more than "aaaa bbbb", so two words fit on a line but a third
        // does not. A word wider than the line gets a line of its own, and the trailing newline
        // yields a final empty line.
        int width = DefaultKeys.plainFont.stringWidth("aaaa bbbb") + 1;
        String[] lines = TextWrapper.wrapText("aaaa bbbb cccc\nlongwordlongwordlongword dd\n", DefaultKeys.plainFont, width);
        assertArrayEquals(new String[] {"aaaa bbbb", "cccc", "longwordlongwordlongword", "dd", ""}, lines);
    }

    @Test
    public void loadImageAndLoadPaletteSeekToTheirEntry() throws Throwable
    {
        // The file layout built below is a count byte, then each entry's length as a short, then
        // the entries back to back. Reaching index 2 therefore needs the lengths of entries 0 and
        // 1.
        byte[][] entries = {{2, 0, 1, 2, 3, 4}, {2, 10, 20, 30, 40, 50, 60}, {3, 0, 5, 6, 7}};
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        out.writeByte(entries.length);
        for (byte[] entry : entries)
            out.writeShort(entry.length);
        for (byte[] entry : entries)
            out.write(entry);
        write("packed.bin", file.toByteArray());

        Class[] types = {String.class, byte.class};
        Object first = midletCall("unnamed.ImageLoader", "loadImage", types, "/packed.bin", (byte) 0);
        assertArrayEquals(new byte[] {3, 4}, ((byte[][]) Phone.field(first, "pixels"))[1]);
        Object last = midletCall("unnamed.ImageLoader", "loadImage", types, "/packed.bin", (byte) 2);
        assertEquals(1, Phone.num(last, "height"));
        assertArrayEquals(new byte[] {5, 6, 7}, ((byte[][]) Phone.field(last, "pixels"))[0]);
        // loadPalette returns entry 1 without its first byte.
        assertArrayEquals(new byte[] {10, 20, 30, 40, 50, 60},
                (byte[]) midletCall("unnamed.ImageLoader", "loadPalette", types, "/packed.bin", (byte) 1));

        // Indexes past either end give null and a logged message rather than an exception.
        assertNull(midletCall("unnamed.ImageLoader", "loadImage", types, "/packed.bin", (byte) 3));
        assertNull(midletCall("unnamed.ImageLoader", "loadPalette", types, "/packed.bin", (byte) -1));
        assertTrue(phone.output().contains("image index out of bounds"));
        assertTrue(phone.output().contains("palette index out of bounds - -1"));
    }

    @Test
    public void stringTableRefusesATableWithoutTwentyNineLengths() throws Throwable
    {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        out.writeUTF("abcdefghijklmnopqrstuvwxyzabc");
        // The second string has 28 characters where the loader needs 29, and the error reports
        // that count.
        out.writeUTF(new String(new char[28]).replace('\0', '\1'));
        write("short.lng", file.toByteArray());

        try
        {
            midletCall("unnamed.StringTable", "load", new Class[] {String.class}, "/short.lng");
            fail("a table of 28 strings was taken");
        }
        catch (java.io.IOException e)
        {
            assertEquals("Wrong string count: 28", e.getMessage());
        }
        // The failed load leaves the table that was already loaded in place.
        assertEquals("Играть", ((String[]) phone.staticField("unnamed.StringTable", "strings"))[0]);
    }
}
