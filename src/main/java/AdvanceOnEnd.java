/*
 * Runs a scripted tutorial on top of PuzzleGame as a state machine. Handlers and update only write
 * nextState, and the next update calls enterState, which sets arrows, step text and soft-key
 * images before committing state. State 15 shows a titled message, state 25 plays the board intro
 * and then moves to 0, and states 0 to 9 each show one instruction box while the board updates.
 * Keys, taps and drags advance steps or send move keys to the board, and key 8, advancing past 9
 * or a restart requests screen 1.
 */
import javax.microedition.lcdui.Graphics;

public class AdvanceOnEnd extends PuzzleGame {
	public String[] labels;
	private int waitFrames;
	private boolean actionTaken;
	private Menu menu;
	private boolean dragging = false;
	private boolean advance;
	private int touchStartX;

	public AdvanceOnEnd(AppContext owner) {
		super(owner);
		// Indexed by step state in showStepText, so the ten labels map one-to-one onto steps 0 to
		// 9.
		labels = new String[] {texts[163], texts[164], texts[165], texts[166], texts[167], texts[168], texts[169], texts[170], texts[171], texts[172]};
		gameMode = 3;
		if (Config.screenHeight < 300)
			labels[2] = texts[173];
	}

	public void onResume() {
		super.onResume();
		if (!Config.returning)
			setStartState();
		ScreenManager.setIconsVisible(true);
	}

	private void setStartState() {
		autoSolve = false;
		nextState = 15;
	}

	public void handleKey(int key) {
		if (state == 15) {
			super.handleKey(key);
			return;
		}
		
		// Key 8 leaves from any step but 15, yet the rest of the method still runs for the same
		// key.
		if (key == 8) {
			Config.returning = false;
			Config.requestedScreenId = 1;
		}
		
		if (menu != null)
			menu.handleKey(key);

		// In steps 6 to 8, touch devices ignore keys here because handlePointer and dragPointer
		// make those moves, though the menu has already received the key.
		if (state < 9) {
			if (state == 2) {
				if (key == 12 || key == 6 || key == 5)
					nextState = 3;
			} else if (state == 6) {
				if (Config.hasPointerEvents)
					return;
				if (key == 12 || key == 6 || key == 5) {
					// Key 5 goes to the board and step 7 follows, where key 1 makes the move and
					// sets actionTaken so update waits for the slide to finish.
					board.handleKey(5);
					nextState = 7;
				}
			} else if (state == 7) {
				if (Config.hasPointerEvents)
					return;
				if (key == 1) {
					board.handleKey(1);
					actionTaken = true;
				}
			} else if (state == 8) {
				if (Config.hasPointerEvents)
					return;
				// Key 2 only counts once a piece is selected, and key 5 only selects while none
				// is.
				if (key == 12 || key == 6 || (key == 5 && !board.pieceSelected)) {
					board.handleKey(5);
					ScreenManager.setSnapshot(Config.menuButton);
				} else if (key == 2 && board.pieceSelected) {
					board.handleKey(2);
					actionTaken = true;
				}
			} else {
				// Steps such as -1, 0, 1, 3, 4 and 5 just move on by one, so -1 leads to 0 and 5
				// to 6.
				if (key == 12 || key == 6 || key == 5)
					nextState = (byte) (state + 1);
			}
		} else {
			if (state == 9) {
				if (key == 12 || key == 6 || key == 5) {
					Config.returning = false;
					Config.requestedScreenId = 1;
				}
			}
		}
	}

	/**
	 * Runs before state changes, so showStepText reads the target step from nextState; clearing
	 * actionTaken gives each step a fresh move, and the resume image is a default that cases may
	 * replace.
	 */
	private void enterState() {
		resetMessageFlag();
		actionTaken = false;
		advance = false;
		ScreenManager.setSnapshot(Config.resumeButton);
		switch (nextState) {
		case -1:
			showStepText();
			ScreenManager.setSnapshot(Config.resumeButton);
			break;
		case 0:
			showStepText();
			ScreenManager.setSnapshot(Config.resumeButton);
			break;
		case 2:
			board.resetCursor();
			// -1 makes the first idle frame reset the cursor instead of calling undo.
			waitFrames = -1;
			showStepText();
			break;
		case 3:
			board.showTutorial();
			showStepText();
			break;
		case 4:
			board.showArrowRight();
			showStepText();
			break;
		case 15:
			showTitledMessage(texts[161], texts[162]);
			ScreenManager.setSnapshot(Config.pauseButton);
			break;
		case 7:
			board.showArrowUp();
			showStepText();
			ScreenManager.setSnapshot(Config.menuButton);
			break;
		case 8:
			board.showArrowLeft();
			showStepText();
			if (Config.hasPointerEvents) {
				ScreenManager.setSnapshot(Config.menuButton);
			} else {
				ScreenManager.setSnapshot(Config.backButton);
			}
			break;
		case 5:
			board.hideArrows();
			showStepText();
			break;
		case 9:
			board.hideArrowOverlay();
			showStepText();
			break;
		case 6:
			board.onIdle();
			if (Config.hasPointerEvents) {
				ScreenManager.setSnapshot(Config.menuButton);
			} else {
				ScreenManager.setSnapshot(Config.backButton);
			}
			showStepText();
			break;
		case 25:
			finished = false;
			board.beginLevel(0);
			break;
		default:
			showStepText();
			break;
		}
		// Assigned last, so update does not re-enter this method until a new nextState is written.
		state = nextState;
	}

	public void update() {
		super.update();

		if (state != nextState)
			enterState();

		if (menu != null)
			menu.update();

		if (state == 25) {
			board.update();
			if (!board.introPlaying)
				nextState = 0;
		} else if (state <= 9) {
			board.update();

			if (state == 2) {
				if (!board.sliding) {
					if (advance) {
						nextState = 3;
						return;
					}
					// While sliding, waitFrames is held at two seconds of frames (30 at 15 fps);
					// afterwards each idle frame counts down and calls undo while it is 0 or more,
					// then resets the cursor every frame once below 0.
					waitFrames--;
					if (waitFrames < 0) {
						board.resetCursor();
					} else {
						board.undo();
					}
				} else {
					waitFrames = Config.framesPerSecond * 2;
				}
			} else if (state == 6 && Config.hasPointerEvents && actionTaken) {
				if (!board.sliding && actionTaken)
					nextState = 8;
			} else if (state == 7) {
				if (!board.sliding && actionTaken)
					nextState = 8;
			} else if (state == 8) {
				if (!board.sliding && actionTaken)
					nextState = 9;
			}
		}
		if (restarted) {
			restarted = false;
			Config.requestedScreenId = 1;
		}
	}

	public void render(Graphics g) {
		MenuScreen.paintBackground(g);
		if (state == 15) {
			renderHud(g);
		} else if (state == 25) {
			board.render(g);
		} else if (state <= 9) {
			board.render(g);
			renderMenu(g);
		}

		drawBanner(g);
	}

	private void drawBanner(Graphics g) {
		g.drawImage(Config.headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		int cy = Config.headerHeight / 2;
		Config.menuFont.drawTextAt(g, Config.centerX, cy, texts[8], Graphics.VCENTER | Graphics.HCENTER);
	}

	public void showStepText() {
		TextRenderer f = Config.darkFont;
		final int pad = 5;
		final int vp = 1;
		int cols = pad;
		int rows = vp;
		if (Config.screenWidth < 208) {
			cols = vp;
			rows = vp;
		}
		// The box takes 90% of the layout width, e.g. 216 of 240; cols is inner padding, 5
		// normally and 1 below 208 pixels wide.
		int w = Config.layoutWidth - Config.layoutWidth * 10 / 100;
		String label = "";
		// The label is chosen by the state being entered, so every state reaching showStepText must
		// be a valid index into labels (0 to 9); states 15 and 25 never call it.
		label = labels[nextState];
		if (Config.hasPointerEvents) {
			if (nextState == 6) {
				label = texts[174];
			} else if (nextState == 8) {
				label = texts[175];
			}
		}
		int vpad = 1;
		// One spare line is added; with 12-pixel lines, two wrapped lines and a 320-pixel screen,
		// h is 36 and y is 320 - 36 - 12 = 272.
		int lines = f.wrapText(label, w - cols * 2).length + vpad;
		int h = f.lineHeight * lines;
		int x = (Config.layoutWidth - w) / 2;
		int y = Config.screenHeight - h - f.lineHeight;
		// Short screens use a fixed three-line box, flush with the bottom below 190 pixels.
		if (Config.screenHeight < 208) {
			lines = 3;
			h = f.lineHeight * lines;
			if (Config.screenHeight < 190)
				y = Config.screenHeight - h;
			else
				y = Config.screenHeight - h - f.lineHeight;
		}
		if (menu == null)
			menu = new Menu(x, y, w, h, cols, rows, f);
		else
			menu.setBounds(x, y, w, h, cols, rows, f);
		menu.setText(label);
	}

	private void renderMenu(Graphics g) {
		GameUtils.drawFrame(g, menu.boxX, menu.boxY, menu.boxWidth, menu.boxHeight);
		menu.paint(g);
	}

	public void handlePointer(int x, int y) {
		if (actionTaken)
			return;
		if (state == 6 || state == 8) {
			int region = 0;
			if (board.touchRegions != null) {
				region = GameUtils.hitTest(board.touchRegions, x, y);
				if (region >= 0) {
					touchStartX = x;
					// regions are laid out in rows of 8
					int row = region / 8;
					int col = region % 8;

					// Dragging starts only on the board's piece cell, e.g. region 19 is row 2,
					// column 3.
					if (row == board.pieceRow && col == board.pieceCol) {
						dragging = true;
					} else {
						dragging = false;
					}
				}
			}
		} else {
			handleKey(5);
		}
	}

	public void dragPointer(int x, int y) {
		if (actionTaken)
			return;
		if (!dragging)
			return;
		// A drag must pass 18 pixels: left in step 6 sends 5 then 1, right in step 8 sends 5 then
		// 2, matching the keyboard moves.
		final int limit = 18;
		if (state == 6) {
			if (touchStartX - x > limit) {
				board.handleKey(5);
				board.handleKey(1);
				actionTaken = true;
			}
		} else if (state == 8) {
			if (x - touchStartX > limit) {
				board.handleKey(5);
				board.handleKey(2);
				actionTaken = true;
			}
		}
	}

	public void releasePointer(int x, int y) {
		if (state == 6 || state == 8)
			board.releasePointer(x, y);
	}
}
