import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Challenge mode: each level has a time limit and a set number of furballs to clear, and the run
 * is saved in slot 2 of Config.savedStates.
 */
public class GameChallenge extends PuzzleGame {

	// strings
	public String intro = texts[82];

	// timer stuff
	private long pendingTicks;

	// timeLimits[difficulty][level], level = 0-24

	public static int[][] timeLimits = { { 90, 150, 180, 210, 330, 390, 480, 720, 840, 1080, 1260, 1560, 1860, 2520, 2940, 3420, 4020, 4740, 5520, 6480, 7560, 8880, 10380, 12120, 14220 }, { 30, 50, 60, 80, 110, 140, 170, 240, 300, 360, 450, 540, 600, 840, 960, 1140, 1380, 1560, 1860, 2160, 2580, 3000, 3480, 4080, 4800 },
			{ 20, 30, 40, 50, 70, 80, 100, 140, 170, 210, 240, 300, 360, 480, 540, 660, 780, 900, 1020, 1200, 1440, 1680, 1980, 2280, 2700 } };

	private int[] stepIndex = { 0, 2, 5 };
	private int[] stepSize = { 1, 1, 2 };

	private int furballCount;
	private int[] furballsPerLevel = { 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 6, 6, 6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7 };
	private int furballsLeft;

	private String[] levelHints = { texts[133], texts[134], texts[135], texts[136], texts[137], texts[138], texts[139], texts[140], texts[140], texts[141], texts[142], texts[143], texts[144], texts[145], texts[146], texts[147], texts[148], texts[149], texts[150], texts[151],
			texts[152], texts[153], texts[154], texts[155], texts[156], texts[157] };

	private int angle = 0;
	private boolean allLevelsDone;

	// on small screens there is no room for the intro message
	private boolean smallScreen;

	public GameChallenge(AppContext g) {
		super(g);
		gameMode = 2; // challenge

		smallScreen = (Config.screenHeight < 300);
	}

	public void onResume() {
		super.onResume();

		if (!Config.returning)
			newOrSavedGame();
		ScreenManager.setIconsVisible(true);
	}

	private void newOrSavedGame() {
		// new game or load saved game?
		if (Config.savedStates[2] == null)
			initLevel(false);
		else
			loadState(Config.savedStates[2]);
	}

	private void initLevel(boolean skipPause) {

		// get the number of furballs
		furballCount = countFurballs(Config.currentLevel);

		// get the time limit for this level
		timeLeft = computeTimeLimit();

		// reset the number of furballs left on this level
		furballsLeft = furballsPerLevel[Config.currentLevel];

		// reset level bonus points
		Config.totalScore = 0;

		autoSolve = false;
		// State 15 shows the level intro; update() sees state differ from nextState and builds
		// that screen.
		nextState = 15;

		allLevelsDone = false;
	}

	/**
	 * Limits are indexed [difficulty][level], so both must be in range (level 0 to 24). Example:
	 * difficulty 1, level 2 gives 60 + 60 = 120.
	 */
	private int computeTimeLimit() {
		// every level gets 60 seconds on top of its limit
		return timeLimits[Config.difficulty][Config.currentLevel] + 60;
	}

	/**
	 * Furballs to place per round: 3 on difficulty 0, otherwise 1, plus one after level 7 on
	 * difficulty 2 or after level 6 elsewhere. Example: difficulty 0, level 8 gives 4.
	 */
	private int countFurballs(int i) {

		// adjust the number of furballs for the current difficulty
		int x = 1;

		if (Config.difficulty == 0)
			x = 3;

		// one more furball on later levels
		if (Config.difficulty == 2) {
			if (i > 7)
				x += 1;
		} else // other difficulties
		{
			if (i > 6)
				x += 1;
		}
		return x;
	}

	public void handleKey(int keyCode) {

		// while the puzzle is sliding, keys go to the board only
		if (board.sliding) {
			// Returns early so that no state transition or base-class handling runs mid-slide.
			board.moveCursor(keyCode);
			return;
		}

		// offer a hint
		String msg = "";
		if (state == 30) {
			if (keyCode == 29) {

				// no hint with one furball or fewer left on the board
				if (board.pieceCount <= 1) {
					GameUtils.log("avoiding bug: number of furballs remaining = " + board.pieceCount);
					return;
				}

				// The question is offered only once the solver has a hint ready, and not while it
				// is already auto-solving or solved.
				if ((board.hintSolver.hintEnabled) && (!autoSolve) && (!board.hintSolver.canHint())) {

					// freeze the game
					displayMessage = true;
					msg += texts[92] + "\n\n";
					msg += texts[93];

					showTitledMessage(texts[91], msg);
					showMessage(null);

					setCooldown(LONG_DELAY);
					ScreenManager.setSnapshot(Config.footerSprite);
				}
			} else if (displayMessage) {
				// did they want a hint?
				if (keyCode == 53) {
					// Accepting a hint stops the timer for the rest of the level; the level is
					// then ended through state 55 rather than scored.
					autoSolve = true;

					// pause the timer
					stopTimer();

					Config.stateDirty = true;
					displayMessage = false;
					// Sends the hint key to the board so it starts showing the solution.
					board.handleKey(29);
				} else if (keyCode == 54) {
					displayMessage = false;
				}
			}
		}

		if (state == 53) {

			if ((keyCode == 53) || (keyCode == 5)) {
				nextState = 30;
			} else if (keyCode == 54) {
				nextState = 55;
			}
		}

		else if (state == 55) {

			if ((keyCode == 53) || (keyCode == 5)) {
				// Retry resets the level's counters and goes straight to the build step, skipping
				// the intro screen.
				initLevel(true);
				nextState = 25;
			}

			else if (keyCode == 54) {
				nextState = 55;

				Config.returning = false;
				Config.requestedScreenId = 1;
			}
		}

		else if (state == 47) {

			// go to next level
			if ((keyCode == 12) || (keyCode == 6) || (keyCode == 5)) {

				// Past the last level the index is held at 24 so the arrays stay in range, and the
				// finish screen is shown instead.
				Config.currentLevel++;
				if (Config.currentLevel >= 25) {
					Config.currentLevel = 24;
					allLevelsDone = true;
					nextState = 55;

				} else {
					// furball count on next level
					furballCount = countFurballs(Config.currentLevel);
					// Counters are reset here rather than through initLevel, so Config.totalScore and
					// autoSolve carry over into the next level.
					furballsLeft = furballsPerLevel[Config.currentLevel];
					timeLeft = computeTimeLimit();

					// start next level
					nextState = 15;
				}
			}
		}

		// keys go to the base class unless a hint question is showing
		if (!displayMessage)
			super.handleKey(keyCode);
	}

	//
	// PRIVATE UTILITIES
	//

	private void enterState() {
		resetMessageFlag();

		String msg;

		// Builds the screen for nextState once per transition; state is set to nextState only at
		// the end, so each case runs exactly once.
		switch (nextState) {
		case 15:
			msg = "";

			// show the best time only once it is below 1000s
			boolean madeMaxTime = (Config.bestTimes[Config.currentLevel] < 1000);

			// let's add the welcome text
			if (!smallScreen) {
				msg += intro + "\n\n";
			}

			// number of furballs
			msg += GameUtils.replaceWith(texts[118], "%1", "" + furballsLeft) + "\n";

			// display level's time limit
			msg += GameUtils.replaceWith(texts[119], "%1", timeLeft + "s") + "\n";

			// display prev best time
			if (madeMaxTime)
				msg += GameUtils.replaceWith(texts[120], "%1", Config.bestTimes[Config.currentLevel] + "s") + "\n\n";
			else
				msg += "\n";

			// add concluding text
			msg += texts[132] + "\n";

			// level hint
			msg += levelHints[Config.currentLevel + 1] + "\n";

			String header = texts[32] + " " + (Config.currentLevel + 1);

			showTitledMessage(header, msg);

			ScreenManager.setSnapshot(Config.pauseButton);
			break;

		case 25:
			finished = false;
			board.beginLevel(furballCount);
			// intro plays automatically in update() method
			break;

		case 30:

			Config.stateDirty = true;

			// show the board
			board.active = true;

			showMessage(null);
			setCooldown(LONG_DELAY);

			// resume the timer if needed
			if (!autoSolve)
				startTimer(timeLeft);
			Config.stateLoaded = false;

			ScreenManager.setSnapshot(Config.okButton);
			break;

		case 35:
			slot = GameUtils.nextInt(buttonLabels.length);

			// turn off board, draw text instead
			board.active = false;

			setDelay(Config.framesPerSecond * 2);
			pendingState = 45;
			ScreenManager.setSnapshot(Config.undoButton);
			break;

		case 40:
			ScreenManager.setSnapshot(Config.undoButton);
			break;

		case 45:

			// One round done; the level ends when the count reaches zero, otherwise the board is
			// built again after a short delay.
			furballsLeft--;

			if (furballsLeft > 0) {
				setDelay(Config.framesPerSecond / 2);
				pendingState = 25;
			} else {
				setDelay(2);
				pendingState = 47;

			}

			furballCount = board.hintSolver.totalHints;
			break;

		case 47:

			// unlock the next level on this difficulty
			if (Config.currentLevel + 1 < 25)
				Background.unlocked[Config.difficulty][Config.currentLevel + 1] = 1;

			msg = "";

			// get the current and all time records
			long all_best = Config.bestTimes[Config.currentLevel];
			// Elapsed time is the full limit minus what is left. Example: limit 120, 45 left gives
			// 75s.
			long this_time = computeTimeLimit() - timeLeft;

			// is this a new best time?
			if (this_time < all_best) {
				msg += texts[117] + "\n\n";
				all_best = this_time;
				Config.bestTimes[Config.currentLevel] = (int) this_time;
			}

			msg += GameUtils.replaceWith(texts[119], "%1", computeTimeLimit() + "") + "\n";

			msg += GameUtils.replaceWith(texts[121], "%1", this_time + "s") + "\n";

			msg += GameUtils.replaceWith(texts[120], "%1", all_best + "s") + "\n\n";

			if (Config.currentLevel < 24)
				msg += texts[124];

			showTitledMessage(texts[129], msg);

			ScreenManager.setSnapshot(Config.pauseButton);
			break;

		case 53:

			timerRunning = false;
			autoSolve = true;
			Config.stateDirty = true;
			displayMessage = false;

			int totalRounds = furballsPerLevel[Config.currentLevel];
			// Rounds completed so far, for the time-out message.
			int roundsDone = totalRounds - furballsLeft;

			msg = texts[102];
			msg = GameUtils.replaceWith(msg, "%1", roundsDone + "");
			msg = GameUtils.replaceWith(msg, "%2", totalRounds + "");
			msg += "\n" + "\n";

			msg += texts[104];

			// show the time out message
			showTitledMessage(texts[41], msg);

			ScreenManager.setSnapshot(Config.footerSprite);
			break;

		case 55:

			// Either way the save slot is cleared, so the next resume starts a new level.
			if (allLevelsDone) {

				msg = texts[116];
				msg += "\n\n";

				msg += "-";
				msg += texts[113];

				showTitledMessage(texts[131], msg);

				Config.savedStates[2] = null;
				ScreenManager.setSnapshot(Config.footerSprite);
			} else {

				msg = texts[113];

				showTitledMessage(texts[42], msg);

				// no more saved slot
				Config.savedStates[2] = null;

				ScreenManager.setSnapshot(Config.footerSprite);
			}

			break;
		}

		// mark this state as rendered
		state = nextState;
	}

	public void update() {

		super.update();

		// if state changed, need to update text lines
		if (state != nextState) {
			enterState();
		}

		switch (state) {
		case 10:
			scrollMessage(); // scroll text
			break;

		case 25:

			// build the level intro
			board.update();
			if (!board.introPlaying)
				nextState = 30;
			break;

		case 30:
			board.update();

			// only one furball left on the board
			if ((board.pieceCount == 1) && (!board.sliding)) {

				// kill the clock, but don't set it to zero yet.
				Config.soundRequest = 2;
				stopTimer();
				resetMessageFlag();

				// count down in steps of two
				if ((timeLeft % 2) != 0) {
					pendingTicks = timeLeft + 1;
				} else {
					pendingTicks = timeLeft;
				}

				if (!autoSolve) {
					if (gameMode == 0) {
						nextState = 40;
					}
					else {
						nextState = 35;
					}
				} else {
					nextState = 55;
				}
			}
			break;

		case 40:

			// count down remaining seconds
			if (pendingTicks > 0) {

				// Each frame moves two seconds into the score until nothing is left, then the
				// round is finished in state 45.
				pendingTicks -= 2;
				moves += 2; // tally bonus seconds as part of the player's score
				Config.totalScore += 2;
			} else {
				nextState = 45;
			}
			break;
		}

		// time's up
		if ((timerRunning) && (!board.sliding)) {
			if (timeLeft <= 0) {
				// freeze the timer if no more time left
				timeLeft = 0;

				stopTimer();
				nextState = 53;

				Config.soundRequest = 1;
			}
		}

		// clamp the timer
		if (timeLeft <= 0)
			timeLeft = 0;

		// check if state needs to be saved
		if (Config.stateDirty) {
			// The state is serialised once per frame after any change, not on every change.
			Config.savedStates[2] = saveState();
			Config.stateDirty = false;
		}

		// user has reset level
		if (restarted) {
			restarted = false;

			Config.returning = true;
			Config.requestedScreenId = 1;
		}

		// timer dial position
		if (timeLeft != 0) {
			// Dial and segment index scale with the time left. Example: 60 of 120 left gives angle
			// 180 and timeSegment segmentCount/2.
			angle = (int) (timeLeft * 360 / computeTimeLimit());
			timeSegment = (int) (segmentCount - (timeLeft * segmentCount / computeTimeLimit()));
		} else {
			angle = 0;
			timeSegment = 0;
		}
	}

	// render screen
	public void render(Graphics g) {
		super.render(g);

		renderHeader(g);

		switch (state) {
		case 15:
			renderHud(g);
			break;

		case 30:

			if (displayMessage) {
				renderHud(g);
			}
			break;

		case 35:
			smallFont.drawText(g, buttonLabels[slot], Config.centerX, Config.centerY, Graphics.VCENTER | Graphics.HCENTER);
			break;

		case 47:
			renderHud(g);
			Config.menuFont.drawTextAt(g, Config.centerX, textY, message, Graphics.HCENTER | Graphics.TOP);
			messageBox.paint(g);
			break;

		case 53:
		case 55:

			renderHud(g);
			break;
		}
	}

	// status bar with furballs, timer and level
	private void renderHeader(Graphics g) {
		// on short screens the timer goes somewhere else
		boolean cramped = (Config.screenHeight <= 300);

		// draw background
		g.drawImage(Config.headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		// get the mid point
		int mid = Config.centerX;
		int x = mid / 3;

		int rightX = Config.layoutWidth - x;

		int top = -2;

		// if there's lots of room, move the text down
		if (!cramped) {
			top = Config.headerHeight / 20;
		}

		int h = Config.darkFont.lineHeight;
		int y = top;

		if (Config.screenWidth < 200)
			Config.darkFont.drawText(g, texts[39], x, y, Graphics.TOP | Graphics.HCENTER);
		else
			Config.darkFont.drawText(g, texts[38], x, y, Graphics.TOP | Graphics.HCENTER);

		// center heading
		if (!cramped)
			Config.darkFont.drawText(g, texts[36], mid, y, Graphics.TOP | Graphics.HCENTER);
		Config.darkFont.drawText(g, texts[32], rightX, y, Graphics.TOP | Graphics.HCENTER);

		// the numbers go one line below the headings
		y += h;

		// background
		int boxWidth = smallTimeWidth;
		g.setColor(0x561400);
		// Dark boxes sit behind the furball and level numbers, one text line high.
		g.fillRect(x - boxWidth / 2, y, boxWidth, h);
		Config.lightFont.drawText(g, furballsLeft + "", x, y, Graphics.TOP | Graphics.HCENTER);

		g.fillRect(rightX - boxWidth / 2, y, boxWidth, h);
		Config.lightFont.drawText(g, (Config.currentLevel + 1) + "", rightX, y, Graphics.TOP | Graphics.HCENTER);

		if (cramped) {
			// center timer vertically
			y = Config.headerHeight / 2 - timeBackground.getHeight() / 2;
		}

		// draw background
		g.drawImage(timeBackground, mid, y, Graphics.HCENTER | Graphics.TOP);
		// just this much to reveal
		g.setClip(mid - segmentWidth / 2, y, segmentWidth, segmentWidth);

		// show the timer segments
		if ((timeLeft > 0) && (!autoSolve))
			g.drawImage(timeSegments, mid, y - (timeSegment * segmentWidth), Graphics.HCENTER | Graphics.TOP);

		// restore the clip
		GameUtils.clipToScreen(g);
	}

	//
	// state utilities for saving and resuming
	//

	public byte[] saveState() {

		// flush the save store first
		Background.recordStore.flush();

		byte[] bytes = null;
		try {

			// create a buffer to record the game's state
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bs);

			// settings from global namespace
			out.writeByte(Config.currentLevel);
			out.writeByte(Config.difficulty);
			out.writeInt(Config.totalScore);

			// state of the game
			out.writeInt(moves);
			// Written as a byte, so values must stay within -128..127; level and difficulty are
			// also bytes.
			out.writeByte(furballsLeft);
			out.writeBoolean(autoSolve);

			// the parent class writes its own state
			super.save(out);

			// convert to a byte array
			out.flush();
			bytes = bs.toByteArray();
			out.close();

		}

		catch (Exception e) {
			GameUtils.log("****************************Error saving GameChallenge.java");
		}

		return bytes;

	}

	/**
	 * On a read failure the level restarts from scratch and stateLoaded stays false.
	 */
	public void loadState(byte[] bytes) {

		// forget any previous loads
		Config.stateLoaded = false;

		if (bytes == null)
			return;
		try {

			// make the byte stream & reader
			ByteArrayInputStream bs = new ByteArrayInputStream(bytes);
			DataInputStream in = new DataInputStream(bs);

			// load settings to global namespace
			Config.currentLevel = in.readByte();
			Config.difficulty = in.readByte();
			Config.totalScore = in.readInt();

			// state of the game
			moves = in.readInt();
			furballsLeft = in.readByte();
			autoSolve = in.readBoolean();

			// the parent class reads its own state
			super.load(in);

			in.close();

			// the game was successfully resumed
			Config.stateLoaded = true;
		}

		catch (Exception e) {
			GameUtils.log("****************************Error loading GameChallenge.java");
			initLevel(false);
		}
	}

	//
	// touch / mouse utilities
	//
	public void handlePointer(int x, int y) {

		// ignore touches on message screens
		if ((state == 53) || (state == 55) || (state == 47)) {
			return;
		}
		if ((state == 30) && (!displayMessage)) {
			super.handlePointer(x, y);
		}
	}

	public void dragPointer(int x, int y) {
		if (state == 30)
			super.dragPointer(x, y);
	}

	public void releasePointer(int x, int y) {
		if (state == 30) {
			super.releasePointer(x, y);
		}
	}
}
