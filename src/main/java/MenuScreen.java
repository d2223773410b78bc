/*
 * Runs a menu screen with several layouts chosen by mode number: configure sets up mode 0 (plain
 * list), 1 (rows with a cyclable value, then plain rows), 2 (paged level grid), 4 and 5
 * (three-icon chooser), 6 (level slider) and 8 (speech bubble). showDialog switches to a scrolling
 * text panel (mode 3), and showMenu switches to a tabbed score table (mode 7). Each layout routine
 * stores pixel positions in fields and fills hitBoxes, which hitTest searches for the pointer
 * handlers. Confirming an item writes pendingAction and may push returnValue onto history, which
 * key 8 pops back. Nothing updates, paints or reacts until onResume sets ready, and configure must
 * run before painting because it loads the shared images, fonts and board sizes the painters read.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen implements Screen {

	private Menu textPanel;

	private HighScoreList listBox;

	/**
	 * When true, showLevelSelect sets no minimum level and updateLevelInfo shows fixed texts
	 * instead of time details.
	 */
	public boolean allUnlocked;

	/**
	 * Message table from Config; every label on this screen is picked from it by a fixed index.
	 */
	private String[] strings = Config.messages;

	private Image notchImage;

	private Image panelImage;

	private Image sliderImage;

	private Image lockImage;

	private Image arrowsImage;

	public TextRenderer font = null;

	private TextRenderer numberFont;

	private TextRenderer highlightFont;

	private int gridX;

	private int gridY;

	private int gridBgY;

	private int rowPitch;

	private int selWidth;

	private int selHeight;

	private final int MAX_MODES = 6;

	private int menuHeight;

	private int menuBGHeight;

	private int defaultMenuHeight;

	private int defaultBGHeight;

	private int defaultY;

	private int panelY;

	private int menuX;

	private int listStartY;

	private int rowStep;

	private int labelX;

	private int valueX;

	private int halfBox;

	private int modeCount = 4;

	private int listEndY;

	private int optionCount = 2;

	private int rowsTotal;

	private int startX;

	private int startY;

	private int cellW;

	private int cellH;

	private int boxW;

	private int boxH;

	private int iconHalfW;

	private int iconHalfH;

	public static int MODE_COUNT = 3;

	private int listTopY;

	private int halfH;

	private int bottomY;

	private final int CURSOR_MAX = 1;

	private int quarterW;

	private int rightX;

	private int bottomBarY;

	/**
	 * Per-level state indexed 0 to 24: the grid covers entries of -1 with a box, while the slider
	 * and level selection treat values above 0 as playable and anything else as locked.
	 */
	public byte[] levelStars;

	/**
	 * Page of the five-column grid being shown; each page holds 20 levels, so page 1 covers only
	 * levels 20 to 24.
	 */
	public int gridPage;

	private int panelX;

	private int panelTopY;

	private int panelInnerW;

	private int panelInnerH;

	private int panelRadius;

	private int panelRadius2;

	private String[] menuLabels;

	private String title;

	private int[] menuValues;

	private String[][] optionValues;

	private int[] selectedOptions;

	private TypedPair[] softKeys;

	private byte[] itemFlags;

	/**
	 * Selected index whose meaning depends on screenMode: a menu row, a level number, an icon
	 * column, or one of the special values 100, 102 and 104 set by the grid's extra buttons.
	 */
	public int cursor;

	private boolean ready;

	public final byte MODE_NONE = -1;

	public final byte MODE_ONE_ROW = 0;

	public final byte MODE_TWO_ROW = 1;

	public final byte MODE_THREE_ROW = 2;

	public final byte MODE_GRID = 3;

	public final byte MODE_DIFFICULTY = 4;

	public final byte MODE_FREEPLAY = 5;

	public final byte MODE_CLOSE = 10;

	private byte keyRepeat = 6;

	public int screenMode;

	/**
	 * Pushed onto history when an item is confirmed, so that key 8 can later return it through
	 * pendingAction.
	 */
	public int returnValue;

	/**
	 * Result of the last confirm or back press, left for the caller to read; this class only
	 * writes it.
	 */
	public int pendingAction;

	/**
	 * Stack for key 8. pushHistory pre-increments historyTop, so the first pushed value lands in
	 * slot 1.
	 */
	public int[] history = new int[10];

	public int historyTop = 0;

	/**
	 * Special cursor values stored by taps on the grid's extra buttons (see handlePointer); they
	 * lie outside the 0 to 24 level range.
	 */
	public final int CURSOR_BACK = 100;

	private final int CURSOR_SELECT = 100;

	private final int CURSOR_NEXT = 104;

	private final int CURSOR_PREV = 102;

	public int dialogIndex;

	public boolean forceSoftKeys;

	public boolean showingDialog;

	public boolean showingHelp;

	public boolean hasPointer;

	public String dialogText;

	private boolean compactLayout;

	private boolean wideLayout;

	private final String upperTitle;

	/**
	 * Hit box index under the last press, or -1; releasePointer acts only while this is not -1, or
	 * in the text panel mode.
	 */
	private int hoverIndex;

	/**
	 * Cursor value captured at the moment of a press, used to tell a tap on the already selected
	 * item from a first tap.
	 */
	private int lastIndex;

	private boolean layoutDirty;

	private int spareIndex;

	/**
	 * Set by configure when the shared grass image is loaded and its height is not 1; render
	 * paints the full background only then.
	 */
	private boolean hasSpeechTip;

	/**
	 * Slice sizes of the popup board image, overwritten by configure from the loaded image:
	 * ROW_HEIGHT is a fifth of its height, ROW_STEP three slices and BOX_WIDTH its width.
	 * paintMenuBox reads all three.
	 */
	public static int ROW_HEIGHT = 10;

	public static int BOX_WIDTH = 210;

	public static int ROW_STEP = 30;

	/**
	 * Touch rectangles of the current layout, one row per item as {x, y, width, height}. Each
	 * layout routine rebuilds it, and the pointer handlers interpret the index hitTest returns
	 * according to the mode.
	 */
	private int[][] hitBoxes;

	private int rowLeftX;

	private int rowTopY;

	private int rowBlockH;

	private int boxX;

	private int boxY;

	private int boxWidth;

	private int boxHeight;

	private int boxBottom;

	private int listAreaH;

	/**
	 * Score table tab from 0 to 2; it indexes Config.scoreNames and Config.levelScores.
	 */
	private int selectedTab = 0;

	private String[] freeplayLabels;

	private int listY;

	private Image arrowSmall;

	private int[] columnX;

	private int listRowY;

	private int arrowWidth;

	private int arrowHeight;

	private int headerY;

	private int panelLeftX;

	private int panelWidth;

	private int innerWidth;

	private int menuWidth;

	private int itemsY;

	private int infoY;

	private int difficultyWidth;

	private int difficultyHeight;

	private int[] difficultyX;

	private int difficultyRowY;

	private int headerTextY;

	private String[] modeLabels;

	private String[] difficultyLabels;

	private String[] infoLines;

	private Image modeImage;

	private Image difficultyImage;

	private Image currentImage;

	private String[] currentLabels;

	private String headerText;

	private String infoText;

	private int gridLeft;

	private int gridTop;

	private int gridWidth;

	private int gridRowHeight;

	private int gridBottomY;

	private int gridOriginX;

	private int gridStepX;

	/**
	 * Lowest level the slider lets the cursor reach; showLevelSelect sets it from the difficulty.
	 */
	private int minLevel;

	private int leftArrowX;

	private int arrowY;

	private int arrowBoxWidth;

	private int arrowBoxHeight;

	/**
	 * Builds the fixed label arrays from the message table and picks layout flags from the screen
	 * height. Screens of at most 132 px use the compact grid placement, and screens above 120 px
	 * draw the title. The screen stays inert until onResume.
	 */
	public MenuScreen() {
		this.upperTitle = this.strings[45].toUpperCase();
		this.layoutDirty = false;
		this.freeplayLabels = new String[] { strings[11].toUpperCase(), strings[12].toUpperCase(), strings[13].toUpperCase() };
		this.modeLabels = new String[] { strings[72], strings[73], strings[74] };
		this.difficultyLabels = new String[] { strings[75], strings[76], strings[77] };
		this.ready = false;
		this.cursor = 0;
		this.gridPage = 0;
		this.showingDialog = false;
		this.showingHelp = false;
		this.hasPointer = false;
		if (Config.screenHeight <= 132) {
			this.compactLayout = true;
		} else {
			this.compactLayout = false;
		}
		if (Config.screenHeight <= 120) {
			this.wideLayout = false;
		} else {
			this.wideLayout = true;
		}
		this.hoverIndex = -1;
		this.lastIndex = -1;
	}

	/**
	 * Arms the screen; until this runs, update, render and the key and pointer handlers return at
	 * once.
	 */
	public void onResume() {
		this.ready = true;
	}

	/**
	 * Stores the caller's arrays by reference, loads shared images and fonts once (the panel and
	 * notch images on every call), derives the board sizes and then runs the layout for the given
	 * mode. softKeys needs an entry per cursor position unless it has exactly one element, and
	 * menuValues needs one entry per confirmable item.
	 */
	public void configure(int mode, String titleText, String[] labels, int[] values, String[][] options,
			int[] selections, byte[] stars, TypedPair[] itemSoftKeys, int startCursor, byte[] flags) {
		this.screenMode = mode;
		this.title = titleText;
		this.menuLabels = labels;
		this.menuValues = values;
		this.optionValues = options;
		this.selectedOptions = selections;
		this.levelStars = stars;
		this.softKeys = itemSoftKeys;
		this.cursor = startCursor;
		this.itemFlags = flags;

		// Soft keys are set before any layout, from softKeys and the starting cursor.
		this.showSoftKeys(null);
		if (Config.speechBubbleTip == null) {
			Config.speechBubbleTip = GameUtils.loadImage("/speech_bubble_tip.png");
		}

		if (Config.grassImage != null && Config.grassImage.getHeight() != 1) {
			this.hasSpeechTip = true;
		} else {
			this.hasSpeechTip = false;
		}

		if (Config.popupBoard == null) {
			Config.popupBoard = GameUtils.loadImage("/popupboard.png");
		}

		// the popup board image holds five slices: top, three middle rows, bottom
		BOX_WIDTH = Config.popupBoard.getWidth();
		// Example: a 100 px tall board gives ROW_HEIGHT 20 and ROW_STEP 60, so paintMenuBox draws
		// boards whose height is 40 plus a multiple of 60.
		ROW_HEIGHT = Config.popupBoard.getHeight() / 5;
		ROW_STEP = ROW_HEIGHT * 3;
		if (Config.popupShadow == null) {
			Config.popupShadow = GameUtils.loadImage("/popupboard_shadow.png");
		}

		if (Config.highlighter == null) {
			Config.highlighter = GameUtils.loadImage("/highlighter.png");
		}

		if (this.modeImage == null) {
			this.modeImage = GameUtils.loadImage("/modesWithHighlights.png");
		}

		if (this.difficultyImage == null) {
			this.difficultyImage = GameUtils.loadImage("/difficultyWithHighlights.png");
		}

		if (this.sliderImage == null) {
			this.sliderImage = GameUtils.loadImage("/freeplaySlider.png");
		}

		if (this.lockImage == null) {
			this.lockImage = GameUtils.loadImage("/freeplay_lock.png");
		}

		if (this.arrowsImage == null) {
			this.arrowsImage = GameUtils.loadImage("/freeplay_arrows.png");
		}

		this.panelImage = GameUtils.loadImage("/Panel_LightSmall_3.png");
		this.notchImage = GameUtils.loadImage("/notch.png");
		if (Config.menuFont == null) {
			try {
				Config.menuFont = TextRenderer.load("/fnt-american", Config.screenWidth, Config.screenHeight);
			} catch (Exception e) {
			}
		}

		this.font = Config.menuFont;
		this.numberFont = Config.darkFont;
		this.highlightFont = Config.lightFont;
		int spacing = Config.screenHeight / 50;
		int vspace = 6;
		GameUtils.log(new StringBuffer().append("vspace = ").append(vspace).toString());
		int top = Config.headerHeight;
		int areaHeight = Config.bottomY - top;
		// Each list row is one menu font line plus 6 px; the highlighter width fixes the row's hit
		// box width and its centred x.
		this.selWidth = Config.highlighter.getWidth();
		this.selHeight = Config.menuFont.height;
		this.gridX = (Config.screenWidth - this.selWidth) / 2;
		this.rowPitch = this.selHeight + vspace;
		this.menuHeight = this.rowPitch * this.menuLabels.length;
		// Rounds the list height up to whole middle slices so the board tiles with no partial
		// slice. For example, 5 rows of 20 px give 100, and with ROW_STEP 60 this grows by 20 to
		// 120.
		if (this.menuHeight % ROW_STEP != 0) {
			this.menuHeight += ROW_STEP - this.menuHeight % ROW_STEP;
		}

		// Adds the top and bottom slices: continuing the example, 120 + 2*20 = 160, which
		// paintMenuBox draws with 2 middle slices.
		this.menuBGHeight = this.menuHeight + ROW_HEIGHT * 2;
		// The list and its board are both centred in the area between the header and
		// Config.bottomY, so the list starts about ROW_HEIGHT below the board's top.
		this.gridY = top + (areaHeight - this.menuHeight) / 2;
		this.gridBgY = top + (areaHeight - this.menuBGHeight) / 2;
		GameUtils.log(new StringBuffer().append("menuHeight = ").append(this.menuHeight).append(", menuBGHeight = ")
				.append(this.menuBGHeight).toString());
		this.layoutDirty = false;
		// Same rounding for a fixed six-row height. panelY and defaultBGHeight derived from it
		// size the dialog, score table, chooser and slider boards whatever the label count.
		this.defaultMenuHeight = this.rowPitch * 6;
		if (this.defaultMenuHeight % ROW_STEP != 0) {
			this.defaultMenuHeight += ROW_STEP - this.defaultMenuHeight % ROW_STEP;
		}

		this.defaultBGHeight = this.defaultMenuHeight + ROW_HEIGHT * 2;
		this.defaultY = top + (areaHeight - this.defaultMenuHeight) / 2;
		this.panelY = top + (areaHeight - this.defaultBGHeight) / 2;
		GameUtils.log(new StringBuffer().append("defaultMenuHeight = ").append(this.defaultMenuHeight)
				.append(", defaultBGHeight = ").append(this.defaultBGHeight).toString());
		// Mode 0 needs only its row hit boxes; every row position follows from gridY and rowPitch
		// computed above.
		if (this.screenMode == 0) {
			this.buildMenuBoxes();
		} else if (this.screenMode == 8) {
			// Mode 8 hands the portrait and dialogText to the shared speech bubble, so dialogText
			// must be set before configure is called.
			Image portrait = GameUtils.loadImage("/Char1.png");
			SpeechBubble.instance.setPortrait(portrait);
			SpeechBubble.instance.setText(this.dialogText);
			this.showingDialog = true;
		} else if (this.screenMode == 1) {
			// Mode 1: the first optionValues.length rows carry a cyclable value drawn on a notch
			// at valueX, and the remaining labels are plain rows starting at listEndY.
			int rowGap = 4;
			int fontHeight = Config.menuFont.height;
			this.menuX = Config.layoutWidth - 74;
			this.rowStep = fontHeight + rowGap;
			// labelX and valueX sit symmetrically about the centre, one "W" width inside the
			// highlighter's half width. valueX is moved left by half the notch, so the notch,
			// drawn centred on it, ends at that inner mark.
			int labelOffset = Config.highlighter.getWidth() / 2 - Config.menuFont.stringWidth("W");
			this.labelX = Config.centerX - labelOffset;
			this.valueX = Config.centerX + labelOffset - this.notchImage.getWidth() / 2;
			this.halfBox = fontHeight / 2;
			this.modeCount = this.optionValues.length;
			this.optionCount = this.menuLabels.length - this.modeCount;
			// Board height: the value rows, half a font line of spacing, the plain rows, and then
			// the top and bottom slices.
			this.rowsTotal = this.rowStep * this.modeCount + fontHeight / 2 + this.rowPitch * this.optionCount;
			this.rowsTotal += ROW_HEIGHT * 2;
			this.listStartY = top + (areaHeight - this.rowsTotal) / 2;
			// Plain rows begin after the value rows plus half a font line, which matches the
			// spacing counted in rowsTotal.
			this.listEndY = this.listStartY + this.rowStep * this.modeCount + fontHeight / 2;
			this.buildGridBoxes();
		} else if (this.screenMode == 2) {
			// The page follows the starting cursor at 20 levels per page; a cursor of 60 or more
			// (page above 2) restarts at level 0 on page 0.
			this.gridPage = this.cursor / 20;
			if (this.gridPage > 2) {
				this.gridPage = 0;
				this.cursor = 0;
			}

			this.boxH = this.panelImage.getHeight();
			this.boxW = this.panelImage.getWidth();
			// The gap leaves 118 px for three panels and two gaps. For example, 30 px panels give
			// (118-90)/2 = 14, so a cell is 44 px wide, and on a 240 px layout startX =
			// (240-220)/2 + 14 = 24.
			int gapX = (118 - this.boxW * 3) / 2;
			int gapY = gapX;
			this.halfH = this.boxH / 2;
			this.cellW = this.boxW + gapX;
			this.startX = (Config.layoutWidth - this.cellW * 5) / 2 + gapX;
			this.cellH = this.boxH + gapY;
			int gridOffset = this.cellH;
			// Grid block height is one cell of top space, five cell rows and half a panel.
			// listTopY centres that block plus one highlighter row in the content area.
			int gridHeight = gridOffset + this.cellH * 5 + this.boxH / 2;
			this.listTopY = top + (areaHeight - (gridHeight + this.selHeight)) / 2;
			// On compact screens the grid starts 3 px under the header and the bottom button sits
			// at Config.bottomY, ignoring the centring.
			if (this.compactLayout) {
				this.startY = top + 3;
				this.bottomY = Config.bottomY;
			} else {
				this.startY = this.listTopY + gridOffset;
				this.bottomY = this.listTopY + gridHeight;
			}

			this.iconHalfW = this.boxW / 2;
			this.iconHalfH = this.boxH / 2;
			this.rightX = Config.layoutWidth - this.boxW - this.boxW / 4;
			this.quarterW = this.boxW / 4;
			this.bottomBarY = Config.bottomY - this.boxH * 2 - this.boxH;
			if (this.screenMode == 2) {
				this.buildLevelBoxes(true);
			}
		} else if (this.screenMode != 4 && this.screenMode != 5) {
			if (this.screenMode == 6) {
				this.showLevelSelect();
			}
		} else {
			this.prepareDifficulty();
		}

	}

	/**
	 * Switches to the text panel mode (3). It reuses or creates the Menu, sized to the popup board
	 * width and the six-row board height, and takes ROW_HEIGHT/2 off the panel on screens under
	 * 300 px. It reads popupBoard, panelY and defaultBGHeight, so configure must have run first.
	 */
	public void showDialog(TypedPair pair, String titleText, String text) {
		TextRenderer textFont = Config.textFont;
		this.panelX = (Config.layoutWidth - Config.popupBoard.getWidth()) / 2;
		this.panelTopY = this.panelY;
		this.panelInnerW = Config.layoutWidth - this.panelX * 2;
		this.panelInnerH = this.defaultBGHeight;
		this.panelRadius = 5;
		this.panelRadius2 = 5;
		int shrink = 0;
		if (Config.screenHeight < 300) {
			shrink = ROW_HEIGHT / 2;
		}

		if (this.textPanel == null) {
			this.textPanel = new Menu(this.panelX, this.panelTopY, this.panelInnerW,
					this.panelInnerH - shrink, this.panelRadius, this.panelRadius2, textFont);
		} else {
			this.textPanel.setBounds(this.panelX, this.panelTopY, this.panelInnerW, this.panelInnerH - shrink,
					this.panelRadius, this.panelRadius2, textFont);
		}

		this.screenMode = 3;
		this.title = titleText;
		this.textPanel.reset();
		this.textPanel.setText(text);
		// The given pair becomes the soft keys; any later key press in this mode switches them to
		// Config.menuButton.
		ScreenManager.setSnapshot(pair);
		this.layoutDirty = false;
	}

	/**
	 * Per-frame step. It waits for the speech bubble to finish and then restores the soft keys,
	 * and it forwards the tick to the text panel, the score list or the mode handlers.
	 */
	public void update() {
		if (this.ready) {
			// While the bubble is active or still sliding, this returns early, so no mode update
			// runs that frame.
			if (this.showingDialog) {
				SpeechBubble.instance.reset();
				if (SpeechBubble.instance.active) {
					return;
				}

				if (!SpeechBubble.instance.isSlideDone()) {
					return;
				}

				this.showingDialog = false;
				this.showSoftKeys(this.pickSoftKeys());
			}

			if (this.screenMode == 3) {
				this.textPanel.update();
			}

			if (this.screenMode == 7) {
				this.listBox.updateScroll();
			}

			if (this.screenMode == 4 || this.screenMode == 5) {
				this.tick();
			} else if (this.screenMode == 6) {
				this.tickLevels();
			}

		}
	}

	/**
	 * Routes a key code by mode. Key 8 is checked first in every mode and pops history. In most
	 * modes keys 1 and 2 step a value or column back and forward, 3 and 4 step rows, and 5 or 6
	 * confirm.
	 */
	public void handleKey(int key) {
		if (this.ready) {
			if (this.showingDialog) {
				if (SpeechBubble.instance.active) {
					SpeechBubble.instance.onKey(key);
					return;
				}

				if (!SpeechBubble.instance.isSlideDone()) {
					return;
				}
			}

			// Example: after pushHistory(7), historyTop is 1, and key 8 copies history[1] = 7 into
			// pendingAction and lowers historyTop to 0.
			if (key == 8) {
				this.pendingAction = this.history[this.historyTop];
				--this.historyTop;
			} else {
				switch (this.screenMode) {
				case 0: {
					boolean found = false;
					int count = this.menuLabels.length;
					// Keys 3 and 4 step the cursor one row with wrapping: with 4 labels, stepping
					// back from 0 gives 3 and stepping forward from 3 gives 0.
					if (key != 3 && key != 4) {
						if (key == 5 || key == 6) {
							// Confirm: the soft keys switch to the undo pair, the current
							// returnValue is saved for key 8, and the row's menuValues entry
							// becomes the pending action.
							ScreenManager.setSnapshot(Config.undoButton);
							this.pushHistory(this.returnValue);
							this.pendingAction = this.menuValues[this.cursor];
						}
					} else {
						do {
							if (found) {
								break;
							}

							if (key == 3) {
								--this.cursor;
							} else if (key == 4) {
								++this.cursor;
							}

							if (this.cursor < 0) {
								this.cursor = count - 1;
							} else if (this.cursor >= count) {
								this.cursor = 0;
							}

							if (this.screenMode != 0 && this.screenMode != 8) {
								if (this.itemFlags[this.cursor] != -1) {
									found = true;
								}
							} else {
								found = true;
							}
						} while (!found);
					}
					break;
				}
				case 1: {
					int previous = this.cursor;
					if (key == 3) {
						--this.cursor;
					} else if (key == 4) {
						++this.cursor;
					}

					int total = this.modeCount + this.optionCount;
					if (this.cursor < 0) {
						this.cursor = total - 1;
					} else if (this.cursor >= total) {
						this.cursor = 0;
					}

					// Soft keys follow the new cursor through softKeys.
					this.showSoftKeys(null);
					// On a value row, key 1 cycles the option back and keys 2, 5 and 11 cycle it
					// forward, wrapping at both ends; with 3 options, forward from 2 gives 0.
					if (this.cursor < this.modeCount) {
						int option = this.selectedOptions[this.cursor];
						if (key == 1) {
							--option;
						} else if (key == 2 || key == 5 || key == 11) {
							++option;
						}

						int optionTotal = this.optionValues[this.cursor].length;
						if (option < 0) {
							option = optionTotal - 1;
						} else if (option >= optionTotal) {
							option = 0;
						}

						this.selectedOptions[this.cursor] = option;
						// The action fires only when the cursor did not move, so keys 3 and 4
						// change rows without triggering it, while value changes do trigger it.
						if (previous == this.cursor) {
							this.pendingAction = this.menuValues[this.cursor];
						}
					} else if (key == 5 || key == 6) {
						ScreenManager.setSnapshot(Config.undoButton);
						this.pushHistory(this.returnValue);
						this.pendingAction = this.menuValues[this.cursor];
					}
					break;
				}
				case 2: {
					int rows = 4;
					int pageSize = 20;
					int previous = this.cursor;
					// Position of the cursor within its page: row is cursor/5 mod 4 and column is
					// cursor mod 5, so level 13 is row 2, column 3.
					int row = this.cursor / 5 % rows;
					int column = this.cursor % 5;
					int moved = 0;
					if (key == 1) {
						--column;
						// Row 3 is treated as four cells wide: left from column 0 there lands on
						// column 3, right from column 3 wraps to 0, and moving up or down never
						// enters column 4 of row 3.
						if (row == 3 && column < 0) {
							column = 3;
						} else if (column < 0) {
							column = 4;
						}
					} else if (key == 2) {
						++column;
						if (row == 3 && column == 4) {
							column = 0;
						} else if (column >= 5) {
							column = 0;
						}
					} else if (key == 3) {
						--row;
						if (row < 0 && column == 4) {
							row = 2;
						} else if (row < 0) {
							row = 3;
						}
					} else if (key == 4) {
						++row;
						if (row >= 4) {
							row = 0;
						}

						if (row == 3 && column == 4) {
							row = 0;
						}
					}

					// A direction key rebuilds the cursor from row and column on the current page;
					// a move past level 25 on the last page keeps the previous cell.
					if (key >= 1 && key <= 4) {
						this.cursor = this.gridPage * pageSize + row * 5 + column;
						// For example, on page 1, row 1 column 0 gives 20 + 5 = 25, so the move is
						// cancelled and the previous cell is kept.
						if (this.cursor >= 25) {
							this.cursor = previous;
						}
					}
					// Confirm always reports menuValues[0]; the chosen level stays in cursor, and
					// no history is pushed.
					if (key == 5 || key == 6) {
						ScreenManager.setSnapshot(Config.undoButton);
						this.pendingAction = this.menuValues[0];
					}
					break;
				}
				// Keys go to the text panel, and after any key the soft keys become
				// Config.menuButton.
				case 3:
					this.textPanel.handleKey(key);
					this.showSoftKeys(Config.menuButton);
					break;
				case 4:
				case 5:
					this.moveDifficulty(key);
					break;
				case 6:
					this.moveLevel(key);
					break;
				case 7:
					this.moveSelection(key);
					break;
				default:
					break;
				}

			}
		}
	}

	/**
	 * Pre-increments historyTop so it always indexes the last value written; this pairs with the
	 * pop on key 8 in handleKey.
	 */
	public void pushHistory(int value) {
		++this.historyTop;
		this.history[this.historyTop] = value;
	}

	/**
	 * Paints the background and title when their flags allow, then the content of the current
	 * mode. In the list modes the highlighter is drawn before each label so the text lands on top.
	 */
	public void render(Graphics g) {
		if (this.ready) {
			int centerX = Config.screenWidth / 2;
			// firstRowY is the middle of the first row. With drawImage anchor 3 (horizontal and
			// vertical centre), the highlighter covers the hit box that buildMenuBoxes builds for
			// the same row.
			int firstRowY = this.gridY + this.selHeight / 2;
			int halfRow = this.selHeight / 2;
			if (Config.grassImage != null && this.hasSpeechTip) {
				paintBackground(g);
			}

			if (this.wideLayout) {
				this.paintTitle(g);
			}

			switch (this.screenMode) {
			case 0: {
				int count = this.menuLabels.length;
				g.setColor(215572);
				this.paintMenuBox(g, this.gridBgY, this.menuBGHeight);

				for (int item = 0; item < count; ++item) {
					if (this.cursor == item) {
						g.drawImage(Config.highlighter, centerX, firstRowY + item * this.rowPitch, 3);
					}

					this.font.drawText(g, this.menuLabels[item], centerX, firstRowY + item * this.rowPitch, 3);
				}
				break;
			}
			case 1: {
				int rowY = this.listStartY;
				g.setColor(215572);
				// The board starts a fifth of a row step above the first value row and is
				// rowsTotal tall, as laid out by configure.
				this.paintMenuBox(g, rowY - this.rowStep / 5, this.rowsTotal);

				for (int row = 0; row < this.modeCount; ++row) {
					int option = this.selectedOptions[row];
					if (row == this.cursor) {
						g.drawImage(Config.highlighter, centerX, rowY + this.halfBox, 3);
					}

					this.font.drawText(g, this.menuLabels[row], this.labelX, rowY + this.halfBox, 6);
					g.drawImage(this.notchImage, this.valueX, rowY + this.halfBox, 3);
					Config.smallFont.drawText(g, this.optionValues[row][option], this.valueX, rowY + this.halfBox, 3);
					rowY += this.rowStep;
				}

				// Plain rows continue the item numbering after the value rows, starting at
				// listEndY.
				int itemY = this.listEndY;
				int item = this.modeCount;

				for (int row = 0; row < this.optionCount; ++row) {
					if (item == this.cursor) {
						g.drawImage(Config.highlighter, centerX, itemY + halfRow, 3);
					}

					this.font.drawText(g, this.menuLabels[item], centerX, itemY + halfRow, 3);
					++item;
					itemY += this.rowPitch;
				}
				break;
			}
			case 2:
				if (this.panelImage != null) {
					if (!this.compactLayout) {
					}

					// spareIndex is passed as the number of pixels the highlighted number is
					// raised.
					this.paintGrid(g, this.spareIndex);
				}
				break;
			case 3:
				// The board is drawn at the full panel height, and the text panel is painted over
				// it.
				this.paintMenuBox(g, this.panelTopY, this.panelInnerH);
				this.textPanel.paint(g);
				break;
			case 4:
			case 5:
				this.paintDifficulty(g);
				break;
			case 6:
				this.paintLevels(g);
				break;
			case 7:
				this.paintScoreTable(g);
				break;
			case 8:
				if (SpeechBubble.instance.active || !SpeechBubble.instance.isSlideDone()) {
					SpeechBubble.instance.paint(g);
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Fills the screen with one colour, draws the header at the top-left (anchor 20) and the grass
	 * image horizontally centred just below the header (anchor 17, top and horizontal centre).
	 */
	public static void paintBackground(Graphics g) {
		g.setColor(1908993);
		g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
		g.drawImage(Config.headerImage, 0, 0, 20);
		g.drawImage(Config.grassImage, Config.centerX, Config.headerHeight, 17);
	}

	// draws the popup board from its top slice, repeated middle slices and bottom slice
	public void paintMenuBox(Graphics g, int y, int height) {
		int drawn = 0;
		// Each middle slice is ROW_STEP tall, so height should be 2*ROW_HEIGHT plus a multiple of
		// ROW_STEP, and any remainder is dropped. For example, height 150 with slices of 20 and 60
		// draws one middle slice and a 100 px board.
		int rows = (height - ROW_HEIGHT * 2) / ROW_STEP;
		// Shift binds more loosely than subtraction, so this is (screenWidth - BOX_WIDTH) / 2,
		// which centres the board.
		int x = Config.screenWidth - BOX_WIDTH >> 1;
		int rowY = y;
		// Top slice: the clip is ROW_HEIGHT tall and the image is drawn at its own top, so only
		// its first fifth shows.
		g.setClip(x, rowY, BOX_WIDTH, ROW_HEIGHT);
		g.drawImage(Config.popupBoard, x, rowY, 20);
		rowY += ROW_HEIGHT;
		drawn += ROW_HEIGHT;

		for (int row = 0; row < rows; ++row) {
			// Each middle slice shows image rows ROW_HEIGHT to ROW_HEIGHT + ROW_STEP by drawing
			// the image one slice above the clip.
			g.setClip(x, rowY, BOX_WIDTH, ROW_STEP);
			g.drawImage(Config.popupBoard, x, rowY - ROW_HEIGHT, 20);
			rowY += ROW_STEP;
			drawn += ROW_STEP;
		}

		// Bottom slice: shifting the image up by ROW_HEIGHT + ROW_STEP exposes its last fifth.
		g.setClip(x, rowY, BOX_WIDTH, ROW_HEIGHT);
		g.drawImage(Config.popupBoard, x, rowY - ROW_HEIGHT - ROW_STEP, 20);
		// The clip is reset before the shadow so it is drawn whole, directly under the bottom
		// slice.
		this.resetClip(g);
		drawn += ROW_HEIGHT;
		g.drawImage(Config.popupShadow, x, rowY + ROW_HEIGHT, 20);
	}

	private void resetClip(Graphics g) {
		g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
	}

	/**
	 * Draws the current page of level panels, at most 20, and stops after level 25. The selected
	 * panel gets its number redrawn lift pixels higher in the highlight font and a double white
	 * outline. Panels whose levelStars entry is -1 are then covered by a filled box.
	 */
	public void paintGrid(Graphics g, int lift) {
		// First level on the page: at 20 per page, page 1 starts at 20 and draws only levels 20 to
		// 24 before the break.
		int level = this.gridPage * 4 * 5;
		int drawn = 0;
		int spareX = 0;
		int spareY = 0;
		int width = this.panelImage.getWidth();
		int height = this.panelImage.getHeight();
		int rows = 4;

		for (int row = 0; row < rows && level < 25; ++row) {
			for (int column = 0; column < 5; ++column) {
				int x = this.startX + column * this.cellW;
				int y = this.startY + row * this.cellH;
				String number = new StringBuffer().append(level + 1).append("").toString();
				g.drawImage(this.panelImage, x, y, 20);
				this.numberFont.drawText(g, number, x + this.iconHalfW, y + this.iconHalfH, 3);
				if (this.cursor == level) {
					this.highlightFont.drawText(g, number, x + this.iconHalfW, y + this.iconHalfH - lift, 3);
					g.setColor(16777215);
					g.drawRect(x, y, width, height - 1);
					g.setColor(16777215);
					g.drawRect(x + 1, y + 1, width - 2, height - 3);
				}

				// The cover is drawn after the highlight, so a selected locked cell still shows as
				// covered.
				if (this.levelStars[level] == -1) {
					g.setColor(10066329);
					g.fillRect(x, y, width, height);
					g.setColor(0);
					g.drawRect(x, y, width, height);
				}

				++level;
				++drawn;
				if (level == 25) {
					break;
				}
			}
		}

	}

	/**
	 * Centres the title in the header band with the menu font.
	 */
	public void paintTitle(Graphics g) {
		int x = Config.screenWidth / 2;
		int y = Config.headerHeight / 2;
		this.font.drawText(g, this.title, x, y, 3);
	}

	/**
	 * Picks the soft key pair in order: an explicit pair wins, a single-element softKeys is shared
	 * by every row, and otherwise the entry at cursor is used, so softKeys must then reach the
	 * cursor.
	 */
	private void showSoftKeys(TypedPair pair) {
		if (pair != null) {
			ScreenManager.setSnapshot(pair);
		} else if (this.softKeys.length == 1) {
			ScreenManager.setSnapshot(this.softKeys[0]);
		} else {
			ScreenManager.setSnapshot(this.softKeys[this.cursor]);
		}

		ScreenManager.setIconsVisible(true);
	}

	/**
	 * Chooses the pair shown once the speech bubble ends. The checks run in order: showingDialog,
	 * then forceSoftKeys, then the levelStars entry at cursor, so levelStars must cover the cursor
	 * when neither flag is set.
	 */
	private TypedPair pickSoftKeys() {
		TypedPair pair;
		if (this.showingDialog) {
			pair = Config.pauseButton;
		} else if (this.forceSoftKeys) {
			pair = Config.undoButton;
		} else if (this.levelStars[this.cursor] == -1) {
			pair = Config.menuButton;
		} else {
			pair = this.softKeys[0];
		}

		return pair;
	}

	/**
	 * A press while the bubble is active is passed on as key 5. Otherwise the hit box under the
	 * press goes into hoverIndex and the cursor into lastIndex. Presses outside every box are
	 * ignored, except in the text panel mode.
	 */
	public void handlePointer(int x, int y) {
		if (this.ready) {
			if (this.showingDialog) {
				if (SpeechBubble.instance.active) {
					SpeechBubble.instance.onKey(5);
					return;
				}

				if (!SpeechBubble.instance.isSlideDone()) {
					return;
				}
			}

			this.hoverIndex = this.hitTest(x, y);
			if (this.hoverIndex >= 0 || this.screenMode == 3) {
				this.lastIndex = this.cursor;
				switch (this.screenMode) {
				case 0:
				case 1:
					// In the list modes a press only moves the cursor; releasePointer decides
					// whether it confirms.
					this.cursor = this.hoverIndex;
					break;
				case 2:
					int pageSize = 20;
					// Indices below 20 are grid cells. A second tap on the cell that is already
					// selected confirms it; otherwise the tap only moves the cursor to a drawn level.
					if (this.hoverIndex < pageSize) {
						// For example, on page 1, hit box 3 is level 23, which moves the cursor; a
						// second tap on the same cell confirms it.
						int level = this.gridPage * pageSize + this.hoverIndex;
						if (this.lastIndex == level) {
							this.handleKey(5);
						} else if (level < 25) {
							this.cursor = level;
						}
					} else {
						// Boxes 20 to 22 are the extra buttons built by buildLevelBoxes; each
						// stores a special cursor value and confirms at once through key 5.
						if (this.hoverIndex == pageSize) {
							this.cursor = CURSOR_BACK;
						} else if (this.hoverIndex == pageSize + 1) {
							this.cursor = CURSOR_NEXT;
						} else {
							this.cursor = CURSOR_PREV;
						}

						this.handleKey(5);
					}
					break;
				case 3:
					this.textPanel.pointerEvent(x, y);
					break;
				case 4:
				case 5:
					// Tapping the selected icon confirms it. Tapping another icon steps forward
					// with key 2 until the cursor reaches it, wrapping past 2, and infoLines is
					// rewrapped at each step.
					if (this.lastIndex == this.hoverIndex) {
						this.moveDifficulty(5);
						this.hoverIndex = -1;
					} else {
						while (this.cursor != this.hoverIndex) {
							this.moveDifficulty(2);
						}
					}
					break;
				case 6:
					// The boxes from buildFreeplayBoxes map to keys: left arrow to 1, right arrow
					// to 2, and the number area to 5.
					if (this.hoverIndex == 0) {
						this.moveLevel(1);
					} else if (this.hoverIndex == 1) {
						this.moveLevel(2);
					} else if (this.hoverIndex == 2) {
						this.moveLevel(5);
					}
					break;
				case 7:
					this.selectedTab = this.hoverIndex;
					this.refreshList();
					break;
				default:
					break;
				}

			}
		}
	}

	/**
	 * Dragging has no effect on this screen.
	 */
	public void dragPointer(int x, int y) {
	}

	/**
	 * Completes a tap started by handlePointer. In the list modes it confirms only if the release
	 * lands in the same hit box as the press; in the text panel mode the position is always
	 * forwarded.
	 */
	public void releasePointer(int x, int y) {
		if (this.ready) {
			if (this.hoverIndex >= 0 || this.screenMode == 3) {
				int released = this.hitTest(x, y);
				switch (this.screenMode) {
				case 0:
					if (this.hoverIndex == released) {
						this.handleKey(5);
					}
					break;
				case 1:
					// Value rows confirm only if they were already selected before the press, so
					// the first tap selects a row and a second tap cycles its value through key 5.
					// Plain rows confirm on the first tap.
					if (this.hoverIndex == released && (this.lastIndex == this.hoverIndex
							|| this.hoverIndex >= this.modeCount)) {
						this.handleKey(5);
					}
					break;
				case 3:
					this.textPanel.pointerEvent(x, y);
					break;
				default:
					break;
				}

				this.hoverIndex = -1;
			}
		}
	}

	/**
	 * One box per menuValues entry, stacked from gridY at rowPitch and centred at gridX; the count
	 * follows menuValues, not menuLabels.
	 */
	private void buildMenuBoxes() {
		this.layoutDirty = true;
		int count = this.menuValues.length;
		int rowY = this.gridY;
		this.hitBoxes = new int[count][4];

		for (int item = 0; item < count; ++item) {
			this.hitBoxes[item][0] = this.gridX;
			this.hitBoxes[item][1] = rowY;
			this.hitBoxes[item][2] = this.selWidth;
			this.hitBoxes[item][3] = this.selHeight;
			rowY += this.rowPitch;
		}

	}

	/**
	 * Value rows step by rowStep from listStartY, and plain rows step by rowPitch from listEndY,
	 * matching where render draws each highlighter.
	 */
	private void buildGridBoxes() {
		this.layoutDirty = true;
		int count = this.modeCount + this.optionCount;
		int rowY = this.listStartY;
		this.hitBoxes = new int[count][4];

		for (int item = 0; item < count; ++item) {
			if (item < this.modeCount) {
				this.hitBoxes[item][0] = this.gridX;
				this.hitBoxes[item][1] = rowY;
				this.hitBoxes[item][2] = this.selWidth;
				this.hitBoxes[item][3] = this.selHeight;
				rowY += this.rowStep;
				// After the last value row the position jumps to listEndY, skipping the half-line
				// gap that render leaves.
				if (item == this.modeCount - 1) {
					rowY = this.listEndY;
				}
			} else {
				this.hitBoxes[item][0] = this.gridX;
				this.hitBoxes[item][1] = rowY;
				this.hitBoxes[item][2] = this.selWidth;
				this.hitBoxes[item][3] = this.selHeight;
				rowY += this.rowPitch;
			}
		}

	}

	/**
	 * Boxes 0 to 19 are panel cells, rows of five from startX and startY in the order paintGrid
	 * draws them, so box index plus page*20 is the level. With buttons there are 23 boxes; the
	 * last three are added below.
	 */
	private void buildLevelBoxes(boolean withButtons) {
		this.layoutDirty = true;
		int rows;
		int count;
		if (withButtons) {
			rows = 4;
			count = 23;
		} else {
			rows = 3;
			count = 15;
		}

		int index = 0;
		int originX = this.startX;
		int rowY = this.startY;
		int height = this.panelImage.getHeight();
		int width = this.panelImage.getWidth();
		this.hitBoxes = new int[count][4];

		for (int row = 0; row < rows; ++row) {
			int cellX = this.startX;

			for (int column = 0; column < 5; ++column) {
				this.hitBoxes[index][0] = cellX;
				this.hitBoxes[index][1] = rowY;
				this.hitBoxes[index][2] = width;
				this.hitBoxes[index][3] = height;
				cellX += this.cellW;
				++index;
			}

			rowY += this.cellH;
		}

		// Box 20 sits under column 0, box 21 under column 4 on the row after the grid, and box 22
		// is a highlighter-sized box at gridX, bottomY.
		if (withButtons) {
			this.hitBoxes[index][0] = this.startX;
			this.hitBoxes[index][1] = rowY;
			this.hitBoxes[index][2] = width;
			this.hitBoxes[index][3] = height;
			++index;
			this.hitBoxes[index][0] = this.startX + this.cellW * 4;
			this.hitBoxes[index][1] = rowY;
			this.hitBoxes[index][2] = width;
			this.hitBoxes[index][3] = height;
			++index;
			this.hitBoxes[index][0] = this.gridX;
			this.hitBoxes[index][1] = this.bottomY;
			this.hitBoxes[index][2] = this.selWidth;
			this.hitBoxes[index][3] = this.selHeight;
		}

	}

	/**
	 * One box per tab icon at columnX and listRowY, sized to one icon cell; showMenu sets those
	 * fields before calling this.
	 */
	private void buildTabBoxes() {
		this.layoutDirty = true;
		int count = 3;
		int column = 0;
		this.hitBoxes = new int[count][4];

		for (int item = 0; item < count; ++item) {
			this.hitBoxes[item][0] = this.columnX[column];
			this.hitBoxes[item][1] = this.listRowY;
			this.hitBoxes[item][2] = this.arrowWidth;
			this.hitBoxes[item][3] = this.arrowHeight;
			++column;
		}

	}

	/**
	 * One box per chooser icon at difficultyX and difficultyRowY, sized to one icon cell;
	 * prepareDifficulty sets those fields first.
	 */
	private void buildModeBoxes() {
		this.layoutDirty = true;
		int count = 3;
		int column = 0;
		this.hitBoxes = new int[count][4];

		for (int item = 0; item < count; ++item) {
			this.hitBoxes[item][0] = this.difficultyX[column];
			this.hitBoxes[item][1] = this.difficultyRowY;
			this.hitBoxes[item][2] = this.difficultyWidth;
			this.hitBoxes[item][3] = this.difficultyHeight;
			++column;
		}

	}

	/**
	 * Box 0 covers the left arrow, and box 1 mirrors it about the layout width.
	 */
	private void buildFreeplayBoxes() {
		this.layoutDirty = true;
		this.hitBoxes = new int[3][4];
		this.hitBoxes[0][0] = this.leftArrowX;
		this.hitBoxes[0][1] = this.arrowY;
		this.hitBoxes[0][2] = this.arrowBoxWidth;
		this.hitBoxes[0][3] = this.arrowBoxHeight;
		// Mirror: the right box's left edge is as far from the right border as the left box's left
		// edge is from the left border.
		this.hitBoxes[1][0] = Config.layoutWidth - this.leftArrowX - this.arrowBoxWidth;
		this.hitBoxes[1][1] = this.arrowY;
		this.hitBoxes[1][2] = this.arrowBoxWidth;
		this.hitBoxes[1][3] = this.arrowBoxHeight;
		int numberWidth = Config.textFont.stringWidth("9999");
		this.hitBoxes[2][0] = Config.centerX - numberWidth / 2;
		this.hitBoxes[2][1] = this.gridTop;
		this.hitBoxes[2][2] = numberWidth;
		this.hitBoxes[2][3] = this.gridRowHeight;
	}

	/**
	 * Edges are inclusive, so a point on a shared edge goes to the earlier box; returns -1 when no
	 * box contains the point. Needs hitBoxes built by a layout routine.
	 */
	private int hitTest(int x, int y) {
		int count = this.hitBoxes.length;

		for (int item = 0; item < count; ++item) {
			int left = this.hitBoxes[item][0];
			int top = this.hitBoxes[item][1];
			int right = left + this.hitBoxes[item][2];
			int bottom = top + this.hitBoxes[item][3];
			if (x >= left && x <= right && y >= top && y <= bottom) {
				return item;
			}
		}

		return -1;
	}

	/**
	 * Switches to the score table (mode 7). It sizes a board at panelY with the six-row height,
	 * places three tab icons and the high score list below them, and loads the list for
	 * selectedTab, which comes from Config.difficulty when Config.reloadLevel is set. The list
	 * object is created once and refilled on later calls.
	 */
	public void showMenu(TypedPair pair) {
		TextRenderer valueFont = Config.smallFont;
		int lineHeight = valueFont.lineHeight;
		int width = Config.popupBoard.getWidth() - Config.popupBoard.getWidth() / 20;
		int height = this.defaultBGHeight;
		int left = Config.centerX - width / 2;
		int top = this.panelY;
		String[] names = new String[10];
		int[] scores = new int[10];
		if (Config.reloadLevel) {
			this.selectedTab = Config.difficulty;
		}

		String[] tabNames = Config.scoreNames[this.selectedTab];
		int[] tabScores = Config.levelScores[this.selectedTab];
		int halfFont = valueFont.lineHeight / 2;
		int indent = Config.layoutWidth / 20;
		int headerSpace = height * 30 / 100;
		if (this.arrowSmall == null) {
			this.arrowSmall = GameUtils.loadImage("/difficultyWithHighlightsSmall.png");
		}

		// The small icon image is split into three columns and two rows: one icon per column, with
		// the lower half drawn for the selected tab.
		this.arrowWidth = this.arrowSmall.getWidth() / 3;
		this.arrowHeight = this.arrowSmall.getHeight() / 2;
		this.rowLeftX = left;
		this.rowTopY = top;
		this.rowBlockH = height;
		// The list starts one line below the tab row, and its height fills the rest of the board
		// minus one line: board height - (boxBottom - top) - lineHeight.
		this.listY = this.rowTopY + lineHeight;
		this.listRowY = this.listY + lineHeight / 2;
		this.boxY = this.listRowY + this.arrowHeight + lineHeight;
		this.boxBottom = this.boxY;
		this.listAreaH = this.rowBlockH - (this.boxBottom - this.rowTopY) - lineHeight;
		this.boxHeight = this.listAreaH;
		this.boxX = left;
		this.boxWidth = width;
		if (this.listBox == null) {
			this.listBox = new HighScoreList(tabNames, tabScores, valueFont, left + indent, this.boxBottom,
					width - 10, this.listAreaH);
		} else {
			this.listBox.setItems(tabNames, tabScores);
		}

		this.listBox.insertScore();
		int headerHeight = this.boxBottom - this.rowTopY;
		// listRowY was first used to place boxY and the list. Here it is set again to the row
		// where the three tab icons sit.
		this.listRowY = this.rowTopY + headerHeight / 3 + 3;
		this.columnX = new int[3];
		// Tabs are spaced one and a half icon widths apart around the centre; for example, 30 px
		// icons give a 45 px step.
		int columnStep = this.arrowWidth + this.arrowWidth / 2;
		int middleX = Config.centerX - this.arrowWidth / 2;
		this.columnX[0] = middleX - columnStep;
		this.columnX[1] = middleX;
		this.columnX[2] = middleX + columnStep;
		this.screenMode = 7;
		this.title = this.strings[9];
		this.buildTabBoxes();
		ScreenManager.setSnapshot(pair);
	}

	/**
	 * Keys 1 and 2 cycle the tab through 0 to 2 with wrapping and reload the list; other keys do
	 * nothing.
	 */
	private void moveSelection(int key) {
		if (key == 1) {
			--this.selectedTab;
			if (this.selectedTab < 0) {
				this.selectedTab = 2;
			}

			this.refreshList();
		} else if (key == 2) {
			++this.selectedTab;
			if (this.selectedTab > 2) {
				this.selectedTab = 0;
			}

			this.refreshList();
		}

	}

	/**
	 * Reloads names and scores for the current tab into the existing list; showMenu must have
	 * created it.
	 */
	private void refreshList() {
		this.listBox.setItems(Config.scoreNames[this.selectedTab], Config.levelScores[this.selectedTab]);
		this.listBox.insertScore();
	}

	/**
	 * Draws the board, a filled backdrop for the list, each tab label above its icon and the icon
	 * itself, and then the list on top.
	 */
	private void paintScoreTable(Graphics g) {
		int areaHeight = Config.bottomY - Config.headerHeight - Config.bottomY / 5;
		int headerY = Config.headerHeight + areaHeight / 3 / 2;
		this.paintMenuBox(g, this.rowTopY, this.rowBlockH);
		g.setColor(1908993);
		g.fillRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
		String[] labels = new String[] { strings[11], strings[14], strings[13] };
		int halfWidth = this.arrowWidth / 2;
		int lineHeight = Config.textFont.lineHeight;

		for (int column = 0; column < 3; ++column) {
			this.resetClip(g);
			Config.textFont.drawText(g, labels[column], this.columnX[column] + halfWidth, this.listRowY - lineHeight, 17);
			g.setClip(this.columnX[column], this.listRowY, this.arrowWidth, this.arrowHeight);
			// The clip shows one icon cell. Shifting the image left by column icon widths picks
			// that column's icon, and shifting it up by one icon height shows the selected state.
			if (this.selectedTab == column) {
				g.drawImage(this.arrowSmall, this.columnX[column] - this.arrowWidth * column,
						this.listRowY - this.arrowHeight, 20);
			} else {
				g.drawImage(this.arrowSmall, this.columnX[column] - this.arrowWidth * column, this.listRowY, 20);
			}
		}

		this.resetClip(g);
		this.listBox.paint(g);
	}

	/**
	 * Lays out a three-icon chooser: mode 4 uses the mode icons and labels, mode 5 the difficulty
	 * ones. cursor must already be 0 to 2, since the text under the icons is wrapped from
	 * currentLabels[cursor].
	 */
	public void prepareDifficulty() {
		if (this.screenMode == 4) {
			this.currentImage = this.modeImage;
			this.currentLabels = this.modeLabels;
			this.headerText = this.strings[49];
		} else {
			this.currentImage = this.difficultyImage;
			this.currentLabels = this.difficultyLabels;
			this.headerText = this.strings[10];
		}

		int fontHeight = Config.menuFont.height;
		int lineHeight = Config.textFont.lineHeight;
		this.difficultyHeight = this.currentImage.getHeight() / 2;
		int fourLines = Config.textFont.lineHeight * 4;
		int gap = Config.textFont.lineHeight;
		// panelWidth holds the six-row board height and is passed as the board height in
		// paintDifficulty and paintLevels.
		this.panelWidth = this.defaultBGHeight;
		this.menuWidth = this.panelWidth;
		this.headerY = this.panelY;
		// Screens taller than 240 px leave two text lines above the header instead of one.
		if (Config.screenHeight > 240) {
			this.headerTextY = this.headerY + gap * 2;
		} else {
			this.headerTextY = this.headerY + gap;
		}

		this.itemsY = this.headerTextY + fontHeight;
		this.difficultyRowY = this.itemsY + lineHeight;
		this.infoY = this.difficultyRowY + this.difficultyHeight + gap;
		this.difficultyWidth = this.currentImage.getWidth() / 3;
		this.difficultyX = new int[3];
		// Icons are spaced by their width plus two thirds of it; a 40 px icon gives 40 + 13*2 =
		// 66, so the icons sit 66 px apart around the centre.
		int columnStep = this.difficultyWidth + this.difficultyWidth / 3 * 2;
		int middleX = Config.centerX - this.difficultyWidth / 2;
		this.difficultyX[0] = middleX - columnStep;
		this.difficultyX[1] = middleX;
		this.difficultyX[2] = middleX + columnStep;
		this.panelLeftX = (Config.layoutWidth - Config.popupBoard.getWidth()) / 2;
		this.innerWidth = Config.popupBoard.getWidth();
		this.infoLines = Config.textFont.wrapText(this.currentLabels[this.cursor], this.innerWidth - 20);
		this.buildModeBoxes();
	}

	private void tick() {
	}

	/**
	 * Keys 1 and 2 step the icon with wrapping and rewrap the description only when it changed.
	 * Keys 5 and 6 confirm with menuValues[cursor] and push returnValue.
	 */
	private void moveDifficulty(int key) {
		int previous = this.cursor;
		this.cursor = this.wrapIndex(key, this.cursor, 3);
		if (previous != this.cursor) {
			this.infoLines = Config.textFont.wrapText(this.currentLabels[this.cursor], this.innerWidth - 20);
		}

		if (key == 5 || key == 6) {
			ScreenManager.setSnapshot(Config.undoButton);
			this.pushHistory(this.returnValue);
			this.pendingAction = this.menuValues[this.cursor];
		}

	}

	/**
	 * Moves index one step back on key 1 or forward on key 2, wrapping within 0 to count-1; with
	 * count 3, key 1 on 0 gives 2. Other keys leave it unchanged.
	 */
	private int wrapIndex(int key, int index, int count) {
		if (key == 1) {
			if (--index < 0) {
				index = count - 1;
			}
		} else if (key == 2) {
			index++;
			if (index > count - 1) {
				index = 0;
			}
		}
		return index;
	}

	/**
	 * menuLabels[cursor] is printed under the header, so menuLabels needs at least three entries
	 * here.
	 */
	private void paintDifficulty(Graphics g) {
		this.resetClip(g);
		this.paintMenuBox(g, this.headerY, this.panelWidth);
		this.font.drawText(g, this.headerText, Config.centerX, this.headerTextY, 3);
		Config.textFont.drawText(g, this.menuLabels[this.cursor], Config.centerX, this.itemsY, 3);

		for (int column = 0; column < 3; ++column) {
			g.setClip(this.difficultyX[column], this.difficultyRowY, this.difficultyWidth, this.difficultyHeight);
			if (this.cursor == column) {
				// Same strip layout as the tab icons: the column picks the icon and the lower
				// half is the highlighted state.
				g.drawImage(this.currentImage, this.difficultyX[column] - this.difficultyWidth * column,
						this.difficultyRowY - this.difficultyHeight, 20);
			} else {
				g.drawImage(this.currentImage, this.difficultyX[column] - this.difficultyWidth * column,
						this.difficultyRowY, 20);
			}
		}

		this.resetClip(g);
		int lineCount = this.infoLines.length;
		int lineY = this.infoY;
		int lineHeight = Config.textFont.lineHeight;

		for (int line = 0; line < lineCount; ++line) {
			Config.textFont.drawText(g, this.infoLines[line], Config.centerX, lineY, 3);
			lineY += lineHeight;
		}

		this.resetClip(g);
	}

	/**
	 * Sets up the level slider (mode 6). It starts on the highest level with levelStars above 0,
	 * keeping the previous cursor if there is none, and enforces a minimum level by difficulty
	 * unless all are unlocked. It then sizes the slider and arrows and refreshes the text, soft
	 * keys and hit boxes.
	 */
	public void showLevelSelect() {
		this.minLevel = 0;

		for (int level = 0; level < 25; ++level) {
			if (this.levelStars[level] > 0) {
				this.cursor = level;
			}
		}

		// Difficulty 1 starts at level index 2 and difficulty 2 at index 5; the cursor is raised
		// to that floor.
		if (!this.allUnlocked) {
			if (Config.difficulty == 1) {
				if (this.cursor < 2) {
					this.cursor = 2;
				}

				this.minLevel = 2;
			} else if (Config.difficulty == 2) {
				if (this.cursor < 5) {
					this.cursor = 5;
				}

				this.minLevel = 5;
			}
		}

		int fontHeight = Config.menuFont.height;
		this.gridRowHeight = this.sliderImage.getHeight();
		int fourLines = Config.textFont.lineHeight * 4;
		int gap = Config.textFont.lineHeight;
		int areaHeight = Config.bottomY - Config.headerHeight;
		this.panelWidth = this.defaultBGHeight;
		this.headerY = this.panelY;
		if (Config.screenHeight > 240) {
			this.headerTextY = this.headerY + gap * 2;
		} else {
			this.headerTextY = this.headerY + gap;
		}

		this.gridTop = this.headerTextY + fontHeight;
		this.gridBottomY = this.gridTop + this.gridRowHeight + gap;
		this.panelLeftX = (Config.layoutWidth - Config.popupBoard.getWidth()) / 2;
		this.innerWidth = Config.popupBoard.getWidth();
		this.gridWidth = this.sliderImage.getWidth();
		this.gridLeft = (Config.layoutWidth - this.gridWidth) / 2;
		this.arrowBoxWidth = this.arrowsImage.getWidth() / 2;
		this.arrowBoxHeight = this.arrowsImage.getHeight();
		// The left arrow sits half an arrow width outside the slider's left edge and is vertically
		// centred on the slider.
		this.leftArrowX = this.gridLeft - this.arrowBoxWidth - this.arrowBoxWidth / 2;
		this.arrowY = this.gridTop + (this.sliderImage.getHeight() - this.arrowBoxHeight) / 2;
		int margin = this.gridWidth / 30;
		int innerGridWidth = this.gridWidth - margin * 2;
		int lockWidth = this.lockImage.getWidth();
		int halfSpan = (innerGridWidth - lockWidth) / 2;
		int slots = halfSpan / lockWidth;
		// Worked example: a 180 px slider gives margin 6 and an inner width of 168. A 20 px lock
		// gives halfSpan 74 and slots 3, and 74 % 3 = 2 is under 10, so slots drops to 2 and
		// gridStepX becomes 37.
		this.gridStepX = halfSpan % slots;
		if (this.gridStepX < lockWidth / 2) {
			--slots;
			this.gridStepX = halfSpan / slots;
		}

		this.gridOriginX = Config.centerX;
		this.updateLevelInfo();
		// Key 0 moves nothing but applies the minimum level, builds the info text and sets the
		// soft keys.
		this.moveLevel(0);
		this.buildFreeplayBoxes();
	}

	/**
	 * Builds infoLines for the slider. With all levels unlocked it uses fixed texts. Otherwise the
	 * header names the difficulty, and the body gives the time limit, the best time, a blank line
	 * and one status message.
	 */
	private void updateLevelInfo() {
		if (this.allUnlocked) {
			this.headerText = this.strings[32];
			this.infoText = this.strings[73];
		} else {
			this.headerText = (new String[] { this.strings[11], this.strings[12], this.strings[13] })[Config.difficulty];
			// The stored limit is shown 60 s longer; for example, 90 becomes 150s.
			int timeLimit = GameChallenge.timeLimits[Config.difficulty][this.cursor] + 60;
			int bestTime = Config.bestTimes[this.cursor];
			String bestText = "---";
			// Best times of 1000 or more are shown as ---.
			if (bestTime < 1000) {
				bestText = new StringBuffer().append(bestTime).append("s").toString();
			}

			this.infoText = new StringBuffer()
					.append(GameUtils.replaceWith(this.strings[119], "%1",
							new StringBuffer().append(timeLimit).append("s").toString()))
					.append("\n").toString();
			this.infoText = new StringBuffer()
					.append(this.infoText)
					.append(GameUtils.replaceWith(this.strings[120], "%1", bestText)).append("\n\n").toString();
			// Status: a levelStars entry of 0 adds message 45. Otherwise, a best time under 1000
			// adds message 78 only if it fits on one wrapped line, and any other case adds message
			// 79.
			if (this.levelStars[this.cursor] == 0) {
				this.infoText = new StringBuffer().append(this.infoText).append(this.strings[45]).toString();
			} else if (bestTime < 1000) {
				if (Config.textFont.wrapText(this.strings[78], this.innerWidth - 20).length == 1) {
					this.infoText = new StringBuffer().append(this.infoText).append(this.strings[78]).toString();
				}
			} else {
				this.infoText = new StringBuffer().append(this.infoText).append(this.strings[79]).toString();
			}
		}

		this.infoLines = Config.textFont.wrapText(this.infoText, this.innerWidth - 20);
	}

	private void tickLevels() {
	}

	/**
	 * Keys 1 and 2 step the level without wrapping, clamped to 0 to 24 and then raised to
	 * minLevel. Every call also rebuilds the info text and sets the soft keys from the level
	 * state.
	 */
	private void moveLevel(int key) {
		int levelCount = 25;
		if (key == 1) {
			--this.cursor;
			if (this.cursor < 0) {
				this.cursor = 0;
			}
		} else if (key == 2) {
			++this.cursor;
			if (this.cursor > levelCount - 1) {
				this.cursor = levelCount - 1;
			}
		}

		if (this.cursor < this.minLevel) {
			this.cursor = this.minLevel;
		}

		this.updateLevelInfo();
		if (this.levelStars[this.cursor] > 0) {
			ScreenManager.setSnapshot(Config.backButton);
		} else {
			ScreenManager.setSnapshot(Config.menuButton);
		}

		// Only a level with levelStars above 0 can start; it is stored in Config.currentLevel, and
		// menuValues[0] is reported.
		if ((key == 5 || key == 6) && this.levelStars[this.cursor] > 0) {
			Config.currentLevel = this.cursor;
			ScreenManager.setSnapshot(Config.undoButton);
			this.pendingAction = this.menuValues[0];
		}

	}

	/**
	 * Draws the board, header and slider, the level numbers scrolled around the cursor, the info
	 * lines, and the arrows when pointer events are available.
	 */
	private void paintLevels(Graphics g) {
		this.resetClip(g);
		this.paintMenuBox(g, this.headerY, this.panelWidth);
		this.font.drawText(g, this.headerText, Config.centerX, this.headerTextY, 3);
		g.drawImage(this.sliderImage, this.gridLeft, this.gridTop, 20);
		int slotX = this.gridOriginX;
		int lockOffset = 6;

		// level numbers scroll so that the selected level sits at the slider centre
		for (int level = 0; level < 25; ++level) {
			// x = centre + (level - cursor) * gridStepX; with a step of 37 and cursor 3, level 3
			// is at the centre and level 5 is 74 px right. Levels outside the slider or below
			// minLevel are skipped.
			int x = slotX - this.cursor * this.gridStepX;
			if (x >= this.gridLeft && x <= this.gridLeft + this.gridWidth && level >= this.minLevel) {
				if (this.levelStars[level] > 0) {
					Config.smallFont.drawText(g, new StringBuffer().append(level + 1).append("").toString(), x,
							this.gridTop + this.gridRowHeight / 2, 3);
				} else {
					// Locked levels show the lock centred on the row, with the number 6 px lower.
					g.drawImage(this.lockImage, x, this.gridTop + this.gridRowHeight / 2, 3);
					Config.smallFont.drawText(g, new StringBuffer().append(level + 1).append("").toString(), x,
							this.gridTop + this.gridRowHeight / 2 + lockOffset, 3);
				}
			}

			slotX += this.gridStepX;
		}

		int lineCount = this.infoLines.length;
		int lineY = this.gridBottomY;
		int lineHeight = Config.textFont.lineHeight;

		for (int line = 0; line < lineCount; ++line) {
			Config.textFont.drawText(g, this.infoLines[line], Config.centerX, lineY, 3);
			lineY += lineHeight;
		}

		// Arrows are drawn only when Config.hasPointerEvents is set. The arrow image holds two
		// frames side by side, and the right arrow shows the second frame by drawing the image one
		// frame width left of its clip.
		if (Config.hasPointerEvents) {
			g.setClip(this.leftArrowX, this.arrowY, this.arrowBoxWidth, this.arrowBoxHeight);
			g.drawImage(this.arrowsImage, this.leftArrowX, this.arrowY, 20);
			int rightArrowX = Config.layoutWidth - this.leftArrowX - this.arrowBoxWidth;
			g.setClip(rightArrowX, this.arrowY, this.arrowBoxWidth, this.arrowBoxHeight);
			g.drawImage(this.arrowsImage, rightArrowX - this.arrowBoxWidth, this.arrowY, 20);
		}

		this.resetClip(g);
	}
}
