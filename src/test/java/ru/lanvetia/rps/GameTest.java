/*
 * Drives whole games through Phone and checks the game view's fields after each step. It covers
 * round results and scores, levels going up and down, and the end after every level with its info
 * and SMS failure screens. It also covers leaving and restarting a game, and pausing while the
 * canvas is hidden. A round is played by waiting for the choice window (game state 2), pressing
 * the hand that gives the wanted result, and then skipping the result wait (state 3). The other
 * states used are 1 countdown, 4 game over, 5 next level, 6 previous level and 7 all levels done.
 */
package ru.lanvetia.rps;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static ru.lanvetia.rps.Phone.*;

public class GameTest
{
    /**
     * The main menu as Phone.screen renders it: one item per line, each ending in a newline.
     */
    private static final String MAIN = "Играть\nПравила\nОб игре\nВыход\n";

    private static String message(Phone phone)
    {
        // The message lines are joined with spaces, so a message wrapped over several lines
        // compares as one string.
        return String.join(" ", (String[]) field(phone.game(), "messageLines"));
    }

    private static int background(Phone phone)
    {
        // Reads only the top-left ARGB pixel, which is enough to tell the level backgrounds apart.
        int[] pixel = new int[1];
        ((Image) field(phone.game(), "background")).getRGB(pixel, 0, 1, 0, 0, 1, 1);
        return pixel[0];
    }

    /** Checks both scores, the bar, the markers and the message after a round. */
    private static void assertRound(Phone phone, int playerScore, int lastChoice, String message)
    {
        Object game = phone.game();
        // The two scores always sum to minScore, so the opponent's score is checked as the rest.
        // For example, with minScore 6 and playerScore 4 the opponent has 2.
        int minScore = num(game, "minScore");
        assertEquals(playerScore, num(game, "playerScore"));
        assertEquals(minScore - playerScore, num(game, "opponentScore"));
        // The bar fill is proportional to the player's share, with the integer division rounding
        // down. With minScore 6 and playerScore 4 it is barWidth * 4 / 6.
        assertEquals(num(game, "barWidth") * playerScore / minScore, num(game, "barFill"));
        assertEquals(lastChoice, num(game, "lastChoice"));
        // After a round, lastOpponent must hold the hand the opponent has just shown.
        assertEquals(num(game, "opponentChoice"), num(game, "lastOpponent"));
        assertEquals(message, message(phone));
    }

    /** Plays rounds with one result until the level's message: state 5 next level, 6 previous. */
    private static void playLevel(Phone phone, int result, int levelState)
    {
        // The state is checked before each round, so the loop stops as soon as the level message
        // appears and plays no extra round.
        while (num(phone.game(), "state") != levelState)
        {
            phone.playRound(result);
            phone.skip();
        }
    }

    @Test
    public void aRoundIsDecidedByTheHandsAndMovesTheScores() throws Exception
    {
        // A roll delay of 5 keeps the rounds fast.
        Phone phone = new Phone("5");
        phone.play();
        Object game = phone.game();

        // Rock 0 beats scissors 1, scissors beat paper 2, paper beats rock: draw 0, win 1, lose 2.
        for (int player = 0; player < 3; player++)
            for (int opponent = 0; opponent < 3; opponent++)
                assertEquals(player + " against " + opponent, (opponent - player + 3) % 3,
                        phone.call(game, "resolveRound", player, opponent));

        // Each level starts the player at 3 of minScore 6. A win raises the score to 4, a loss
        // brings it back to 3, and a draw leaves it at 3.
        phone.playRound(WIN);
        assertRound(phone, 4, num(game, "playerChoice"), "Вы выиграли!");
        phone.skip();
        phone.playRound(LOSE);
        assertRound(phone, 3, num(game, "playerChoice"), "Вы проиграли!");
        phone.skip();
        phone.playRound(DRAW);
        assertRound(phone, 3, num(game, "playerChoice"), "Ничья");
        phone.skip();

        // A choice during the countdown: 4 is scissors.
        await("countdown", () -> num(game, "state") == 1);
        // Key 4 gives the same hand as key 2, which Phone maps to scissors.
        phone.press(KEY_4);
        assertTrue((Boolean) field(game, "choiceWasMade"));
        assertEquals(1, num(game, "playerChoice"));
        await("round result", () -> num(game, "state") == 3);
        // This is the same formula as the resolveRound check, with the player on hand 1. For
        // example, opponent 2 (paper) gives (2 - 1 + 3) % 3 = 1, a win, so the score goes from 3
        // to 4. The table maps draw, win and lose to 3, 4 and 2.
        int result = (num(game, "opponentChoice") - 1 + 3) % 3;
        int score = new int[] {3, 4, 2}[result];
        assertRound(phone, score, 1, new String[] {"Ничья", "Вы выиграли!", "Вы проиграли!"}[result]);
        phone.skip();

        // No choice in time loses, with the time marker.
        await("round result", () -> num(game, "state") == 3);
        // With no key pressed, the round is lost by one point and lastChoice is 3, the time marker
        // rather than a hand.
        assertRound(phone, score - 1, 3, "Слишком поздно!");
    }

    @Test
    public void levelsGoUpAndDownAndLosingAtTheFirstEndsTheGame() throws Exception
    {
        Phone phone = new Phone("5");
        phone.play();
        Object game = phone.game();
        int firstBackground = background(phone);

        // Winning at level 0 runs the opponent down to 0. The next level then restarts at
        // playerScore 3 and opponent 5 (minScore 8 minus 3), has a shorter time limit and a
        // different background. Its lastChoice of -1 means no marker is shown yet.
        playLevel(phone, WIN, 5);
        assertEquals(0, num(game, "opponentScore"));
        assertEquals("Следующий уровень", message(phone));
        phone.skip();
        assertEquals(1, num(game, "level"));
        assertEquals(8, num(game, "minScore"));
        assertEquals(1800, num(game, "timeLimit"));
        assertEquals(3, num(game, "playerScore"));
        assertEquals(5, num(game, "opponentScore"));
        assertEquals(-1, num(game, "lastChoice"));
        assertNotEquals(firstBackground, background(phone));

        // Losing at level 1 runs the player down to 0 and falls back to level 0. Level 0 restores
        // minScore 6, timeLimit 2000, the 3 to 3 scores and the first background.
        playLevel(phone, LOSE, 6);
        assertEquals(0, num(game, "playerScore"));
        assertEquals("Предыдущий уровень", message(phone));
        phone.skip();
        assertEquals(0, num(game, "level"));
        assertEquals(6, num(game, "minScore"));
        assertEquals(2000, num(game, "timeLimit"));
        assertEquals(3, num(game, "opponentScore"));
        assertEquals(firstBackground, background(phone));

        // Losing at level 0 has no lower level to fall back to, so the skip leads to game over
        // (state 4). Fire there returns to the main menu.
        playLevel(phone, LOSE, 6);
        phone.skip();
        assertEquals(4, num(game, "state"));
        assertEquals("Игра окончена", message(phone));
        phone.press(FIRE);
        phone.awaitMenu();
        assertEquals(MAIN, phone.screen());
    }

    @Test
    public void winningEveryLevelLeadsToTheInfoScreenAndTheSmsFailureScreen() throws Exception
    {
        Phone phone = new Phone("5");
        phone.play();
        Object game = phone.game();
        int firstBackground = background(phone);
        // Two won levels finish the game, so level 1 is the last level.
        playLevel(phone, WIN, 5);
        phone.skip();
        int secondBackground = background(phone);
        playLevel(phone, WIN, 5);
        phone.skip();

        assertEquals(7, num(game, "state"));
        assertEquals("Все уровни пройдены!", message(phone));
        assertNotEquals(firstBackground, background(phone));
        assertNotEquals(secondBackground, background(phone));
        // The first Fire only clears the message; the second leaves for the menu.
        phone.press(FIRE);
        assertFalse((Boolean) field(game, "messageShown"));
        phone.press(FIRE);
        phone.awaitMenu();
        // Menu 5 is the info page. Its text lists each game that has a name with its code. Game2
        // has an empty name, so its code NONE2 must not appear.
        assertEquals(5, num(phone.menu(), "menu"));
        String info = phone.screen().replace('\n', ' ');
        assertTrue(info, info.startsWith("Поздравляем! Вы прошли все уровни. Pay text"));
        assertTrue(info, info.contains("Короткий номер: 4321"));
        assertTrue(info, info.contains("Chess : CH1"));
        assertTrue(info, info.contains("Go : GO3"));
        assertFalse(info, info.contains("NONE2"));

        // The left softkey on the info page tries to send the SMS. Here the send fails, and menu 6
        // tells the user to send the code to the short number by hand.
        phone.select(LEFT_SOFT);
        assertEquals(6, num(phone.menu(), "menu"));
        assertEquals("Не удалось отправить SMS. Отправьте SMS с текстом RPSCODE на номер 4321",
                phone.screen().replace('\n', ' ').trim());
        phone.select(RIGHT_SOFT);
        assertEquals(MAIN, phone.screen());

        // Play after a finished game starts a fresh one at level 0 with the starting score.
        phone.press(FIRE);
        await("new game", () -> num(phone.controller, "state") == PLAY);
        assertEquals(0, num(phone.game(), "level"));
        assertEquals(3, num(phone.game(), "playerScore"));
        assertEquals(0, num(phone.game(), "state"));
    }

    @Test
    public void theRightSoftkeyLeavesAGameAndPlayStartsAfresh() throws Exception
    {
        // Slow hands: the first slide step stays for a second.
        Phone phone = new Phone("1000");
        phone.play();
        Object game = phone.game();
        // Waits until the hands are mid-slide, so leaving interrupts an animation.
        await("hands moving", () -> num(game, "slideMoveOffset") == 1);
        // The right softkey leaves a running game straight for the main menu.
        phone.press(RIGHT_SOFT);
        phone.awaitMenu();
        assertEquals(MAIN, phone.screen());

        phone.press(FIRE);
        await("new game", () -> num(phone.controller, "state") == PLAY);
        // These read the view captured before leaving, so they pass only if that same view is
        // reset, including the slide offsets.
        assertEquals(0, num(game, "level"));
        assertEquals(0, num(game, "state"));
        assertEquals(0, num(game, "slideOffset"));
        assertEquals(0, num(game, "slideMoveOffset"));
    }

    @Test
    public void aHiddenCanvasPausesTheGame() throws Exception
    {
        Phone phone = new Phone("5");
        phone.play();
        Object thread = field(phone.midlet, "gameThread");

        // hideNotify is called directly on the canvas.
        phone.call(phone.canvas, "hideNotify");
        // The first 200 ms let a frame already in progress finish before the baseline is read.
        Thread.sleep(200);
        Object frame = field(thread, "lastFrameTime");
        int timer = num(phone.game(), "timer");
        Thread.sleep(500);
        // Neither a new frame nor a timer change may happen during the 500 ms the canvas is
        // hidden.
        assertEquals(frame, field(thread, "lastFrameTime"));
        assertEquals(timer, num(phone.game(), "timer"));

        phone.call(phone.canvas, "showNotify");
        // showNotify must start frames again.
        await("game running again", () -> !frame.equals(field(thread, "lastFrameTime")));
    }
}
