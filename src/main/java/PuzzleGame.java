/*
 * Runs one puzzle session as a Screen, with the byte state choosing what update, render and input
 * do. State 10 steps through intro messages, 15 waits for a key, 25, 30 and 35 draw the board, and
 * 30 is the only state where keys reach the board. Transitions are requested by writing nextState,
 * which delays, messages and key handlers set. A wall-clock countdown runs except in gameMode 1 or
 * auto-solve; pause, resume and onResume stop it and restart it from the time left. Hint and
 * notice dialogs are timed by frame counters, and save and load persist the state, time left and
 * board.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PuzzleGame implements Screen {
	/**
	 * Frame counts set in the static block to 10 and 5 times Config.framesPerSecond; they are used
	 * as cooldowns.
	 */
	public static final int LONG_DELAY;
	public static final int SHORT_DELAY;
	public String[] texts;
	public int textY;
	public int panelHeight;
	public int panelTop;
	public Menu messageBox;
	/**
	 * Seconds remaining, recomputed from the wall clock in update while the timer runs; a restart
	 * uses it as the new limit.
	 */
	public long timeLeft;
	public long timeLimit;
	public boolean timerRunning;
	/**
	 * Cheat toggle that makes update return at once, freezing the timer, delays and dialogs.
	 */
	private boolean fakePause;
	public boolean displayMessage;
	public boolean finished;
	public String message;
	public long startTime;
	public long timeElapsed;
	public boolean messageShown;
	public AppContext owner;
	/**
	 * -1 means no state has been entered yet. pendingState is what a finished delay requests
	 * outside states 10 and 30.
	 */
	public byte state;
	public byte nextState;
	public byte pendingState;
	public Board2 board;
	private boolean showButtons;
	public boolean restarted;
	/**
	 * ScreenManager snapshot taken on pause and key 10, restored by onResume when returning.
	 */
	public TypedPair screen;
	private Image undoImage;
	private Image hintsImage;
	public Image endImage;
	public int moves;
	public byte gameMode;
	public int slot;
	public int timeWidth;
	public int smallTimeWidth;
	public Menu dialogBox;
	private boolean highlight;
	public boolean suspended;
	public int messageIndex;
	/**
	 * Frames until the next automatic dialog action in state 30. -1 makes the next update act at
	 * once.
	 */
	public int cooldown;
	public int delayCounter;
	public boolean delayPending;
	private boolean hintPending;
	private int highlightTimer;
	/**
	 * Automatic hint prompts shown since construction; update offers no more after 3.
	 */
	private int hintsUsed;
	private int undoX;
	private int undoY;
	private int undoWidth;
	private int undoHeight;
	private int hintsX;
	private int hintsY;
	private int hintsWidth;
	private int hintsHeight;
	public TextRenderer smallFont;
	public String[] buttonLabels;
	public int[][] buttonRects;
	public static boolean autoSolve;
	private int panelWidth;
	private int offsetY;
	private int offsetX;
	private int idleLimit;
	private String[] messages;
	private String title;
	public int timeSegment;
	public Image timeBackground;
	public Image timeSegments;
	public int segmentCount;
	public int segmentWidth;
	public boolean debugPaused;
	private long lastTime;
	private long lastTimeLeft;
	private long elapsed;
	private int margin;
	private int padding;
	private int maxIdle;
	
	/**
	 * Loads images and fonts and computes a fixed layout. The undo and hints buttons sit on the
	 * bottom edge, mirrored around the centre. Example: screen 240 wide, centerX 120 and buttons
	 * 30 wide give undoX = 120-30-10 = 80 and hintsX = 240-80-30 = 130.
	 */
	public PuzzleGame(final AppContext owner) {
		this.texts = Config.messages;
		this.state = -1;
		this.nextState = -2;
		this.pendingState = -3;
		this.hintPending = false;
		this.buttonLabels = new String[] { this.texts[56].toUpperCase(), this.texts[57].toUpperCase(), this.texts[58].toUpperCase(), this.texts[59].toUpperCase(), this.texts[60].toUpperCase() };
		this.offsetY = 0;
		this.offsetX = 0;
		this.segmentWidth = 20;
		this.maxIdle = 2000;
		this.fakePause = false;
		// 80% of the layout width; for example, 240 gives 192.
		this.panelWidth = Config.layoutWidth - Config.layoutWidth * 20 / 100;
		this.margin = 60;
		this.padding = 20;
		this.idleLimit = 60;
		this.title = this.texts[180];
		this.owner = owner;
		this.board = new Board2();
		this.endImage = GameUtils.loadImage("/EndOfPuzzle.png");
		this.hintsImage = GameUtils.loadImage("/Hints.png");
		this.undoImage = GameUtils.loadImage("/undo.png");
		this.undoWidth = this.undoImage.getWidth();
		this.undoHeight = this.undoImage.getHeight();
		this.undoX = Config.centerX - this.undoWidth - this.undoWidth / 3;
		this.undoY = Config.screenHeight - this.undoHeight - 2;
		this.hintsWidth = this.hintsImage.getWidth();
		this.hintsHeight = this.hintsImage.getHeight();
		this.hintsX = Config.screenWidth - this.undoX - this.undoWidth;
		this.hintsY = this.undoY;
		this.offsetY = -12;
		this.offsetX = 21;
		// The buttons show only if the screen has room below the top bar plus 180+48+24 pixels of
		// fixed layout. Config.hasLayout overrides this.
		final int space = Config.screenHeight - (Config.headerImage.getHeight() + 180 + 48 + 24);
		this.showButtons = (space >= this.hintsHeight);
		if (Config.hasLayout) {
			this.showButtons = true;
		}
		this.smallFont = TextRenderer.loadTinted("/fnt-menu-white.shf", 16777215);
		this.timeWidth = Config.lightFont.stringWidth("0000000");
		this.smallTimeWidth = Config.lightFont.stringWidth("000");
		this.timeBackground = GameUtils.loadImage("/timeBG.png");
		this.timeSegments = GameUtils.loadImage("/timeSegments.png");
		this.segmentWidth = this.timeBackground.getWidth();
		// timeSegments is treated as a vertical strip of square cells as wide as timeBackground.
		// Example: a strip 110 high with width 10 gives 11 cells, counted as 10.
		this.segmentCount = this.timeSegments.getHeight() / this.segmentWidth - 1;
		this.hintsUsed = 0;
	}
	
	/**
	 * If Config.returning is set, this restores the snapshot and, when a suspended timed game is
	 * in play, restarts the countdown from timeLeft. Otherwise it starts fresh: state 10 is
	 * requested, with a 60-second default, and auto-solve, moves, the last result and the
	 * highlight are cleared. In both cases the board resumes and the button rects are rebuilt.
	 */
	public void onResume() {
		Config.currentScreenId = Config.requestedScreenId;
		if (Config.returning) {
			if (this.suspended && this.gameMode != 1 && !PuzzleGame.autoSolve) {
				this.startTimer(this.timeLeft);
			}
			ScreenManager.setSnapshot(this.screen);
		}
		else {
			this.timeLeft = 60L;
			this.state = -1;
			this.nextState = 10;
			this.moves = 0;
			PuzzleGame.autoSolve = false;
			Config.lastResult = 0;
			this.highlight = false;
			this.highlightTimer = 0;
		}
		this.board.onResume();
		this.initButtons();
		this.suspended = false;
		this.messageShown = false;
		this.lastTime = System.currentTimeMillis();
	}
	
	/**
	 * Suspends without changing state: stops the timer, keeps the display snapshot and pushes the
	 * next automatic hint two long delays away.
	 */
	public void pause() {
		this.setCooldown(2 * PuzzleGame.LONG_DELAY);
		this.screen = ScreenManager.snapshot;
		this.suspended = true;
		this.stopTimer();
	}
	
	/**
	 * Restarts the countdown only in state 30 outside gameMode 1 and auto-solve. Because timeLeft
	 * becomes the new limit, time spent paused is not counted.
	 */
	public void resume() {
		if (this.gameMode != 1 && this.state == 30 && !PuzzleGame.autoSolve) {
			this.startTimer(this.timeLeft);
		}
		this.suspended = false;
		this.messageShown = false;
		this.lastTime = System.currentTimeMillis();
	}
	
	public void handleKey(final int keyCode) {
		// Key 10 suspends like pause and also marks restarted and Config.stateLoaded.
		if (keyCode == 10) {
			this.setCooldown(2 * PuzzleGame.LONG_DELAY);
			this.screen = ScreenManager.snapshot;
			this.suspended = true;
			this.restarted = true;
			Config.stateLoaded = true;
			this.stopTimer();
			return;
		}
		final int n = this.state;
		// In state 10 a key makes the current intro delay fire on the next update.
		if (n == 10) {
			this.delayCounter = -1;
			return;
		}
		if (n == 15) {
			this.nextState = 25;
			return;
		}
		if (n != 30) {
			return;
		}
		// Any key in state 30 either lets an open notice close on the next update or postpones the
		// next hint prompt.
		if (this.board.blocked || this.board.atEdge || this.hintPending) {
			this.cooldown = -1;
		}
		else {
			this.setCooldown(2 * PuzzleGame.LONG_DELAY);
		}
		// Key 29 is the hints button, as mapped in handlePointer. It lights the buttons for three
		// seconds, then shows a notice instead of a hint when hints are off or none can be given.
		// In auto-solve it goes straight to the board.
		if (keyCode == 29) {
			this.highlight = true;
			this.highlightTimer = 3 * Config.framesPerSecond;
			if (!this.board.hintSolver.hintEnabled) {
				this.hintPending = true;
				this.showMessage(this.texts[179]);
				this.messageShown = true;
				this.cooldown = PuzzleGame.SHORT_DELAY;
				return;
			}
			if (PuzzleGame.autoSolve) {
				this.board.handleKey(keyCode);
				return;
			}
			if (!this.board.hintSolver.canHint()) {
				this.hintPending = true;
				this.showMessage(this.texts[89]);
				this.messageShown = true;
				this.cooldown = PuzzleGame.SHORT_DELAY;
				return;
			}
		}
		else if (keyCode == 28) {
			// Key 28 is the undo button. It is blocked with a notice when hints were used and only
			// one history entry beyond them remains.
			if (this.board.historyCount - this.board.hintSolver.numHintsUsed == 1 && this.board.hintSolver.numHintsUsed > 0) {
				this.hintPending = true;
				this.showMessage(this.texts[94]);
				this.messageShown = true;
				this.cooldown = PuzzleGame.SHORT_DELAY;
				return;
			}
		}
		else if (Config.cheatEnabled) {
			// Cheat keys still reach the board afterwards. 18 sets pieceCount to 1, 20 restarts
			// the countdown at five seconds outside gameMode 1, and 27 toggles fakePause.
			if (keyCode == 18) {
				this.board.pieceCount = 1;
			}
			else if (keyCode == 20) {
				if (this.gameMode != 1) {
					this.startTimer(5L);
				}
			}
			else if (keyCode == 27) {
				this.fakePause = !this.fakePause;
				GameUtils.log(new StringBuffer().append("fakePause = ").append(this.fakePause).toString());
			}
		}
		this.board.handleKey(keyCode);
	}
	
	public void startTimer(final long seconds) {
		// timeLeft is later derived from the wall clock since startTime, so it stays correct
		// whatever the frame rate.
		this.startTime = System.currentTimeMillis();
		this.timeElapsed = 0L;
		this.timeLeft = seconds;
		this.timeLimit = seconds;
		this.timerRunning = true;
		this.lastTime = System.currentTimeMillis();
	}
	
	public void stopTimer() {
		this.timerRunning = false;
	}
	
	public void update() {
		if (this.fakePause) {
			return;
		}
		if (this.timerRunning && !this.suspended) {
			this.elapsed = (System.currentTimeMillis() - this.lastTime);
			this.lastTime = this.elapsed;
			// too long since the last frame: restore the previous time left
			if (this.lastTime > this.maxIdle) {
				GameUtils.log(new StringBuffer().append("timeLeft = ").append(this.timeLeft).append(" oldTimeLeft = ").append(this.lastTimeLeft).toString());
				this.timeLeft = this.lastTimeLeft;
				this.owner.onHide();
				return;
			}
		}
		if (this.highlight) {
			--this.highlightTimer;
			if (this.highlightTimer <= 0) {
				this.highlight = false;
			}
		}
		// Example: a limit of 60 and 12,500 ms elapsed gives 60 - 12 = 48, because integer
		// division drops the part second.
		if (this.timerRunning && !this.suspended) {
			this.timeElapsed = System.currentTimeMillis() - this.startTime;
			this.timeLeft = this.timeLimit - this.timeElapsed / 1000L;
		}
		// The counter is decremented after the test, so a count of 0 fires this frame and 3 fires
		// on the fourth. In state 10 it advances the intro; in states other than 30 it requests
		// pendingState and stops.
		if (this.delayPending && this.delayCounter-- <= 0) {
			if (this.state == 10) {
				this.nextMessage();
			}
			else if (this.state != 30) {
				this.nextState = this.pendingState;
				this.delayPending = false;
			}
		}
		// messageShown alternates here. When it is clear, a blocked or edge notice comes first;
		// otherwise a hint prompt appears once the cooldown runs out and the limits allow it. When
		// it is set, the cooldown counts down, then clears the board flags and resets to a long
		// delay.
		if (this.state == 30 && !this.displayMessage) {
			if (!this.messageShown) {
				if (this.board.blocked) {
					this.showMessage(this.texts[98]);
					this.messageShown = true;
					this.cooldown = PuzzleGame.SHORT_DELAY;
				}
				else if (this.board.atEdge) {
					this.showMessage(this.texts[99]);
					this.messageShown = true;
					this.cooldown = PuzzleGame.SHORT_DELAY;
				}
				else if (this.cooldown-- <= 0 && this.hintsUsed < 3 && ((Config.difficulty == 0 && Config.hintsGiven < 5) || (Config.difficulty == 1 && Config.hintsGiven < 7) || (Config.difficulty == 2 && Config.hintsGiven < 9)) && (this.board.hintSolver.currentMove == 0 || this.board.hintSolver.currentMove == this.board.hintSolver.numHintsUsed) && this.board.hintSolver.totalHints > 0) {
					++this.hintsUsed;
					// Null selects the default title text built in showMessage.
					this.showMessage(null);
					this.messageShown = true;
					this.cooldown = PuzzleGame.SHORT_DELAY;
				}
			}
			else if (this.cooldown-- <= 0) {
				if (this.board.blocked || this.board.atEdge || this.hintPending) {
					this.board.blocked = false;
					this.board.atEdge = false;
					this.hintPending = false;
					this.showMessage(null);
				}
				this.messageShown = false;
				this.cooldown = PuzzleGame.LONG_DELAY;
			}
		}
		// Recorded every frame, whether or not the timer runs.
		this.lastTime = System.currentTimeMillis();
		this.lastTimeLeft = this.timeLeft;
	}
	
	/**
	 * Draws the board for states 25, 30 and 35 and the intro box for 10. It then fills from below
	 * the header and grass images down, and draws the buttons when the layout has room or the
	 * highlight is on. The dialog is drawn last so it covers everything else.
	 */
	public void render(final Graphics graphics) {
		MenuScreen.paintBackground(graphics);
		switch (state) {
			case 25: {
				this.board.render(graphics);
				break;
			}
			case 30:
			case 35: {
				this.board.render(graphics);
				GameUtils.clipToScreen(graphics);
				break;
			}
			case 10: {
				this.renderMessage(graphics);
				break;
			}
		}
		final int footerTop = Config.headerImage.getHeight() + Config.grassImage.getHeight() + 1;
		graphics.setColor(1908993);
		graphics.fillRect(0, footerTop, Config.screenWidth, Config.screenHeight);
		GameUtils.clipToScreen(graphics);
		if (this.showButtons || this.highlight) {
			graphics.drawImage(this.undoImage, this.undoX, this.undoY, 20);
			graphics.drawImage(this.hintsImage, this.hintsX, this.hintsY, 20);
			if (!PuzzleGame.autoSolve && this.gameMode != 1) {
				// The remaining-hint label is shown only when hints are counted, which is outside
				// auto-solve and gameMode 1.
				Config.darkFont.drawText(graphics, this.board.getHintLabel(), this.hintsX + this.offsetX, Config.screenHeight + this.offsetY - 2, 33);
			}
		}
		if (Config.showIntro && this.messageShown) {
			this.renderDialog(graphics);
		}
	}
	
	private void renderDialog(final Graphics graphics) {
		GameUtils.drawFrame(graphics, this.dialogBox.boxX, this.dialogBox.boxY, this.dialogBox.boxWidth, this.dialogBox.boxHeight);
		this.dialogBox.paint(graphics);
	}
	
	public void renderHud(final Graphics graphics) {
		Background.hudSprite.paintMenuBox(graphics, this.panelTop, this.panelHeight);
		Config.menuFont.drawTextAt(graphics, Config.centerX, this.textY, this.message, 17);
		this.messageBox.paint(graphics);
	}
	
	public void setDelay(final int delay) {
		this.delayCounter = delay;
		this.delayPending = true;
	}
	
	public void setCooldown(final int cooldown) {
		this.cooldown = cooldown;
		this.messageShown = false;
	}
	
	public void resetMessageFlag() {
		this.messageShown = false;
	}
	
	/**
	 * Starts an intro sequence in a box 90% of the layout width and four lines high, centred,
	 * reusing messageBox if it exists. messages must have at least one entry; nextMessage shows
	 * the rest.
	 */
	public void showMessages(final String[] messages) {
		this.messages = messages;
		this.messageIndex = 0;
		final TextRenderer textRenderer = Config.darkFont;
		final int marginX = 10;
		final int marginY = 5;
		final int width = Config.layoutWidth - Config.layoutWidth * 10 / 100;
		final int height = 4 * textRenderer.lineHeight;
		final int x = (Config.layoutWidth - width) / 2;
		final int y = Config.centerY - height / 2;
		if (this.messageBox == null) {
			this.messageBox = new Menu(x, y, width, height, marginX, marginY, textRenderer);
		}
		else {
			this.messageBox.setBounds(x, y, width, height, marginX, marginY, textRenderer);
		}
		this.messageBox.setText(this.messages[this.messageIndex]);
	}
	
	/**
	 * Null text means the default: the title alone in gameMode 1, the title with an auto-solve
	 * note, or the title with texts[96], where %1 is replaced by the total hint count. The box
	 * height fits the wrapped lines plus one spare line.
	 */
	public void showMessage(String text) {
		if (text == null) {
			if (this.gameMode == 1) {
				text = this.title;
			}
			else if (PuzzleGame.autoSolve) {
				text = new StringBuffer().append(this.title).append(" ").append(this.texts[97]).toString();
			}
			else {
				text = new StringBuffer().append(this.title).append(" ").append(GameUtils.replaceWith(this.texts[96], "%1", new StringBuffer().append("").append(this.board.hintSolver.totalHints).toString())).toString();
			}
		}
		final TextRenderer textRenderer = Config.darkFont;
		final int marginX = 10;
		final int marginY = 5;
		final int width = Config.layoutWidth - Config.layoutWidth * 10 / 100;
		final int lines = textRenderer.wrapText(text, width - marginX * 2).length + 1;
		final int height = lines * textRenderer.lineHeight;
		final int x = (Config.layoutWidth - width) / 2;
		final int y = Config.centerY - height / 2;
		if (this.dialogBox == null) {
			this.dialogBox = new Menu(x, y, width, height, marginX, marginY, textRenderer);
		}
		else {
			this.dialogBox.setBounds(x, y, width, height, marginX, marginY, textRenderer);
		}
		this.dialogBox.setText(text);
	}
	
	/**
	 * Builds the popup that renderHud draws, as wide as Config.popupBoard. The title is at textY
	 * and the wrapped body below it. panelHeight adds half a line, one line and two menu rows.
	 * Everything then shifts to centre within Config.bottomY; for example, bottomY 300 and
	 * panelHeight 200 give a shift of 50.
	 */
	public void showTitledMessage(final String message, final String text) {
		this.message = message;
		final TextRenderer textRenderer = Config.darkFont;
		final int marginX = textRenderer.stringWidth("W");
		final int marginY = textRenderer.lineHeight / 4;
		final int width = Config.popupBoard.getWidth();
		final int lines = textRenderer.wrapText(text, width - marginX * 2).length + 1;
		final int halfLine = textRenderer.lineHeight / 2;
		this.panelTop = 0;
		this.textY = this.panelTop + halfLine;
		final int titleHeight = Config.menuFont.height;
		final int textHeight = lines * textRenderer.lineHeight;
		final int x = (Config.layoutWidth - width) / 2;
		final int textTop = this.textY + titleHeight + halfLine;
		this.panelHeight = textHeight + titleHeight + halfLine + textRenderer.lineHeight + MenuScreen.ROW_HEIGHT * 2;
		final int shift = (Config.bottomY - this.panelHeight) / 2;
		this.panelTop += shift;
		this.textY += shift;
		final int y = textTop + shift;
		if (this.messageBox == null) {
			this.messageBox = new Menu(x, y, width, textHeight, marginX, marginY, textRenderer);
		}
		else {
			this.messageBox.setBounds(x, y, width, textHeight, marginX, marginY, textRenderer);
		}
		this.messageBox.setText(text);
	}
	
	/**
	 * Each further message stays for three seconds of frames. After the last one, state 15 is
	 * requested and the delay is cancelled, so update stops calling this.
	 */
	public void nextMessage() {
		++this.messageIndex;
		if (this.messageIndex < this.messages.length) {
			this.messageBox.setText(this.messages[this.messageIndex]);
			this.setDelay(3 * Config.framesPerSecond);
		}
		else {
			this.nextState = 15;
			this.delayPending = false;
		}
	}
	
	public void scrollMessage() {
		this.messageBox.update();
	}
	
	private void renderMessage(final Graphics graphics) {
		GameUtils.drawFrame(graphics, this.messageBox.boxX, this.messageBox.boxY, this.messageBox.boxWidth, this.messageBox.boxHeight);
		this.messageBox.paint(graphics);
	}
	
	/**
	 * Writes the state byte, the time left as a long, then the board; load reads them in the same
	 * order. Errors are only logged, so a partial record can remain.
	 */
	public void save(final DataOutputStream outputStream) {
		try {
			outputStream.writeByte(this.state);
			outputStream.writeLong(this.timeLeft);
			this.board.save(outputStream);
		}
		catch (Exception ex) {
			GameUtils.log("****************************Error saving Game.java");
		}
	}
	
	/**
	 * The saved state goes into nextState while state becomes -1, so it is entered as a fresh
	 * transition. A failure partway keeps whatever was read before it.
	 */
	public void load(final DataInputStream dataInputStream) {
		try {
			this.state = -1;
			this.nextState = dataInputStream.readByte();
			this.timeLeft = dataInputStream.readLong();
			this.board.load(dataInputStream);
		}
		catch (Exception ex) {
			GameUtils.log("****************************Error loading Game.java");
		}
	}
	
	/**
	 * Ignored while the board is sliding. A tap on button rect 0 sends key 28 and on rect 1 key 29
	 * through handleKey. Other taps adjust the cooldown as a key would and then go to the board,
	 * whatever the state.
	 */
	public void handlePointer(final int x, final int y) {
		if (this.board.sliding) {
			return;
		}
		if (this.buttonRects != null) {
			final int hit = GameUtils.hitTest(this.buttonRects, x, y);
			if (hit >= 0) {
				if (hit == 0) {
					this.handleKey(28);
					return;
				}
				if (hit == 1) {
					this.handleKey(29);
					return;
				}
			}
		}
		if (this.board.blocked || this.board.atEdge || this.hintPending) {
			this.cooldown = -1;
		}
		else {
			this.setCooldown(2 * PuzzleGame.LONG_DELAY);
		}
		this.board.handlePointer(x, y);
	}
	
	public void dragPointer(final int x, final int y) {
		this.board.dragPointer(x, y);
	}
	
	public void releasePointer(final int x, final int y) {
		this.board.releasePointer(x, y);
	}
	
	private void initButtons() {
		// Row 0 is undo and row 1 is hints, the order handlePointer relies on; rebuilt on every
		// onResume.
		this.buttonRects = new int[2][4];
		this.buttonRects[0][0] = this.undoX;
		this.buttonRects[0][1] = this.undoY;
		this.buttonRects[0][2] = this.undoWidth;
		this.buttonRects[0][3] = this.undoHeight;
		this.buttonRects[1][0] = this.hintsX;
		this.buttonRects[1][1] = this.hintsY;
		this.buttonRects[1][2] = this.hintsWidth;
		this.buttonRects[1][3] = this.hintsHeight;
	}
	
	static {
		// Reads Config.framesPerSecond once, when this class is initialised, so that value must
		// already be set.
		LONG_DELAY = 10 * Config.framesPerSecond;
		SHORT_DELAY = 5 * Config.framesPerSecond;
		PuzzleGame.autoSolve = false;
	}
}
