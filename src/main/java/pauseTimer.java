/*
 * Runs a timed puzzle mode as a state machine. Key and pointer handlers request a state by setting
 * nextState, and update calls enterState once whenever state differs from it, to show that state's
 * message and HUD snapshot, then does the frame work for the current state. A level is played as
 * several boards: each cleared board leads through states 35 and 45, which count roundCount down
 * and start another board (25) or show the level-complete text (47). Running out of time leads to
 * 53, and 55 shows the total score and clears the save. When Config.stateDirty is set, progress is
 * serialized into Config.savedStates[1], which onResume reloads unless Config.returning is set.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class pauseTimer extends PuzzleGame {
	/**
	 * Built from the inherited texts table when the object is constructed.
	 */
	public String introMessages[] = { texts[177], texts[178] };
	public String bodyText = texts[81];

	// time left at the end of a level, counted down in steps of two
	private long pendingTicks;
	/**
	 * Starting time for a level, indexed by Config.difficulty, which must be 0 to 2.
	 */
	private int timeLimits[] = { 120, 90, 70 };
	private int bonusOffsets[] = { 0, 2, 5 };
	/**
	 * Passed to board.beginLevel; resetLevel sets it back to 0.
	 */
	private int savedCount;
	/**
	 * Cap for roundCount, indexed by Config.currentLevel. Level 47 handling clamps that index to
	 * 24, the last of these 25 entries.
	 */
	public static int maxRoundsByLevel[] = { 2, 3, 4, 4, 5, 5, 5, 6, 6, 6,       6, 7, 7, 7, 7, 8, 8, 8, 8, 8,       8, 8, 8, 8, 8 };
	/**
	 * Boards left in the current level, shown in the header; state 45 lowers it and the solve
	 * paths raise it up to maxRoundsByLevel.
	 */
	private int roundCount;
	/**
	 * Read at Config.currentLevel + 2, which is at most 25 when the level-complete text is built,
	 * so 26 entries are needed.
	 */
	private String levelHints[] = { 
			texts[133],
			texts[134],
			texts[135],
			texts[136],
			texts[137],
			texts[138],
			texts[139],
			texts[140],
			texts[140],
			texts[141],
			texts[142],
			texts[143],
			texts[144],
			texts[145],
			texts[146],
			texts[147],
			texts[148],
			texts[149],
			texts[150],
			texts[151],
			texts[152],
			texts[153],
			texts[154],
			texts[155],
			texts[156],
			texts[157]
	};
	
	private boolean awaitingConfirm = false;
	
	public pauseTimer(AppContext owner) {
		super(owner);
		// With gameMode 1, a cleared board goes to state 35 instead of 40.
		gameMode = 1;
	}

	@Override
	public void onResume() {
		super.onResume();
		// When returning from another screen, the current play state is kept as it is.
		if (!Config.returning) {
			newOrSavedGame();
		}
		ScreenManager.setIconsVisible(true);
	}
	
	private void newOrSavedGame() {
		// Slot 1 belongs to this mode; an empty slot starts a fresh level.
		if (Config.savedStates[1] == null) {
			resetLevel();
		}
		else {
			loadState(Config.savedStates[1]);
		}		
	}

	private void resetLevel() {
		savedCount = 0;
		// default timer settings for choosing the level
		timeLeft = timeLimits[Config.difficulty];
		roundCount = countRounds(Config.currentLevel);
		
		Config.totalScore = 0;
		autoSolve = false;
		// When Config.gameWon is set, the intro messages (state 10) play first and lead on to 15.
		if (!Config.gameWon)
			nextState = 15;
		else
			nextState = 10;
	}

	private int countRounds(int level) {
		// Starts at 2 and adds one per threshold passed: levels 0–1 give 2, level 2 gives 3, 3–4
		// give 4, 5–7 give 5, 8–11 give 6, 12–15 give 7, and 16 or more give 8.
		int numRounds = 2;
		if (level > 1)
			numRounds++;
		if (level > 2)
			numRounds++;
		if (level > 4)
			numRounds++;
		if (level > 7)
			numRounds++;
		if (level > 11)
			numRounds++;
		if (level > 15)
			numRounds++;

		return numRounds;
	}

	public void handleKey(int key) {
		// While a piece slides, keys only move the cursor.
		if (board.sliding) {
			board.moveCursor(key);
			return;
		}

		if (displayMessage) {
			if (!awaitingConfirm) {
				// In the solve dialog, key 53 auto-solves unless one piece or fewer is left. It
				// adds a round within the cap and sends key 29 to the board. Key 54 only closes
				// the dialog. Both return early, so the state keys below are skipped.
				if (key == 53) {
					if (board.pieceCount <= 1) {
						GameUtils.log("avoiding bugX: number of furballs remaining = " + board.pieceCount);
						return;
					}
					if (roundCount < maxRoundsByLevel[Config.currentLevel])
						roundCount++;
					autoSolve = true;
					displayMessage = false;
					board.handleKey(29);
				}
				else if (key == 54) {
					displayMessage = false;
				}
				return;
			}
			// In the confirm branch, key 53 adds a round and restarts the board. It does not
			// return, so handling continues to the state checks.
			if (key == 53) {
				if (roundCount < maxRoundsByLevel[Config.currentLevel])
					roundCount++;
				displayMessage = false;
				awaitingConfirm = false;
				nextState = 25;
			} else if (key == 54) {
				displayMessage = false;
				awaitingConfirm = false;
			}
		}

		String moreStr = "";

		// Key 29 during play opens the solve dialog only if hints are enabled, no auto-solve is
		// running and canHint is false; otherwise the key reaches super.handleKey.
		if (state == 30 && key == 29)
		{
			int numFurballs = board.pieceCount;
			if (numFurballs <= 1) {
				GameUtils.log("avoiding bug1: number of furballs remaining = " + numFurballs);
				return;
			}
			// show the solve dialog
			if (board.hintSolver.hintEnabled && !autoSolve && !board.hintSolver.canHint()) {
				displayMessage = true;

				moreStr += texts[107];
				moreStr += "\n\n";
				moreStr += texts[108];
				showTitledMessage(texts[126], moreStr);
				showMessage(null);
				setCooldown(LONG_DELAY);

				ScreenManager.setSnapshot(Config.footerSprite);
			}
		}

		// Time-over screen: key 53 or 5 resumes play, and key 54 goes to the final score.
		if (state == 53) {
			if (key == 53 || key == 5) {
				nextState = 30;
			}
			if (key == 54) {
				nextState = 55;
			}
		} else if (state == 55) {
			// On the final score screen, key 53 or 5 restarts from resetLevel, and key 54 asks for
			// screen 1 while staying in 55.
			if (key == 53 || key == 5) {
				resetLevel();
				nextState = 25;
			} else if (key == 54) {
				Config.returning = false;
				Config.requestedScreenId = 1;
				nextState = 55;
			}
		} else if (state == 47) {
			// Keys 12, 6 or 5 advance the level. Past index 24 the save is cleared, the level is
			// held at 24, the final screen is shown and screen 1 is requested.
			if (key == 12 || key == 6 || key == 5) {
				Config.currentLevel++;
				if (Config.currentLevel >= 25) {
					Config.savedStates[1] = null;
					Config.currentLevel = 24;
					nextState = 55;
					Config.returning = false;
					Config.requestedScreenId = 1;
				} else {
					roundCount = countRounds(Config.currentLevel);					
					nextState = 25;
				}
			}
		}

		// Checked again here because the block above may have just opened a message.
		if (!displayMessage)
			super.handleKey(key);
	}

	private void enterState() {
		// Runs once per state change; the final assignment makes a requested state take effect
		// even when no case below handles it.
		resetMessageFlag();
		switch (nextState) {
		case 10:
			showMessages(introMessages);
			// The intro stays for three seconds, then pendingState moves on to 15.
			setDelay(Config.framesPerSecond * 3);
			pendingState = 15;
			ScreenManager.setSnapshot(Config.pauseButton);
			break;
		case 15:
			showTitledMessage(texts[53], bodyText);
			ScreenManager.setSnapshot(Config.pauseButton);
			break;

		case 25:
			finished = false;
			board.beginLevel(savedCount);
			break;

		case 30:
			Config.stateDirty = true;
			// Random index into buttonLabels, drawn by render in state 35.
			slot = GameUtils.nextInt(buttonLabels.length);
			board.active = true;
			showMessage(null);
			setCooldown(LONG_DELAY);
			Config.stateLoaded = false;
			ScreenManager.setSnapshot(Config.okButton);
			break;

		case 35:
			board.active = false;
			setDelay(Config.framesPerSecond * 2);
			pendingState = 45;
			ScreenManager.setSnapshot(Config.undoButton);
			break;

		case 40:
			ScreenManager.setSnapshot(Config.undoButton);
			break;

		case 45:
			// For example, roundCount 1 drops to 0 and leads to state 47 after two frames; a
			// higher count starts another board after half a second.
			roundCount--;
			if (roundCount > 0) {
				setDelay(Config.framesPerSecond / 2);
				pendingState = 25;
			} else {
				setDelay(2);
				pendingState = 47;
			}
			break;

		case 47:
			String moreStr = "";
			// Display number of the level after next, since levels show as currentLevel + 1. Over
			// 25 only on the last level.
			int nextLevelNumber = Config.currentLevel + 2;
			if (nextLevelNumber > 25) {
				moreStr += texts[159];
				showTitledMessage(texts[130], moreStr);
			} else {
				if (nextLevelNumber <= 25)
				{
					// An unlocked flag of 0 means the next level is new, so texts[114] gets the
					// level after next. Otherwise texts[115] gets currentLevel + 1. For
					// currentLevel 3 both use levelHints[5], and the first shows "5".
					if (Background.unlocked[Config.difficulty][Config.currentLevel + 1] == 0) 
					{
						String tmpStr = texts[114];
						tmpStr = GameUtils.replaceWith(tmpStr, "%1", (nextLevelNumber) + "");
						moreStr += tmpStr + "\n\n";
						moreStr += texts[132] + "\n";
						moreStr += levelHints[(Config.currentLevel + 2)] + "\n";
						showTitledMessage(texts[128], moreStr);
					} 
					else 
					{
						String tmpStr = texts[115];
						tmpStr = GameUtils.replaceWith(tmpStr, "%1", (Config.currentLevel + 1) + "");
						moreStr += tmpStr + "\n\n";
						moreStr += texts[132] + "\n";
						moreStr += levelHints[(Config.currentLevel + 2)] + "\n";
						showTitledMessage(texts[129], moreStr);
					}
				}
			}
			ScreenManager.setSnapshot(Config.pauseButton);
			// Unlocks the next level only for indexes below 25.
			if (Config.currentLevel + 1 < 25)
				Background.unlocked[Config.difficulty][Config.currentLevel + 1] = 1;
			break;

		case 53:
			// Time over: the timer stops, autoSolve is set and a save is requested.
			timerRunning = false;
			autoSolve = true;
			Config.stateDirty = true;
			displayMessage = false;
			moreStr = texts[103];
			moreStr += "\n\n";
			moreStr += texts[104];
			showTitledMessage(texts[40], moreStr);
			ScreenManager.setSnapshot(Config.footerSprite);
			break;

		case 55:
			moreStr = texts[111];
			moreStr += "\n\n";
			moreStr += texts[112];
			String tempStr = GameUtils.replaceWith(moreStr, "%1", Config.totalScore + "");
			showTitledMessage(texts[42], tempStr);
			// Clearing the slot makes the next onResume start afresh through resetLevel.
			Config.savedStates[1] = null;
			ScreenManager.setSnapshot(Config.footerSprite);
			break;
		}
		state = nextState;
	}

	public void update() {
		super.update();
		// Any open message forces the footer snapshot; the reference check avoids setting it again
		// on every frame.
		if (displayMessage && ScreenManager.snapshot != Config.footerSprite)
			ScreenManager.setSnapshot(Config.footerSprite);

		// special transitions
		if (state != nextState) {
			enterState();
		}

		switch (state) {
		case 10:
			scrollMessage();
			break;

		case 25:
			board.update();
			if (!board.introPlaying)
				nextState = 30;
			break;

		case 30:
			board.update();
			// The board is cleared when one piece remains and nothing slides. pendingTicks is
			// rounded up to even so the two-step countdown in state 40 ends exactly at 0; for
			// example, 37 becomes 38.
			if (board.pieceCount == 1 && !board.sliding) {
				Config.soundRequest = 2;
				stopTimer();
				resetMessageFlag();
				if (timeLeft % 2 != 0)
					pendingTicks = timeLeft + 1;
				else
					pendingTicks = timeLeft;
				// A board cleared by auto-solve goes back to 25 without passing state 45, so
				// roundCount is not lowered.
				if (!autoSolve) {
					if (gameMode == 0) {
						nextState = 40;
					} else
						nextState = 35;
				} else {
					autoSolve = false;
					nextState = 25;
				}
			}
			break;

		case 40:
			// Each frame moves two ticks into moves and the total score.
			if (pendingTicks > 0) {
				pendingTicks -= 2;
				moves += 2;
				Config.totalScore += 2;
			} else
				nextState = 45;
			break;
		default:
			break;
		}

		if (timerRunning) {
			// The timer cannot expire while a furball slides.
			if (!board.sliding) {
				// On expiry the time is clamped to 0, state 53 is requested and sound 1 is queued.
				if (timeLeft <= 0) {
					timeLeft = 0;
					stopTimer();
					nextState = 53;
					Config.soundRequest = 1;
				}
			}
		}
		// Saves after any step that flagged the state as changed.
		if (Config.stateDirty) {
			Config.savedStates[1] = saveState();
			Config.stateDirty = false;
		}
		// Sets returning so the next onResume keeps the current state instead of reloading.
		if (restarted) {
			restarted = false;
			Config.returning = true;
			Config.requestedScreenId = 1;
		}
	}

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
			smallFont.drawText(g, buttonLabels[slot], Config.centerX, Config.centerY, Graphics.HCENTER | Graphics.VCENTER);
			break;

		case 47:
		case 53:
		case 55:
			renderHud(g);
			break;
		}
	}

	private void renderHeader(Graphics g) {
		g.drawImage(Config.headerImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		
		// The left column sits at half of Config.centerX, and the right one the same distance from
		// Config.layoutWidth.
		int centerX = Config.centerX/2;
		int centerX2 = Config.layoutWidth - centerX;
		
		
		int top = -2;
		// Screens taller than 300 move the header down by a twentieth of its height; others draw
		// it 2 pixels above the top.
		if (Config.screenHeight > 300)
			top = Config.headerHeight/20;
		int lineHeight = Config.darkFont.lineHeight;
		
		Config.darkFont.drawText(g, texts[38], centerX, top, Graphics.HCENTER | Graphics.TOP);
		Config.darkFont.drawText(g, texts[32], centerX2, top, Graphics.HCENTER | Graphics.TOP);
		
		int lineWidth = smallTimeWidth;
		int centerTop = top + lineHeight;

		g.setColor(0x561400);
		// Dark boxes, smallTimeWidth wide, sit behind the round count and the level number, which
		// is shown 1-based.
		g.fillRect(centerX - lineWidth / 2, centerTop, lineWidth, lineHeight);
		Config.lightFont.drawText(g, roundCount + "", centerX, centerTop, Graphics.HCENTER | Graphics.TOP);
		
		g.fillRect(centerX2 - lineWidth / 2, centerTop, lineWidth, lineHeight);
		Config.lightFont.drawText(g, (Config.currentLevel+1) + "", centerX2, centerTop, Graphics.HCENTER | Graphics.TOP);
	}

	public byte[] saveState() {
		// Flushes the record store before building the snapshot.
		Background.recordStore.flush();
		byte data[] = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			// The field order must match loadState: level, difficulty, score, moves, rounds,
			// autoSolve, then the superclass data.
			dos.writeByte(Config.currentLevel);
			dos.writeByte(Config.difficulty);
			dos.writeInt(Config.totalScore);
			dos.writeInt(moves);
			dos.writeByte(roundCount);
			dos.writeBoolean(autoSolve);
			super.save(dos);

			dos.flush();
			data = baos.toByteArray();
			dos.close();
		} catch (Exception e) {
			// On failure the method returns null, and storing that clears the slot.
			GameUtils.log("****************************Error saving GameFreePlay.java");
		}

		return data;
	}

	/**
	 * Config.stateLoaded becomes true only after every field is read. A failed read starts the level
	 * afresh.
	 */
	public void loadState(byte data[]) {
		Config.stateLoaded = false;
		// With null data every field stays as it was and stateLoaded stays false.
		if (data == null) {
			return;
		}
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			Config.currentLevel = dis.readByte();
			Config.difficulty = dis.readByte();
			Config.totalScore = dis.readInt();
			moves = dis.readInt();
			roundCount = dis.readByte();
			autoSolve = dis.readBoolean();
			super.load(dis);
			dis.close();
			Config.stateLoaded = true;
		} catch (Exception e) {
			GameUtils.log("****************************Error loading GameFreePlay.java");
			// Fields read before the failure are kept, and resetLevel then overwrites the timer,
			// rounds and score.
			resetLevel();
		}
	}

	public void handlePointer(int x, int y) {
		if (state == 10) {
			// A tap on the intro acts as key 5.
			handleKey(5);
		}
		else if (state == 53 || state == 55 || state == 47) {
			// result screens ignore pointer presses
		} else if (state == 30 && !displayMessage) {
			if (buttonRects != null) {
				// Button 0 maps to key 28, and button 1 maps to key 29 unless one piece or fewer
				// is left; other taps go to the superclass.
				int idx = GameUtils.hitTest(buttonRects, x, y);
				if (idx >= 0) {
					if (idx == 0) {
						handleKey(28);
						return;
					} else if (idx == 1) {
						int numFurballs = board.pieceCount;
						if (numFurballs <= 1) {
							GameUtils.log("avoiding bug2: number of furballs remaining = " + numFurballs);
							return;
						}
						handleKey(29);
						return;
					}
				}
			}
			super.handlePointer(x, y);
		}
	}

	public void dragPointer(int x, int y) {
		// Drags and releases only count during play.
		if (state == 30)
			super.dragPointer(x, y);
	}

	public void releasePointer(int x, int y) {
		if (state == 30)
			super.releasePointer(x, y);
	}

}
