package ru.lanvetia.rps;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * The MIDlet running in MicroEmulator (headless, in this JVM), driven through the host's key path
 * and read back from its running objects. Its classes come from MicroEmulator's MIDlet class
 * loader, so they are reached by reflection.
 */
final class Phone
{
    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int KEY_1 = 49, KEY_2 = 50, KEY_3 = 51, KEY_4 = 52;
    /** The keys for rock, scissors and paper, in GameScreen's order of hands */
    static final int[] HAND_KEYS = {KEY_1, KEY_2, KEY_3};
    /** What playRound adds to the opponent's hand to get the player's */
    static final int DRAW = 0, LOSE = 1, WIN = 2;
    /** GameController states */
    static final int MENU = 4, PLAY = 5;

    /** A folder on the MIDlet's class path, for resources that tests write */
    static final File DATA = new File("target/test-data");

    final ByteArrayOutputStream console = new ByteArrayOutputStream();
    final javax.microedition.midlet.MIDlet midlet;
    final Object canvas;
    final Object controller;

    /** Starts the MIDlet with the test properties. */
    Phone(String rollDelay) throws Exception
    {
        DATA.mkdirs();
        File jad = File.createTempFile("rps", ".jad");
        jad.deleteOnExit();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(jad), "UTF-8"))
        {
            w.write("Roll-Delay: " + rollDelay + "\nCode: RPSCODE\nShort-Number: 4321\n"
                    + "Payment-Text: Pay text\nGame1-Name: Chess\nGame1-Code: CH1\n"
                    + "Game2-Name: \nGame2-Code: NONE2\nGame3-Name: Go\nGame3-Code: GO3\n");
        }
        System.setOut(new PrintStream(console, true, "UTF-8"));
        Headless.main(new String[] {"--rms", "memory", "--propertiesjad", jad.getPath(),
                "--appclasspath", "target/classes" + File.pathSeparator + DATA, "ru.lanvetia.rps.MIDlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        canvas = field(midlet, "canvas");
        controller = field(canvas, "scene");
    }

    /** Waits until a menu screen takes keys, noting each controller state seen on the way. */
    String awaitMenu()
    {
        StringBuilder seen = new StringBuilder();
        long end = System.currentTimeMillis() + 30000;
        while (!(num(controller, "state") == MENU && num(menu(), "state") == 0))
        {
            int state = num(controller, "state");
            if (seen.length() == 0 || seen.charAt(seen.length() - 1) != (char) ('0' + state))
                seen.append((char) ('0' + state));
            if (System.currentTimeMillis() > end)
                fail("no menu; states " + seen + "\n" + output());
            nap();
        }
        return seen.append(MENU).toString();
    }

    Object menu()
    {
        return field(controller, "menuView");
    }

    Object game()
    {
        return field(controller, "gameView");
    }

    /**
     * Presses and releases a key, then waits until a whole frame has taken it. The host queues key
     * events, so a marker queued behind them tells when they have reached the canvas.
     */
    void press(int key)
    {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        CountDownLatch delivered = new CountDownLatch(1);
        display.keyPressed(key);
        display.keyReleased(key);
        display.getDisplay().callSerially(delivered::countDown);
        await("key " + key + " delivered", () -> delivered.getCount() == 0);
        await("key " + key + " taken", () -> num(canvas, "pressedKeys") == 0);
        long frame = (Long) field(field(midlet, "gameThread"), "lastFrameTime");
        await("frame after key " + key, () -> (Long) field(field(midlet, "gameThread"), "lastFrameTime") != frame);
    }

    /** Runs the selected menu item or softkey and waits until the list screen has carried it out. */
    void select(int key)
    {
        press(key);
        await("menu action done", () -> num(menu(), "state") == 0);
    }

    /** Starts a game with Play, the first item of the main menu. */
    void play()
    {
        awaitMenu();
        press(FIRE);
        await("game", () -> num(controller, "state") == PLAY);
    }

    /**
     * Waits for the choice window and picks the hand that gives the result against the opponent's
     * hand: hand h beats hand (h + 1) % 3.
     */
    void playRound(int result)
    {
        await("choice window", () -> num(game(), "state") == 2);
        press(HAND_KEYS[(num(game(), "opponentChoice") + result) % 3]);
        await("round result", () -> num(game(), "state") == 3);
    }

    /** Skips the wait that follows a round or a level message. */
    void skip()
    {
        int state = num(game(), "state");
        press(FIRE);
        await("wait skipped", () -> num(game(), "state") != state);
    }

    /** The current list screen's text, its lines joined by newlines. */
    String screen()
    {
        StringBuilder text = new StringBuilder();
        Vector items = (Vector) field(menu(), "items");
        for (int i = 0; i < items.size(); i++)
            for (String line : (String[]) field(items.elementAt(i), "text"))
                text.append(line).append('\n');
        return text.toString();
    }

    String output()
    {
        try
        {
            return console.toString("UTF-8");
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    /** A static field of one of the MIDlet's classes. */
    Object staticField(String className, String name)
    {
        try
        {
            return field(null, midlet.getClass().getClassLoader().loadClass(className), name);
        }
        catch (ClassNotFoundException e)
        {
            throw new AssertionError(e);
        }
    }

    Object call(Object target, String name, Object... args)
    {
        for (Class c = target.getClass(); c != null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
                    try
                    {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    }
                    catch (ReflectiveOperationException e)
                    {
                        throw new AssertionError(e);
                    }
        throw new AssertionError("no method " + name);
    }

    static void await(String what, BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            nap();
        }
    }

    static void nap()
    {
        try
        {
            Thread.sleep(2);
        }
        catch (InterruptedException e)
        {
            throw new AssertionError(e);
        }
    }

    static int num(Object target, String name)
    {
        return ((Number) field(target, name)).intValue();
    }

    static Object field(Object target, String name)
    {
        return field(target, target.getClass(), name);
    }

    private static Object field(Object target, Class type, String name)
    {
        for (Class c = type; c != null; c = c.getSuperclass())
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            }
            catch (NoSuchFieldException e)
            {
                // look in the superclass
            }
            catch (IllegalAccessException e)
            {
                throw new AssertionError(e);
            }
        throw new AssertionError("no field " + name);
    }
}
