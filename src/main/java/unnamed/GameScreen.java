/*
 * Runs a rock-paper-scissors match for each level on a 176x220 screen. update is a state machine
 * fed with elapsed milliseconds and key masks from GameCanvas. render draws the background, both
 * hands, the scores, a progress bar and a centred message box. A won level goes through nextLevel
 * and a lost one through previousLevel. GameController supplies imageCount, the choice icons and
 * the menu and info transitions.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
{
	public GameScreen(GameController pScreenController, GameCanvas pCanvas)
	{
		scene = pScreenController;
		canvas = pCanvas;
	}

	public void start()
	{
		try
		{
			// start must run before render, because render reads paperLeft, paperRight and the
			// hand images, and unload clears them.
			messageShown = false;
			paperLeft = Image.createImage("/paperLeft.png");
			paperRight = paperLeft;
			
			// The bar fills the gap between the two paper images; the bar starts 2 pixels after
			// paperLeft. With 40-pixel papers, 176 - 80 - 5 = 91.
			barWidth = 176 - paperLeft.getWidth() - paperRight.getWidth() - 5;

			// Starting at -1 makes the following nextLevel land on level 0.
			level = -1;

			nextLevel();
		}
		catch (Exception ex)
		{
			Log.showError("Error loading engine : "+ex);
		}
	}

	public void unload()
	{
		paperLeft = null;
		paperRight = null;
		
		playerImage = null;
		opponentImage = null;
	}

	/**
	 * Called once per frame with the milliseconds since the last frame; each state adds them to
	 * timer and resets timer when it changes state.
	 */
	public void update(long pElapsed)
	{
		// Mask 2 leaves to the menu in any state.
		if (canvas.wasPressed(2))
			scene.toMenu();

		switch (state)
		{
			// Countdown
			case 0:
				// State 0 is a one-second pause before the countdown.
				timer += pElapsed;
				if (timer >= 1000)
				{
					timer = 0;
					countdown = 0;
					choiceWasMade = false;

					state = 1;
					// Each full slide cycle below shows the next number: "3", then "2", then "1",
					// and finally "!" when countdown reaches 3.
					showMessage(new String[]{"3"});
				}
				break;

			// Countdown with sliding hands
			case 1:
				// The player may choose already during the countdown
				if (!choiceWasMade)
				{
					if (canvas.wasPressed(256))
					{
						choiceWasMade = true;

						if (playerChoice != ROCK)
						{
							playerChoice = ROCK;
							playerImage = loadPlayerImage(playerChoice);
						}
					}

					else if ((canvas.wasPressed(2048)) || (canvas.wasPressed(512)))
					{
						choiceWasMade = true;

						if (playerChoice != SCISSORS)
						{
							playerChoice = SCISSORS;
							playerImage = loadPlayerImage(playerChoice);
						}
					}

					else if ((canvas.wasPressed(16384)) || canvas.wasPressed(1024))
					{
						choiceWasMade = true;

						if (playerChoice != PAPER)
						{
							playerChoice = PAPER;
							playerImage = loadPlayerImage(playerChoice);
						}
					}
				}

				timer += pElapsed;
				
				if (timer >= rollDelay)
				{
					timer = 0;

					// A cycle has 8 steps, each waiting at least rollDelay: three outward moves, a
					// phase switch, three moves back and the reset. So at 75 ms a number stays up
					// at least 600 ms.
					switch (slidePhase)
					{
						case SLIDE_OUT:
							if (slideOffset < SLIDE_MAX)
							{
								slideOffset++;
								slideMoveOffset++;
							}
							else
								slidePhase++;
							break;
						case SLIDE_BACK:
							if (slideOffset > SLIDE_MIN)
							{
								slideOffset--;
								slideMoveOffset--;
							}
							else
							{
								slidePhase = SLIDE_OUT;
								countdown++;
								if (countdown >= 3)
								{
									opponentChoice = lastOpponentChoice;
									// The loop runs at least once and rerolls until the throw
									// differs from the previous round. At level start
									// lastOpponentChoice is -1, so any throw is accepted.
									while (opponentChoice == lastOpponentChoice)
										opponentChoice = randomInt(3);

									lastOpponentChoice = opponentChoice;
									if (opponentChoice != ROCK) // rock image is already loaded
										opponentImage = loadOpponentImage(opponentChoice);

									timer = 0;
									state = 2;
									
									showMessage(new String[]{"!"});
									// Hands return to rest so the choice phase draws them
									// unshifted.
									slideOffset = 0;
									slideMoveOffset = 0;
								}
								else
								{
									showMessage(new String[]{"" + (3 - countdown)});
								}
							}
							break;
					}
				}
				break;

			// Wait select choice
			case 2:
				timer += pElapsed;

				// The player has timeLimit ms after "!" to choose, unless a choice was already
				// made during the countdown.
				if ((timer < timeLimit) && !choiceWasMade)
				{
					if (!choiceWasMade)
					{

						if (canvas.wasPressed(256))
						{
							choiceWasMade = true;

							if (playerChoice != ROCK)
							{
								playerChoice = ROCK;
								playerImage = loadPlayerImage(playerChoice);
							}
						}

						else if ((canvas.wasPressed(2048)) || canvas.wasPressed(512))
						{
							choiceWasMade = true;

							if (playerChoice != SCISSORS)
							{
								playerChoice = SCISSORS;
								playerImage = loadPlayerImage(playerChoice);
							}
						}

						else if ((canvas.wasPressed(16384)) || (canvas.wasPressed(1024)))
						{
							choiceWasMade = true;

							if (playerChoice != PAPER)
							{
								playerChoice = PAPER;
								playerImage = loadPlayerImage(playerChoice);
							}
						}
					}
				}
				else
				{
					// No choice within the limit counts as a loss.
					int result = choiceWasMade ? resolveRound(playerChoice, opponentChoice) : LOSE;

					lastChoice = playerChoice;
					lastOpponent = opponentChoice;

					if (choiceWasMade)
					{
						if (result == WIN)
						{
							// Every round moves exactly one point between the sides, so
							// playerScore + opponentScore stays equal to minScore.
							playerScore++;
							opponentScore--;

							int step = (barWidth << 8) / minScore;
							barFill = (playerScore * step) >> 8;
							showMessage(TextWrapper.wrapText(StringTable.strings[12], DefaultKeys.boldFont, 128));
						}
						else if (result == LOSE)
						{
							playerScore--;
							opponentScore++;

							int step = (barWidth << 8) / minScore;
							barFill = (playerScore * step) >> 8;
							
							showMessage(TextWrapper.wrapText(StringTable.strings[13], DefaultKeys.boldFont, 128));
						}
						else
						{ 
							// A draw leaves scores and the bar unchanged.
							showMessage(TextWrapper.wrapText(StringTable.strings[11], DefaultKeys.boldFont, 128));
						}
					}
					else
					{
						playerScore--;
						opponentScore++;

						int step = (barWidth << 8) / minScore;
						barFill = (playerScore * step) >> 8;

						// Index 3 makes render draw scene.images[3] beside the bar in place of a
						// hand icon.
						lastChoice = 3;
						lastOpponent = opponentChoice;

						showMessage(TextWrapper.wrapText(StringTable.strings[14], DefaultKeys.boldFont, 128));
					}

					timer = 0;
					state = 3;
				}
				break;

			// Wait 3 sec, check scores and new round
			case 3:
				timer += pElapsed;
				// Masks 4 or 1 skip the rest of the wait by forcing the timer to the limit.
				if (canvas.wasPressed(4)
						|| canvas.wasPressed(1))
					timer = 3000;
				
				if (timer >= 3000)
				{
					timer = 0;
					// The player is checked first, so when both could reach zero, the round counts
					// as a lost level.
					if (playerScore == 0)
					{
						showMessage(TextWrapper.wrapText(StringTable.strings[17],
								DefaultKeys.boldFont, 128));
						state = 6;
					}
					else if (opponentScore == 0)
					{
						showMessage(TextWrapper.wrapText(StringTable.strings[16],
								DefaultKeys.boldFont, 128));
						state = 5;
					}
					else
					{
						hideMessage();
						state = 0;
					}

					// Reset both hands to rock
					if (playerChoice != ROCK)
					{
						playerChoice = ROCK;
						playerImage = loadPlayerImage(playerChoice);
					}
					
					if (opponentChoice != ROCK)
					{
						opponentChoice = ROCK;
						opponentImage = loadOpponentImage(opponentChoice);
					}
				}

				break;

			// Wait 3 sec and leave to the menu
			case 4:
				// Reached only after losing at level 0 (see previousLevel).
				timer += pElapsed;
				if (canvas.wasPressed(4)
						|| canvas.wasPressed(1))
					timer = 3000;
				
				if (timer >= 3000)
				{
					scene.toMenu();
				}

				break;

			// Wait 1.5 sec and load next level
			case 5:
				timer += pElapsed;
				
				if (canvas.wasPressed(4)
						|| canvas.wasPressed(1))
					timer = 1500;
				
				if (timer >= 1500)
					nextLevel();
				break;

			// Wait 1.5 sec and load previous level
			case 6:
				timer += pElapsed;
				
				if (canvas.wasPressed(4)
						|| canvas.wasPressed(1))
					timer = 1500;
				
				if (timer >= 1500)
					previousLevel();
				break;

			// Wait button press to continue
			case 7:
				// The final message closes after 2 s; after that, mask 4 or 1 opens the info screen.
				if (messageShown)
				{
					timer += pElapsed;
					
					if (canvas.wasPressed(4)
							|| canvas.wasPressed(1))
						timer = 2000;
					
					if (timer >= 2000)
					{
						hideMessage();
					}
				}
				else if (canvas.wasPressed(4)
						|| canvas.wasPressed(1))
				{
					scene.toInfo();
				}
				break;
		}
	}

	public void render(Graphics pGraphics)
	{
		pGraphics.setColor(0xFFFFFF);
		pGraphics.fillRect(0, 0, 176, 220);

		// Because of precedence, the y coordinate is (220 - height) >> 1, so a 180-pixel
		// background starts at y 20, centred vertically.
		pGraphics.drawImage(background, 88, 220 - background.getHeight() >> 1, Graphics.TOP | Graphics.HCENTER);

		if (state != 7) 
		{
			pGraphics.drawImage(paperLeft, 0, 0, Graphics.TOP | Graphics.LEFT);
			pGraphics.drawImage(paperRight, 176, 0,	Graphics.TOP | Graphics.RIGHT);

			// While no choice is made, the player's hand slides left and up along with the
			// opponent's. Once chosen, it is drawn at rest.
			if (!choiceWasMade)
			{
				pGraphics.drawImage(playerImage, 0 - slideOffset,220 - slideMoveOffset,Graphics.BOTTOM | Graphics.LEFT);
			}
			else
			{
				pGraphics.drawImage(playerImage, 0, 220, Graphics.BOTTOM | Graphics.LEFT);
			}
				
			pGraphics.drawImage(opponentImage, 176 + slideOffset, 220 - slideMoveOffset, Graphics.BOTTOM | Graphics.RIGHT);
			
			pGraphics.setFont(DefaultKeys.boldFont);
			
			// The y coordinate is (paper height - font height + 4) >> 1, which centres the score a
			// little low within its paper image.
			drawOutlinedText(pGraphics, "" + playerScore,
					paperLeft.getWidth() >> 1,
					paperLeft.getHeight() - DefaultKeys.boldFont.getHeight() + 4 >> 1,
					Graphics.TOP | Graphics.HCENTER, 0xCC00, 0x770000);
			
			drawOutlinedText(pGraphics, "" + opponentScore,
					176 - (paperRight.getWidth() >> 1),
					paperRight.getHeight() - DefaultKeys.boldFont.getHeight() + 4 >> 1,
					Graphics.TOP | Graphics.HCENTER, 0xCC00, 0x770000);

			// Score bar
			pGraphics.setColor(0x00FF00);
			// paperRight is the same image as paperLeft, so the bar's y is half the paper height
			// minus 1: 19 for a 40-pixel paper.
			pGraphics.fillRect(paperLeft.getWidth() + 2, (paperLeft.getHeight() + paperRight.getHeight()) / 2 / 2 - 1, barFill, 3);
			pGraphics.setColor(0x000000);
			pGraphics.drawRect(paperLeft.getWidth() + 2, (paperLeft.getHeight() + paperRight.getHeight()) / 2 / 2 - 1, barWidth, 3);
			
			// Both values are -1 at level start, so no icons appear until a round is resolved. The
			// icons sit half an icon-width to either side of the fill's end.
			if (lastChoice >= 0)
				pGraphics.drawImage(scene.images[lastChoice], paperLeft.getWidth() + 2 + barFill - scene.images[lastChoice].getWidth() / 2,
						(paperLeft.getHeight() + paperRight.getHeight()) / 2 / 2 - scene.images[lastChoice].getHeight() / 2,
						Graphics.TOP | Graphics.HCENTER);

			if (lastOpponent >= 0)
				pGraphics.drawImage(scene.images[lastOpponent], paperLeft.getWidth() + 2 + barFill + scene.images[lastOpponent].getWidth() / 2, (paperLeft.getHeight() + paperRight.getHeight()) / 2 / 2 - scene.images[lastOpponent].getHeight() / 2,
						Graphics.TOP | Graphics.HCENTER);
		}

		if (messageShown)
			drawMessage(pGraphics);
	}

	public static int randomInt(int pValue)
	{
		return Math.abs(random.nextInt()) % Math.abs(pValue);
	}

	private Image loadPlayerImage(int pChoiceId)
	{
		// Returns null when the resource fails to load or the id is not a choice.
		Image image = null;
		try
		{
			switch (pChoiceId)
			{
				case ROCK:
					image = Image.createImage("/manRock.png");
					break;
				case PAPER:
					image = Image.createImage("/manPaper.png");
					break;
				case SCISSORS:
					image = Image.createImage("/manScissor.png");
					break;
			}
		}
		catch (Exception ex)
		{
			image = null;
		}
		return image;
	}
	
	private Image loadOpponentImage(int pChoiceId)
	{
		Image image = null;
		try
		{
			switch (pChoiceId)
			{
				case ROCK:
					image = Image.createImage("/womanRock.png");
					break;
				case PAPER:
					image = Image.createImage("/womanPaper.png");
					break;
				case SCISSORS:
					image = Image.createImage("/womanScissor.png");
					break;
			}
		}
		catch (Exception ex)
		{
			image = null;
		}
		return image;
	}

	private int resolveRound(int pPlayer, int pOpponent)
	{
		// ROCK beats SCISSORS, SCISSORS beats PAPER and PAPER beats ROCK; ids outside these fall
		// through to DRAW.
		switch (pPlayer)
		{
			case ROCK:
				if (pOpponent == ROCK)
				{
					return DRAW;
				}

				if (pOpponent == PAPER)
				{
					return LOSE;
				}

				if (pOpponent == SCISSORS)
				{
					return WIN;
				}
				break;

			case PAPER:
				if (pOpponent == ROCK)
				{
					return WIN;
				}

				if (pOpponent == PAPER)
				{
					return DRAW;
				}

				if (pOpponent == SCISSORS)
				{
					return LOSE;
				}
				break;

			case SCISSORS:
				if (pOpponent == ROCK)
				{
					return LOSE;
				}

				if (pOpponent == PAPER)
				{
					return WIN;
				}

				if (pOpponent == SCISSORS)
				{
					return DRAW;
				}
				break;

			default:
		}

		return DRAW;
	}

	private void nextLevel()
	{
		playerChoice = ROCK;
		opponentChoice = ROCK;
		lastOpponentChoice = -1;
		playerImage = loadPlayerImage(playerChoice);
		opponentImage = loadOpponentImage(opponentChoice);

		slideOffset = SLIDE_MIN;
		slideMoveOffset = SLIDE_MIN;
		slidePhase = SLIDE_OUT;
		timer = 0;

		// With imageCount 5, levels 0 to 3 are playable; at level 3 the else branch shows
		// /images/4.png as the final screen.
		if (level < scene.imageCount - 2)
		{
			level++;

			// Level 2 gives minScore 10 and a 1400 ms limit; from level 10 on, the limit is
			// clamped to 0.
			minScore = 6 + (level * 2);
			timeLimit = 2000 - (200 * level);
			if (timeLimit < 0)
				timeLimit = 0;

			try
			{
				background = Image.createImage("/images/" + level + ".png");
			}
			catch (Exception ex)
			{
				Log.showError("error loading image " + level + ".png - " + ex);
			}

			state = 0;
			hideMessage();

			playerScore = 3;
			// The player always starts a level with 3 points, so at level 2 the opponent starts
			// with 7.
			opponentScore = minScore - playerScore;

			// Fixed point with 8 fraction bits: barWidth 91 and minScore 6 give step 3882, and 3
			// points fill 11646 >> 8 = 45 pixels.
			int step = (barWidth << 8) / minScore;
			barFill = (playerScore * step) >> 8;

			lastChoice = -1;
			lastOpponent = -1;
		}
		else
		{
			try
			{
				background = Image.createImage("/images/" + (level + 1) + ".png");
			}
			catch (Exception ex)
			{
				Log.showError("error loading image " + (level + 1) + ".png - " + ex);
			}

			showMessage(TextWrapper.wrapText(StringTable.strings[18], DefaultKeys.boldFont, 128));
			
			// State 7 keeps the final message up for 2 seconds, then waits for a key to open the
			// info screen.
			state = 7;
		}
	}

	private void previousLevel()
	{
		playerChoice = ROCK;
		opponentChoice = ROCK;
		lastOpponentChoice = -1;
		playerImage = loadPlayerImage(playerChoice);
		opponentImage = loadOpponentImage(opponentChoice);

		slideOffset = SLIDE_MIN;
		slideMoveOffset = SLIDE_MIN;
		slidePhase = SLIDE_OUT;
		timer = 0;

		// At level 0 there is nothing lower, so a loss shows strings[15] and state 4 returns to
		// the menu.
		if (level > 0)
		{
			level--;

			minScore = 6 + (level * 2);
			timeLimit = 2000 - (200 * level);
			if (timeLimit < 0)
				timeLimit = 0;

			try
			{
				background = Image.createImage("/images/" + level + ".png");
			}
			catch (Exception ex)
			{
				Log.showError("error loading image " + level + ".png - " + ex);
			}

			state = 0;
			hideMessage();

			playerScore = 3;
			opponentScore = minScore - playerScore;

			int step = (barWidth << 8) / minScore;
			barFill = (playerScore * step) >> 8;

			lastChoice = -1;
			lastOpponent = -1;
		}
		else
		{
			showMessage(TextWrapper.wrapText(StringTable.strings[15], DefaultKeys.boldFont, 128));
			state = 4;
		}
	}

	private void showMessage(String[] pMessage)
	{
		messageShown = true;

		int w = 0;
		int h = 0;

		// The box is the widest line plus 12 pixels on each side. For 2 lines of a 16-pixel font,
		// h is 32, messageY is 94 and the box is 56 pixels high at y 82.
		for (int i = 0; i < pMessage.length; i++)
			if (DefaultKeys.boldFont.stringWidth(pMessage[i]) > w)
				w = DefaultKeys.boldFont.stringWidth(pMessage[i]);

		h = pMessage.length * DefaultKeys.boldFont.getHeight();

		messageWidth = w + 12 + 12;
		messageY = (220 - h) >> 1;
		messageHeight = h + 24;

		messageLines = pMessage;
	}

	private void hideMessage()
	{
		messageShown = false;
	}

	private void drawMessage(Graphics pGraphics)
	{
		int x = (176 - messageWidth) / 2;
		int y = (220 - messageHeight) / 2;

		pGraphics.setColor(0xFF4D5E);
		pGraphics.fillRect(x, y, messageWidth, messageHeight);
		
		pGraphics.setColor(0x770000);
		pGraphics.drawRect(x, y, messageWidth, messageHeight);

		pGraphics.setFont(DefaultKeys.boldFont);
		
		y = messageY;
		for (int i = 0; i < messageLines.length; i++)
		{
			drawOutlinedText(pGraphics, messageLines[i], 88, y,
					Graphics.TOP | Graphics.HCENTER, 0xCC00, 0x770000);
			
			y += DefaultKeys.boldFont.getHeight();
		}
	}

	public static void drawOutlinedText(Graphics pGraphics, String pText,
			int x, int y, int pAnchor, int pFrontColor, int pBorderColor)
	{
		// Four diagonal one-pixel copies in the border colour are drawn first, then the text in
		// the front colour on top; reversing the order would hide the text.
		pGraphics.setColor(pBorderColor);
		pGraphics.drawString(pText, x - 1, y - 1, pAnchor);
		pGraphics.drawString(pText, x - 1, y + 1, pAnchor);
		pGraphics.drawString(pText, x + 1, y - 1, pAnchor);
		pGraphics.drawString(pText, x + 1, y + 1, pAnchor);
		pGraphics.setColor(pFrontColor);
		pGraphics.drawString(pText, x, y, pAnchor);
	}
	
	// Delay between slide steps in milliseconds
	public static int rollDelay = 75;
	
	/**
	 * Total points in play for the level: 6 + 2 * level.
	 */
	private int minScore;
	private int timeLimit;
	private int level;
	private int playerScore;
	private int opponentScore;
	
	private boolean choiceWasMade;
	private int lastChoice;
	
	private static Random random = new Random(System.currentTimeMillis());

	// screen states
	private int state; 	
	/**
	 * Milliseconds accumulated in the current state.
	 */
	private int timer; 	
	private int countdown;
	private int slidePhase;

	private GameCanvas canvas;
	private GameController scene;
	
// Graphics elements
	private Image paperLeft;
	private Image paperRight;

	private int playerChoice;
	private int opponentChoice; 
	private int lastOpponentChoice;

	private Image playerImage;
	private Image opponentImage;
	private Image background;

	// Hand slide offsets
	private int slideOffset;
	private int slideMoveOffset;

	// green bar
	private int barFill;
	private int barWidth;
	private int lastOpponent; 

	// Message status
	private boolean messageShown;
	private int messageWidth;
	private int messageHeight;
	private int messageY;
	private String[] messageLines;

	// Choices
	private static final int ROCK = 0;
	private static final int SCISSORS = 1;
	private static final int PAPER = 2;

	// Round results
	private static final int DRAW = 0;
	private static final int WIN = 1;
	private static final int LOSE = 2;

	// Slide phases
	private static final int SLIDE_OUT = 0;
	private static final int SLIDE_BACK = 1;

	private static final int SLIDE_MIN = 0;
	private static final int SLIDE_MAX = 3;
}
