/*
 * Runs a sliding-piece puzzle on a grid of 7 rows by 8 columns, where each cell holds a piece id
 * or EMPTY_CELL. loadLevel builds the grid from per-column bit masks, taken from built-in data or
 * from a packed level resource, and saves the start position as the first undo snapshot. handleKey
 * selects a piece and pushes it toward another piece in the same line. update then animates the
 * push as a chain: each struck piece slides on until a piece leaves the screen, when cancelMove
 * removes it and saves a new snapshot. render draws the pieces, tutorial arrows and selector,
 * touch input is turned into the same key presses, and save/load write and read the whole board
 * state in one fixed byte order.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Board2 implements Screen {
	public int pieceCount; 
	public boolean failed=false;
	public boolean active = false;
	public boolean blocked;
	public boolean atEdge;
	private boolean ready = false;
	public HintEngine hintSolver; 
	/**
	 * Cell that key input acts on. handleKey keeps the cursor equal to it, but moveCursor and
	 * touches during a slide move only the cursor, and cancelMove copies the cursor back into
	 * these fields.
	 */
	public int pieceRow;
	public int pieceCol;
	public int cursorRow;
	public int cursorCol;
	/**
	 * Cell of the piece currently being moved; movePiece and cancelMove empty this cell when that
	 * piece leaves it.
	 */
	private int slideRow;
	private int slideCol;
	/**
	 * Index into blocks of the picked or moving piece; it changes to each struck piece as a chain
	 * goes on.
	 */
	private byte selectedPiece;
	public int blockCount;
	private Ball[] blocks;
	/**
	 * Indexed grid[row][column]; render, undo and the move rules read piece positions from here
	 * rather than from block coordinates.
	 */
	private byte[][] grid;
	public boolean introPlaying;
	private int introIndex;
	private int introTimer;
	/**
	 * Random order in which the intro reveals block ids.
	 */
	private int[] drawOrder;
	private static byte FIRST_PIECE_ID = 0;	
	private static byte EMPTY_CELL = -1; 
	private int[][] presetLayouts;
	private int[][] presetTiles;
	private int[] presetTileIds;
	/**
	 * Undo snapshots. Entry 0 is the start position and historyCount is the number of valid
	 * entries.
	 */
	private byte[][][] gridHistory;
	public int historyCount = 0;
	/**
	 * One value per grid column; bit r set means a piece at row r of that column.
	 */
	private int[] columnMasks;
	private int[] hintCells;
	private int hintDirections;
	public int originX;
	public int originY;
	public int levelIndex = -1;
	private int savedMarker = -1;
	private static int MODE_IDLE = 0;
	private static int MODE_MOVING = 1;
	private static int MODE_SOLVED = 2;
	private int slideDx;
	private int slideDy;
	public boolean pieceSelected;	
	public boolean sliding;
	private int slideSpeed=0;
	private int stepSize=0;
	private static int[][] DIRECTIONS = { {1,0}, {-1,0}, {0,1}, {0,-1}  };
	private Image arrowRightImage;
	private Image arrowUpImage;
	private Image wrongMoveImage;
	private Image selectorImage;
	private int selectorHalf;
	private int blinkTimer;
	private boolean blinkFlag;
	public int[][] touchRegions;
	/**
	 * Set to 1 for the second built-in mask set, shifting every tutorial cell one column to the
	 * right.
	 */
	private int columnOffset = 0;
	private int slideOffsetX = 0;
	private int slideOffsetY = 0;
	private int arrowCol = -1;
	private int arrowRow = -1;
	private int arrowType = -1;
	/**
	 * Pixel offsets cycled one step per update to bob the tutorial arrow.
	 */
	private int[] bounceOffsets;
	private int bounceIndex;
	private int markCol = -1;
	private int markRow = -1;
	private int markTimer = 0;
	private boolean markVisible;
	private final int markPeriod;
	/**
	 * Press point kept as the origin for drag distance.
	 */
	private int touchX;
	private int touchY;
	private boolean touchActive = false;

	/**
	 * Allocates the 7 by 8 grid and 20 Ball objects that are reused by id for every level; level
	 * content arrives later through beginLevel.
	 */
	public Board2(){
		presetLayouts = new int[][]{
			{16,0,0,0,0,100,0,0},
			{4,0,52,80,64,0,38,0},
			{64,66,0,2,64,33,16,20},
			{0,2,2,64,8,27,34,0},
			{0,0,20,72,64,1,1,50},
			{34,4,3,1,0,32,1,65},
			{0,18,2,17,0,16,24,36},
			{4,1,64,80,16,1,16,9},
			{8,100,0,0,16,1,24,12}
		};
		presetTiles = new int[][]{
			{45,53,37,255},
			{18,16,14,35},
			{52,49,23,18},
			{13,14,11,43},
			{15,34,6,27},
			{7,3,5,47},
			{35,23,37,36},
			{38,37,7,50},
			{41,25,29,30}
		};
		presetTileIds = new int[]{
			117,
			136,
			55,
			140,
			136,
			200,
			162,
			119,
			217
		};
		markPeriod = Config.framesPerSecond;
		bounceOffsets = new int[]{1,2,3,4,5,4,3,2};
		bounceIndex = 0;
		ready = false;
		hintSolver = new HintEngine();
		grid = new byte[7][8];
		blocks = new Ball[20];
		for (int idx=0; idx<20; idx++)
		{
			blocks[idx] = new Ball();
		}
		stepSize = Config.screenHeight / 40;
	}
	public void onResume() {
		Config.state = Config.startState;
		blocked = false;
		atEdge = false;
		// loadImages sets originX and originY, which buildTouchRegions uses, so this order is
		// required.
		loadImages();
		buildTouchRegions();
		if (Config.presetLevels)
		{
		}
		// update and render do nothing until this flag is set.
		ready = true;
	}
	public void beginLevel(int level) {
		active = true;
		introPlaying = false;
		// When skipIntro is set, no level is loaded; playIntro only clears the selection and slide
		// direction on the grid already present.
		if (Config.skipIntro)
		{
			playIntro();
		} else {
			loadLevel(level);
		} 
	}
	/**
	 * Builds grid and blocks from columnMasks, then snapshots the start position as history entry
	 * 0.
	 */
	private void loadLevel(int level) {
		// introTimer starts at 1, so the first piece becomes visible only after the second update
		// call. The first call drops the timer to 0 and the second drops it below 0, which raises
		// introIndex to 1.
		introPlaying = true;
		introIndex = 0;
		introTimer = 1;
		boolean preset = Config.presetLevels;
		// layout masks are always read column by column
		int layout = 1; 
		// Rotations for preset ids 0 to 3; both built-in mask sets have exactly four bits set.
		int[] selectedLayout = {1,2,0,3};
		int idx;
		int orient;
		if (preset)
		{
			columnOffset = 0; 
			if (layout == 0)
			{
				columnMasks = new int[] {32,0,0,68,32,0,0,0};
			} else {
				// Worked decode: mask 8 at index 2 puts id 0 at row 3 column 2. Mask 17 at index 6
				// puts id 1 at row 0 and id 2 at row 4 of column 6. Mask 8 at index 7 puts id 3 at
				// row 3 column 7.
				columnMasks = new int[] {0,0,8,0,0,0,17,8};
				columnOffset = 1; 
			}
			hintCells = new int[] {255,255,255,255};
			hintDirections = 1; 
			pieceRow = 0;
			// With columnOffset 1 this is row 0 column 6, the cell of piece 1.
			pieceCol = 5+columnOffset;
			cursorRow = pieceRow;
			cursorCol = pieceCol;
			arrowRow = -1;
			arrowCol = -1;
			markRow = -1;
			markCol = -1;
			sliding = false;
			slideSpeed = 0;
			slideOffsetX = 0;
			slideOffsetY = 0;
		} else { 
			String levelFile = "/compactLevelData.dat";
			loadLevelData(levelFile);
		}
		pieceCount = 0;
		// Colours come from three random permutations of 5 joined into 15 entries. Pieces with ids
		// 15 and up get an independent random colour instead.
		int condition = 15;
		int[] colorOrder1 = GameUtils.randomPermutation(5);
		int[] colorOrder2 = GameUtils.randomPermutation(5);
		int[] colorOrder3 = GameUtils.randomPermutation(5);
		int[] allColors  = new int[condition];
		for (idx=0; idx<5; idx++)
		{
			allColors[idx] = colorOrder1[idx];
		}
		for (idx=0; idx<5; idx++)
		{
			allColors[idx + 5] = colorOrder2[idx];
		}
		for (idx=0; idx<5; idx++)
		{
			allColors[idx + 10] = colorOrder3[idx];
		}
		int bitpiece = 0;
		byte piece_id = FIRST_PIECE_ID;
		if (layout != 0)
		{
			// Reads bits 0 to 6 of each mask, one per row. Ids are handed out in mask order and
			// top to bottom within a column. A negative mask from readByte still decodes
			// correctly, because % 2 gives -1 for odd negatives and >> keeps the low bits.
			byte[][] gridLayout = new byte[8][7];
			int row;
			int currentBit;
			for (row=0; row<8; row++)
			{
				currentBit = columnMasks[row];
				for (int column=0; column<7; column++)
				{
					if (currentBit % 2 != 0)
					{
						gridLayout[row][column] = piece_id;
						piece_id++;
					} else {
						gridLayout[row][column] = EMPTY_CELL;
					}
					currentBit = currentBit >> 1;
				}
			}
			pieceCount = piece_id;
			blockCount = piece_id;
			int slot = 0;
			// Transposes the decoded masks into grid[row][column]. Block x and y are
			// board-relative pixels at 36 per cell, and the board origin is stored separately in
			// cellX and cellY.
			for (row=0; row<7; row++)
			{
				for (int column=0; column<8; column++)
				{
					if (row >= 7)
					{
						grid[row][column] = EMPTY_CELL;
						continue;
					} 
					int id = gridLayout[column][row];
					grid[row][column] = (byte) id;
					if (id == EMPTY_CELL)
					{
						continue;
					}
					blocks[id].reset();
					blocks[id].x = column * 36;
					blocks[id].y = row * 36;
					blocks[id].cellX = originX;
					blocks[id].cellY = originY; 
					if (preset)
					{
						blocks[id].color = id;
						blocks[id].rotation = selectedLayout[id];
					} else	{
						if (id < allColors.length)
						{
							blocks[id].color = allColors[id];
						} else {
							blocks[id].color = GameUtils.nextInt(5);
						}
						orient = GameUtils.nextInt(4);
						blocks[id].rotation = orient;
					}
					blocks[id].animMode = Ball.ANIM_NONE;
					blocks[id].frame = 0;
				}
			}
		} else { 
			for (int row=0; row<7; row++)
			{
				if (row < 8)
				{
					bitpiece = columnMasks[row];
				}
				for (int column=0; column<8; column++)
				{
					if (row >= 8)
					{
						grid[row][column] = EMPTY_CELL;
					} else if (column < 7) {
						int piece = bitpiece % 2;
						if (piece != 0)
						{
							grid[row][column] = piece_id;
							blocks[piece_id].reset();
							blocks[piece_id].x = column * 36;
							blocks[piece_id].y = row * 36; 
							blocks[piece_id].cellX = originX;
							blocks[piece_id].cellY = originY;
							if (preset)
							{
								blocks[piece_id].color = piece_id;
								blocks[piece_id].rotation = selectedLayout[piece_id];
							} else {
								if (piece_id < allColors.length)
								{
									blocks[piece_id].color = allColors[piece_id];
								} else {
									blocks[piece_id].color = GameUtils.nextInt(5);
								}
								orient = GameUtils.nextInt(4);
								blocks[piece_id].rotation = orient;
							}
							blocks[piece_id].animMode = Ball.ANIM_NONE;
							blocks[piece_id].frame = 0;
							piece_id++;
						} else {
							grid[row][column] = EMPTY_CELL;
						}
						bitpiece = bitpiece >> 1;
					} else {
						grid[row][column] = EMPTY_CELL;
					}
				}
			}
			pieceCount = piece_id;
			blockCount = piece_id;
		}
		// Outside preset mode the cursor starts on piece 0, which is the lowest set bit of the
		// lowest non-zero mask.
		if (!preset)
		{
			byte currentBit = (byte) GameUtils.nextInt(blockCount);
			currentBit = FIRST_PIECE_ID;
			pieceRow = blocks[currentBit].y / 36;
			pieceCol = blocks[currentBit].x / 36;
			cursorRow = pieceRow;
			cursorCol = pieceCol;
		}
		drawOrder = GameUtils.randomPermutation(blockCount);
		hintSolver.generateHints(hintCells, hintDirections, blockCount, level);
		// Resetting the count before saveHistory makes the start position entry 0, which undo
		// never removes.
		historyCount = 0;
		saveHistory();
		pieceSelected = false;
		slideDx = 0;
		slideDy = 0;
		Config.stateDirty = true;
	}
	private void playIntro(){
		printGrid(0, grid);
		pieceSelected = false;
		slideDx = 0;
		slideDy = 0;
	}
	/**
	 * Level records are 14 bytes: a marker byte, 8 signed column masks, 4 unsigned hint cells for
	 * the hint engine, and a byte of hint directions. Example: world 1, level 3 gives record 103,
	 * so 1442 bytes are skipped. If reading fails, the exception is swallowed and the previous
	 * masks stay in place.
	 */
	private void loadLevelData(String levelFile){
		byte[] data = GameUtils.readResource(levelFile, this);
		int marker;
		try
		{
			ByteArrayInputStream stream = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(stream);
			int levelSize = 14;
			int levelsPerWorld = 100;
			int offset = -1;
			// levelProgress holds the next record index for the current world. Values of 100 or
			// more wrap back to 0.
			levelIndex = Config.levelProgress[Config.currentLevel];
			if (levelIndex >= levelsPerWorld)
			{
				levelIndex = 0;
			}
			offset = levelIndex + levelsPerWorld * Config.currentLevel;
			int skipBytes = levelSize * offset;
			dis.skipBytes(skipBytes);
			marker = dis.readByte();
			// Skips ahead while a record repeats the marker of the previously loaded one, reading
			// only the marker of each record, and stops at index 99. savedMarker starts at -1.
			while (savedMarker == marker && levelIndex != levelsPerWorld-1) 
			{
				dis.skipBytes(levelSize - 1);
				levelIndex++;
				marker = dis.readByte();
			}
			columnMasks = new int[8];
			for (int idx=0; idx<8; idx++)
			{
				int currentBit = dis.readByte();
				columnMasks[idx] = currentBit;
			}
			hintCells = new int[4];
			for (int idx=0; idx<4; idx++)
			{
				int mask = dis.readUnsignedByte();
				hintCells[idx] = mask;
			}
			hintDirections = dis.readUnsignedByte();
			savedMarker = marker;
			dis.close();
			// Stores the index after the one just read; for example, loading index 3 stores 4.
			Config.levelProgress[Config.currentLevel] = (byte)(levelIndex+1);
		} catch (Exception e)
		{
		}
	}
	// key codes: 1 left, 2 right, 3 up, 4 down, 5 and 6 select, 28 undo, 29 hint
	public void handleKey(int key) {
		// All key input is ignored during the intro reveal and while a slide runs.
		if (introPlaying)
		{
			return;
		}
		if (sliding)
		{
			return;
		}
		// Keys 5 and 6 toggle selection, and only an occupied cell can be picked. The move block
		// below then sees no direction key and changes nothing.
		if (key == 6 || key == 5)
		{
			if (pieceSelected)
			{
				pieceSelected = false;
			} else {
				if (grid[pieceRow][pieceCol] != EMPTY_CELL)
				{
					pickUpPiece(pieceRow, pieceCol);
				}
			}
		} else if(key == 29){
			if (hintSolver.canHint()) { 
				applyHint();
				Config.soundRequest = 4;
			} else if (hintSolver.hintEnabled) {
				if (PuzzleGame.autoSolve) {
					applyHint();
					Config.soundRequest = 4;
				} else {
					Config.soundRequest = 3;
				}
			} else {
			Config.soundRequest = 3;
			}
		} else if (key == 28)
		{
			undo();
		}
		// With a piece selected, a direction starts a move only if the adjacent cell is empty and
		// another piece lies further along that line. The piece then slides to the cell just
		// before that piece. Example: a piece at row 0 column 6 pushed left, with column 5 empty
		// and a piece at column 2, slides to column 3.
		boolean moving = false;
		if (pieceSelected)
		{
			blocked = false;
			atEdge = false;
			int nextPiece;
			if (key == 1) 
			{
				if (pieceCol == 0)
				{
					atEdge = true;
					Config.soundRequest = 3;
				} else if (grid[pieceRow][pieceCol-1] == EMPTY_CELL) {
					moving = false;
					for (int n = pieceCol - 2; n >= 0; n--)
					{
						nextPiece = grid[pieceRow][n];
						if (nextPiece != EMPTY_CELL)
						{
							moving = true;
							slideRow = pieceRow;
							slideCol = pieceCol;
							// Direction codes passed to beginSlide are 1 left, 0 right, 3 up and 2
							// down; update and applyHint use the same codes.
							beginSlide(slideRow, slideCol, slideRow, n + 1, 1);
							break;
						}
					}
					if (moving)
					{
						slideDx = -1;
						slideDy = 0;
						sliding = true;
						Config.soundRequest = 6;
					} else {
						atEdge = true;
						Config.soundRequest = 3;
					}
				} else {
					blocked = true;
					Config.soundRequest = 3;
				}
			} else if (key == 2) {
				if (pieceCol == 7)
				{
					atEdge = true;
					Config.soundRequest = 3;
				} else if (grid[pieceRow][pieceCol+1] == EMPTY_CELL) {
					moving = false;
					for (int n = pieceCol + 2; n < 8; n++)
					{
						nextPiece = grid[pieceRow][n];
						if (nextPiece != EMPTY_CELL)
						{
							moving = true;
							slideRow = pieceRow;
							slideCol = pieceCol;
							beginSlide(slideRow, slideCol, slideRow, n - 1, 0);
							break;
						}
					}
					if (moving)
					{
						slideDx = 1;
						slideDy = 0;
						sliding = true;
						Config.soundRequest = 6;
					} else {
						atEdge = true;
						Config.soundRequest = 3;
					}
				} else {
					blocked = true;
					Config.soundRequest = 3;
				}
			} else if (key == 3) {
				if (pieceRow == 0)
				{
					atEdge = true;
					Config.soundRequest = 3;
				} else if (grid[pieceRow-1][pieceCol] == EMPTY_CELL) {
					moving = false;
					for (int n = pieceRow - 2; n >= 0; n--)
					{
						nextPiece = grid[n][pieceCol];
						if (nextPiece != EMPTY_CELL)
						{
							moving = true;
							slideRow = pieceRow;
							slideCol = pieceCol;
							beginSlide(slideRow, slideCol, n + 1, slideCol, 3);
							break;
						}
					}
					if (moving)
					{
						slideDx = 0;
						slideDy = -1;
						sliding = true;
						Config.soundRequest = 6;
					} else {
						atEdge = true;
						Config.soundRequest = 3;
					}
				} else {
					blocked = true;
					Config.soundRequest = 3;
				}
			} else if (key == 4) {
				if (pieceRow == 6)
				{
					atEdge = true;
					Config.soundRequest = 3;
				} else if (grid[pieceRow+1][pieceCol] == EMPTY_CELL) {
					moving = false;
					for (int n = pieceRow + 2; n < 7; n++)
					{
						nextPiece = grid[n][pieceCol];
						if (nextPiece != EMPTY_CELL)
						{
							moving = true;
							slideRow = pieceRow;
							slideCol = pieceCol;
							beginSlide(slideRow, slideCol, n - 1, slideCol, 2);
							break;
						}
					}
					if (moving)
					{
						slideDx = 0;
						slideDy = 1;
						sliding = true;
						Config.soundRequest = 6;
					} else {
						atEdge = true;
						Config.soundRequest = 3;
					}
				} else {
					blocked = true;
					Config.soundRequest = 3;
				}
			}
			// A blocked or edge attempt drops the selection, so the player must pick the piece
			// again.
			if (blocked || atEdge)
			{
				pieceSelected = false;
			}
		} else {
			// Without a selection, arrows move the cursor with wrap-around; for example, left from
			// column 0 goes to column 7, and up from row 0 goes to row 6.
			if (key == 1)
			{
				pieceCol--;
			} else if (key == 2) {
				pieceCol++;
			} else if (key == 3) {
				pieceRow--;
			} else if (key == 4) {
				pieceRow++;
			}
			if (pieceCol < 0)
			{
				pieceCol = 7;
			} else if (pieceCol >= 8) {
				pieceCol = 0;
			}
			if (pieceRow < 0)
			{
				pieceRow = 6;
			} else if (pieceRow >= 7) {
				pieceRow = 0;
			}
			cursorRow = pieceRow;
			cursorCol = pieceCol;
		}
		playFeedback();
	}
	/**
	 * Cursor-only movement with the same wrapping as handleKey. Used while a slide is running, when
	 * handleKey ignores input.
	 */
	public void moveCursor(int key) {
		if (key == 1)
		{
			cursorCol--;
		} else if (key == 2) {
			cursorCol++;
		} else if (key == 3) {
			cursorRow--;
		} else if (key == 4) {
			cursorRow++;
		}
		if (cursorCol < 0)
		{
			cursorCol = 7;
		} else if (cursorCol >= 8) {
			cursorCol = 0;
		}
		if (cursorRow < 0)
		{
			cursorRow = 6;
		} else if (cursorRow >= 7) {
			cursorRow = 0;
		}
	}
	public void update() {
		if (!ready)
		{
			return;
		}
		// The selector blinks, changing phase every framesPerSecond / 10 + 1 frames.
		blinkTimer--;
		if (blinkTimer < 0)
		{
			blinkFlag = !blinkFlag;
			blinkTimer = Config.framesPerSecond / 10;
		}
		if (Config.presetLevels)
		{
			bounceIndex++;
			if (bounceIndex >= bounceOffsets.length)
			{
				bounceIndex = 0;
			}
			// The mark stays visible for 2 * markPeriod + 1 frames and hidden for markPeriod + 1
			// frames, since the visible phase gets its period added twice.
			markTimer--;
			if (markTimer < 0)
			{
				markVisible = (markVisible == false);
				markTimer = markPeriod;
				if (markVisible)
				{
					markTimer += markPeriod;
				}
			}
		}
		if (introPlaying)
		{
			introTimer--;
			// Reveals one more piece every framesPerSecond / 8 + 1 frames until all blockCount pieces
			// are shown.
			if (introTimer < 0)
			{
				introIndex++;
				if (introIndex < blockCount)
				{
					introTimer = Config.framesPerSecond / 8;
				} else {
					introPlaying = false;
				}
			}
		}
		if (sliding)
		{
			// Base speed scales with screen height: 2 up to 240 pixels, 4 up to 400, and 8 above
			// that.
			if (Config.screenHeight <= 240)
			{
				slideSpeed = 2;
			} else if (Config.screenHeight <= 400) {
				slideSpeed = 4;
			} else {
				slideSpeed = 8;
			}
			// Offsets accumulate, so each frame moves further than the last. Starting from 0 at
			// speed 2, a rightward slide moves 2, 4 and 6 pixels in its first three frames.
			slideOffsetX += slideDx * slideSpeed;
			slideOffsetY += slideDy * slideSpeed;
			if (slideDx != 0)
			{
				blocks[selectedPiece].x += slideOffsetX;
			} else {
				blocks[selectedPiece].y += slideOffsetY;
			}
			Ball.STEP_SMALL = 2;
		}
		// Every block updates each frame. Only the moving one rolls, facing the same direction
		// codes that beginSlide uses.
		for (int idx=0; idx<blockCount; idx++)
		{
			if (idx == selectedPiece && sliding)
			{
				blocks[idx].rolling = true;
				blocks[idx].update();
				if (slideDx < 0)
				{
					blocks[idx].dir = 1;
				} else if (slideDx > 0) {
					blocks[idx].dir = 0;
				} else if (slideDy < 0) {
					blocks[idx].dir = 3;
				} else if (slideDy > 0) {
					blocks[idx].dir = 2;
				}
				continue;
			}
			blocks[idx].rolling = false;
			blocks[idx].update();
		}
		// homeX and homeY hold the target cell. When the target is on the board and the block
		// reaches destX or destY, it snaps there and movePiece commits it. The piece in the next
		// cell then becomes selectedPiece and slides on toward the next piece, or toward the
		// off-board cell -1, 8 or 7.
		if (sliding)
		{
			int limit;
			int row = blocks[selectedPiece].y / 36;
			int col = blocks[selectedPiece].x / 36;
			if (slideDx < 0)
			{
				row = blocks[selectedPiece].homeY;
				col = blocks[selectedPiece].homeX;
				// A target of column -1 is off the board. Removal waits until the block is a full
				// cell past the left edge.
				if (col - 1 < 0)
				{
					if (blocks[selectedPiece].x < 0 - 36)
					{
						cancelMove();
					}
				} else if (blocks[selectedPiece].x <= blocks[selectedPiece].destX) {
					blocks[selectedPiece].x = blocks[selectedPiece].destX;
					movePiece(row, col);
					slideRow = row;
					slideCol = col - 1;
					selectedPiece = grid[slideRow][slideCol];
					boolean keepMoving = false;
					// Scans beyond the struck piece for the next piece it would stop against.
					for (int i = slideCol - 1; i >= 0; i--)
					{
						if (grid[slideRow][i] != EMPTY_CELL)
						{
							keepMoving = true;
							limit = i + 1;
							beginSlide(slideRow, slideCol, slideRow, limit, -1);
							break;
						}
					}
					if (!keepMoving)
					{
						beginSlide(slideRow, slideCol, slideRow, -1, -1);
					}
				}
			} else if (slideDx > 0) {
				row = blocks[selectedPiece].homeY;
				col = blocks[selectedPiece].homeX;
				if (col + 1 < 8)
				{
					if (blocks[selectedPiece].x >= blocks[selectedPiece].destX) {
						blocks[selectedPiece].x = blocks[selectedPiece].destX;
						movePiece(row, col);
						slideRow = row;
						slideCol = col + 1;
						selectedPiece = grid[slideRow][slideCol];
						boolean keepMoving = false;
						for (int i = slideCol + 1; i < 8; i++)
						{
							if (grid[slideRow][i] != EMPTY_CELL)
							{
								keepMoving = true;
								limit = i - 1;
								beginSlide(slideRow, slideCol, slideRow, limit, -1);
								break;
							}
						}
						if (!keepMoving)
						{
							beginSlide(slideRow, slideCol, slideRow, 8, -1);
						}
					}
				} else if (blocks[selectedPiece].x > Config.screenWidth) {
					cancelMove();
				}
			} else if (slideDy < 0) {
				row = blocks[selectedPiece].homeY;
				col = blocks[selectedPiece].homeX;
				if (row - 1 < 0)
				{
					if (blocks[selectedPiece].y < 0 - 36)
					{
						cancelMove();
					}
				} else if (blocks[selectedPiece].y <= blocks[selectedPiece].destY) {
					blocks[selectedPiece].y = blocks[selectedPiece].destY;
					movePiece(row, col);
					slideRow = row - 1;
					slideCol = col;
					selectedPiece = grid[slideRow][slideCol];
					boolean keepMoving = false;
					for (int i = slideRow - 1; i >= 0; i--)
					{
						if (grid[i][slideCol] != EMPTY_CELL)
						{
							keepMoving = true;
							limit = i + 1;
							beginSlide(slideRow, slideCol, limit, slideCol, -1);
							break;
						}
					}
					if (!keepMoving)
					{
						beginSlide(slideRow, slideCol, -1, slideCol, -1);
					}
				}
			} else if (slideDy > 0) {
				row = blocks[selectedPiece].homeY;
				col = blocks[selectedPiece].homeX;
				if (row + 1 < 7)
				{
					if (blocks[selectedPiece].y >= blocks[selectedPiece].destY) {
						blocks[selectedPiece].y = blocks[selectedPiece].destY;
						movePiece(row, col);
						slideRow = row + 1;
						slideCol = col;
						selectedPiece = grid[slideRow][slideCol];
						boolean keepMoving = false;
						for (int i = slideRow + 1; i < 7; i++)
						{
							if (grid[i][slideCol] != EMPTY_CELL)
							{
								keepMoving = true;
								limit = i - 1;
								beginSlide(slideRow, slideCol, limit, slideCol, -1);
								break;
							}
						}
						if (!keepMoving)
						{
							beginSlide(slideRow, slideCol, 7, slideCol, -1);
						}
					}
				} else if (blocks[selectedPiece].y > Config.screenHeight) {
					cancelMove();
				}
			}
		}
	}
	public void render(Graphics g) {
		if (!ready)
		{
			return;
		}
		int n;
		// During the intro only the first introIndex ids of drawOrder are drawn, and the method
		// returns early, skipping the grid, arrows and selector.
		if (introPlaying)
		{
			for (int idx=0; idx<blockCount; idx++) 
			{
				if (idx ==introIndex)
				{
					return;
				}
				n = drawOrder[idx];
				blocks[n].paint(g);
			}
		}
		// Drawing goes through the grid, so pieces removed from it are not painted even though
		// their Ball objects remain.
		for (int row=0; row<7; row++)
		{
			for (int column=0; column<8; column++)
			{
				n = grid[row][column];
				if (n != EMPTY_CELL)
				{
					blocks[n].paint(g);
				}
			}
		}
		if (Config.presetLevels && wrongMoveImage != null && arrowRightImage != null)
		{
			int arrowX = 0;
			int arrowY = 0;
			if (arrowCol != -1 && arrowRow != -1) 
			{
				// Anchor 3 is HCENTER|VCENTER in MIDP, and adding 18 centres the image in a
				// 36-pixel cell.
				arrowX = originX + arrowCol * 36 + 18;
				arrowY = originY + arrowRow * 36 + 18;
				// The bounce shifts types 0 and 1 horizontally and types 2 and 3 vertically.
				int offset = bounceOffsets[bounceIndex];
				switch (arrowType) 
				{
					case 0:
						g.drawImage(arrowRightImage, arrowX + offset, arrowY, 3);
						break;
					case 1:
						GameUtils.drawImageDirect(g, arrowRightImage, arrowX + offset, arrowY, 3, 0, 0, arrowRightImage.getWidth(), arrowRightImage.getHeight());
						break;
					case 2:
						if (arrowUpImage != null) 
						{
							GameUtils.drawImageMirrored(g, arrowUpImage, arrowX, arrowY + offset, 3, 0, 0, arrowRightImage.getWidth(), arrowRightImage.getHeight());
						} else {
							GameUtils.drawRegionRot90(g, arrowRightImage, arrowX, arrowY + offset, 3, 0, 0, arrowRightImage.getWidth(), arrowRightImage.getHeight());
						}
						break;
					case 3:
						if (arrowUpImage != null) 
						{
							g.drawImage(arrowUpImage, arrowX, arrowY + offset, 3);
						} else {
							GameUtils.drawRegionRot270(g, arrowRightImage, arrowX, arrowY + offset, 3, 0, 0, arrowRightImage.getWidth(), arrowRightImage.getHeight());
						}
						break;
					default:
						break;
				} 
			} 
			if (markVisible && markCol != -1 && markRow != -1) 
			{
				arrowX = originX + markCol * 36 + 18;
				arrowY = originY + markRow * 36 + 18;
				g.drawImage(wrongMoveImage, arrowX, arrowY, 3);
			} 
		} 
		if (active)
		{
			// The selector is drawn only while more than one piece remains.
			if (pieceCount > 1)
			{
				int selectorX = cursorCol * 36 + originX;
				int selectorY = cursorRow * 36 + originY;
				// The selector image holds two frames side by side, each selectorHalf wide, and
				// the clip shows just one. Drawing at x - selectorHalf shows the right frame. A
				// selected piece shows the left frame steadily; otherwise the frames alternate
				// with blinkFlag.
				g.setClip(selectorX, selectorY, selectorHalf, selectorHalf);
				if (pieceSelected)
				{
					g.drawImage(selectorImage, selectorX, selectorY, 20);
				} else if (blinkFlag) {
					g.drawImage(selectorImage, selectorX - selectorHalf, selectorY, 20);
				} else {
					g.drawImage(selectorImage, selectorX, selectorY, 20);
				}
			}
		}
		// Restores the full-screen clip after the selector clip.
		GameUtils.clipToScreen(g);
	}
	public String getHintLabel() {
		// Caps the label at one digit; for example, 12 hints shows "9".
		if (hintSolver.totalHints > 9)
		{
			return "9";
		}
		return hintSolver.totalHints + "";
	}
	/**
	 * Each image is loaded only while its field is null. The board origin is fixed at 36 pixels
	 * from the left and at the header height from the top; drawing positions and touch regions are
	 * derived from it.
	 */
	public void loadImages() {
		if (arrowRightImage == null)
		{
			arrowRightImage = GameUtils.loadImage("/arrow_right.png");
		}
		if (arrowUpImage == null) {
			arrowUpImage = GameUtils.loadImage("/arrow_up.png");
		}
		if (wrongMoveImage == null)
		{
			wrongMoveImage = GameUtils.loadImage("/wrong_move.png");
		}
		if (selectorImage == null) {
			selectorImage = GameUtils.loadImage("/selector1.png");
		}
		selectorHalf = selectorImage.getWidth() / 2;
		blocks[0].loadImages();
		originX = 36;
		originY = Config.headerHeight+0;
	}
	/**
	 * Empties the old cell before writing the new one, so the piece survives even when both are
	 * the same cell. Offsets are reset to 2 ahead of the next leg of the chain.
	 */
	private void movePiece(int row, int col) {
		slideSpeed = 2;
		slideOffsetX = 2;
		slideOffsetY = 2;
		grid[slideRow][slideCol] = EMPTY_CELL;
		grid[row][col] = selectedPiece;
		blocks[selectedPiece].x = col * 36;
		blocks[selectedPiece].y = row * 36;
	}
	/**
	 * Marks the selection and snaps the block to its cell so a following slide starts from exact
	 * cell coordinates.
	 */
	private void pickUpPiece(int row, int col){
		pieceSelected = true;
		slideRow = row;
		slideCol = col;
		selectedPiece = grid[slideRow][slideCol];
		blocks[selectedPiece].x = slideCol * 36;
		blocks[selectedPiece].y = slideRow * 36;
	}
	/**
	 * destX and destY are pixel targets, while homeX and homeY are cell indices that may be -1, 7
	 * or 8 for off-board targets. Chained legs pass -1 as the direction, so only the player's
	 * opening push reaches recordHint.
	 */
	private void beginSlide(int row, int col, int targetRow, int targetCol, int dir) {
		blocks[selectedPiece].x = col * 36;
		blocks[selectedPiece].y = row * 36;
		blocks[selectedPiece].destX = targetCol * 36;
		blocks[selectedPiece].destY = targetRow * 36;
		blocks[selectedPiece].homeX = targetCol;
		blocks[selectedPiece].homeY = targetRow;
		if (dir != -1)
		{
			hintSolver.recordHint(row, col, dir);
		}
	}
	/**
	 * Runs when a piece has passed the screen edge. A push ends only here, so each finished push
	 * removes one piece from the grid and adds one snapshot, through saveHistory, which also
	 * recounts pieceCount.
	 */
	private void cancelMove() {
		if (Config.presetLevels) 
		{
			blocks[selectedPiece].frame = 0;
		}
		slideDx = 0;
		slideDy = 0;
		slideSpeed = 0;
		slideOffsetX = 0;
		slideOffsetY = 0;
		grid[slideRow][slideCol] = EMPTY_CELL;
		pieceSelected = false;
		sliding = false;
		pieceRow = cursorRow;
		pieceCol = cursorCol;
		saveHistory();
		printGrid(0, grid);
		failed = true;
		Config.stateDirty = true;
		playFeedback();
	}
	/**
	 * Chooses which Config button value goes to ScreenManager.setSnapshot: the undo button while
	 * moving, the hint button on an occupied cursor cell, and the ok button on an empty one. In
	 * preset mode it does nothing.
	 */
	private void playFeedback() {
		if (!Config.presetLevels)
		{
			if (sliding || slideDx != 0 || slideDy != 0) 
			{
				ScreenManager.setSnapshot(Config.undoButton);
			} else {
				if (active)
				{
					if (pieceCount > 1)
					{
						if (grid[pieceRow][pieceCol] != EMPTY_CELL)
						{
							ScreenManager.setSnapshot(Config.hintButton);
						} else {
							ScreenManager.setSnapshot(Config.okButton);
						}
					}
				}
			}
		}
	}
	/**
	 * The first four hints come from the engine's prepared list; later ones are solved from the
	 * current grid through loadBoard.
	 */
	private void applyHint() {
		int row = -1;
		int col = -1;
		int dir = -1;
		if (hintSolver.currentHint < 4)
		{
			int[] hint = hintSolver.nextHint();
			row = hint[0];
			col = hint[1];
			cursorRow = row;
			cursorCol = col;
			pieceRow = row;
			pieceCol = col; 
			dir = hint[2];
		} else {
			hintSolver.loadBoard(grid);
			row = hintSolver.targetRow;
			col = hintSolver.targetCol;
			cursorRow = row;
			cursorCol = col;
			pieceRow = row;
			pieceCol = col; 
			dir = hintSolver.targetDir;
		}
		if (dir != -1)
		{
			// pickUpPiece sets pieceSelected, so the re-entered handleKey takes the move branch.
			// sliding is false here because handleKey returns early while a slide runs.
			pickUpPiece(row, col);
			// Maps direction codes back to keys: 0 becomes key 2 (right), 1 becomes key 1 (left),
			// 2 becomes key 4 (down), and 3 becomes key 3 (up).
			int[] KEY_ARRAY = {2, 1, 4, 3};
			int key = KEY_ARRAY[dir];
			handleKey(key);
		} else {
			// An invalid direction parks the cursor at 0,0 and steps currentHint back.
			pieceCol = 0;
			pieceRow = 0;
			cursorRow = pieceRow;
			cursorCol = pieceCol; 
			hintSolver.currentHint--;
			GameUtils.log("HINT ERROR! HINT ERROR! HINT ERROR! HINT ERROR! HINT ERROR! HINT ERROR! HINT ERROR!");
		}
	}
	/**
	 * Stores a fresh copy, so later grid edits cannot change a saved snapshot. It is called only
	 * from loadLevel and cancelMove.
	 */
	private void saveHistory() {
		if (gridHistory == null)
		{
			historyCount = 0;
			gridHistory = new byte[20][7][8];
		} else if (historyCount >= gridHistory.length) {
		}
		pieceCount = 0;
		byte[][] gridcopy = new byte[7][8];
		for (int row=0; row<7; row++)
		{
			for (int column=0; column<8; column++)
			{
				gridcopy[row][column] = grid[row][column];
				if (grid[row][column] != EMPTY_CELL)
				{
					pieceCount++;
				}
			}
		}
		gridHistory[historyCount] = gridcopy;
		historyCount++;
	}
	/**
	 * With one entry left only the start position remains, so there is nothing to undo. Otherwise
	 * it drops the current snapshot and restores the one below it, recounting pieceCount, and keeps
	 * the hint engine in step through undoMove.
	 */
	public void undo()	{
		if (historyCount <= 1)
		{
		} else {
			Config.soundRequest = 5;
			historyCount--;
			int index = historyCount - 1;
			byte[][] histgrid = gridHistory[index];
			byte n;
			pieceCount = 0;
			for (int row=0; row<7; row++)
			{
				for (int column=0; column<8; column++)
				{
					n = histgrid[row][column];
					grid[row][column] = n;
					if (n != EMPTY_CELL)
					{
						pieceCount++;
						// Pieces restored to the grid get pixel positions recomputed from their
						// cells.
						blocks[n].x = column * 36;
						blocks[n].y = row * 36;
					}
				}
			}
			hintSolver.undoMove();
		}
		// The selection is dropped even when there was nothing to undo.
		pieceSelected = false;
	}
	private void printGrid(int phase, byte[][] grid) {
		for (int row=0; row<7; row++)
		{
			String line = "";	
			for (int column=0;column<8;column++)
			{
				line = ".";
				if (grid[row][column] != EMPTY_CELL)
				{
				line = grid[row][column]+"";	
				}
			}
		}
	}
	/**
	 * Selects the piece at row 0, column 5 + columnOffset and pushes it down. On the second
	 * built-in grid, column 6 holds pieces at rows 0 and 4, so piece 1 slides to row 3 and strikes
	 * piece 2.
	 */
	public void resetCursor() {
		markRow = -1;
		markCol = -1;
		pieceRow = 0;
		pieceCol = 5+columnOffset;
		cursorRow = pieceRow;
		cursorCol = pieceCol;
		handleKey(5);
		handleKey(4);
	}
	/**
	 * Stops any slide without committing it, drops the selection, then rewrites cells directly.
	 * With covered set, piece 2 is placed at row 3, column 5 + columnOffset, row 4 of that column
	 * is emptied, and block 1 is parked off screen at -500,-500.
	 */
	public void showTutorial() {
		if (sliding)
		{
			sliding = false;
			slideDx = 0;
			slideDy = 0;
			slideSpeed = 0;
			slideOffsetX = 0;
			slideOffsetY = 0;
			blocks[0].frame = 0;
		}
		if (pieceSelected)
		{
			handleKey(5);
		}
		int movingRow = 2;
		boolean covered = true;
		int piece;
		if (covered)
		{
			piece = 2;
		} else {
			piece = 0;
		}
		int blocker;
		grid[piece][5+columnOffset] = EMPTY_CELL; 
		grid[3][5+columnOffset] = (byte) piece; 
		blocks[piece].y = 3 * 36;
		blocks[piece].x = (5+columnOffset) * 36;
		if (covered)
		{
			blocker = 1;
		} else {
			blocker = 3;
		}
		grid[4][5+columnOffset] = EMPTY_CELL; 
		blocks[blocker].y = -500;
		blocks[blocker].x = -500;
		arrowRow = 3;
		arrowCol = 4+columnOffset;
		arrowType = 0;
		markRow = 3;
		markCol = 4+columnOffset;
		pieceRow = 3;
		pieceCol = 5+columnOffset;
		cursorRow = pieceRow;
		cursorCol = pieceCol;
	}
	/**
	 * Arrow type 3 draws the up image, or the right arrow rotated when that image is missing, and
	 * the wrong-move mark is set on the same cell.
	 */
	public void showArrowRight() {
		arrowRow = 4;
		arrowCol = 5+columnOffset;
		arrowType = 3;
		markRow = 4;
		markCol = 5+columnOffset;
	}
	public void hideArrows() {
		arrowRow = -1;
		arrowCol = -1;
		markRow = -1;
		markCol = -1;
	}
	public void onIdle() {
	}
	/**
	 * Arrow type 1 draws the right arrow through drawImageDirect; the cursor is set without
	 * changing the grid.
	 */
	public void showArrowUp() {
		arrowRow = 3;
		arrowCol = 6+columnOffset;
		arrowType = 1;
		pieceRow = 3;
		pieceCol = 5+columnOffset;
		cursorRow = pieceRow;
		cursorCol = pieceCol;
	}
	/**
	 * These cells use no columnOffset, unlike the other tutorial cells.
	 */
	public void showArrowLeft() {
		arrowRow = 3;
		arrowCol = 2;
		arrowType = 0;
		pieceRow = 3;
		pieceCol = 3;
		cursorRow = pieceRow;
		cursorCol = pieceCol;
	}
	/**
	 * Unlike hideArrows, this leaves the wrong-move mark in place.
	 */
	public void hideArrowOverlay() {
		arrowRow = -1;
		arrowCol = -1;
	}
	/**
	 * Writes marker, levelIndex - 1, pieceCount, blockCount, 56 grid bytes, 1120 history bytes,
	 * historyCount, and six bytes per block: 1301 bytes in all before the hint state. gridHistory
	 * must already exist, which the first saveHistory ensures.
	 */
	public void save(DataOutputStream dos) {
		try
		{
			dos.writeByte(savedMarker);
			int levelNum = levelIndex-1;
			dos.writeByte(levelNum);
			dos.writeByte(pieceCount);
			dos.writeByte(blockCount);
			for (int y=0; y<7; y++) {
				for (int x=0; x<8; x++) {
					dos.writeByte(grid[y][x]);
				}
			}
			for (int n=0; n<20; n++) {
				for (int j=0; j<7; j++) {
					for (int k=0; k<8; k++) {
						dos.writeByte(gridHistory[n][j][k]);
					}
				}
			}
			dos.writeByte(historyCount);
			for (int n=0; n<20; n++) {
				dos.writeShort(blocks[n].x);
				dos.writeShort(blocks[n].y);
				dos.writeByte(blocks[n].color);
				dos.writeByte(blocks[n].rotation);
			}
		hintSolver.saveState(dos);
		} catch (Exception e) {
			GameUtils.log("****************************Error saving Board.java");
		}
	}
	/**
	 * Must read in exactly the order save writes, adding 1 back to the level index. cellX and
	 * cellY take the current origin, so loadImages should already have run. If reading fails, the
	 * error is logged and the fields read so far stay.
	 */
	public void load(DataInputStream dis) {
		try
		{
			savedMarker = dis.readByte();
			levelIndex = dis.readByte() + 1;
			pieceCount = dis.readByte();
			blockCount = dis.readByte();
			grid = new byte[7][8];
			for (int y=0; y<7; y++) {
				for(int x=0;x<8; x++) {
					grid[y][x] = dis.readByte();
				}
			}
			gridHistory = new byte[20][7][8];
			for (int n=0; n<20; n++) {
				for (int j=0; j<7; j++) {
					for (int k=0; k<8; k++) {
						gridHistory[n][j][k] = dis.readByte();
					}
				}
			}
			historyCount = dis.readByte();
			blocks = new Ball[20];
			for (int n=0; n<20; n++) {
				blocks[n] = new Ball();
				blocks[n].reset();
				blocks[n].x = dis.readShort();
				blocks[n].y = dis.readShort();
				blocks[n].color = dis.readByte();
				blocks[n].rotation = dis.readByte();
				blocks[n].cellX = originX;
				blocks[n].cellY = originY;
			}
			// Pieces on the grid get positions from their cells, overriding the saved coordinates.
			for (int y=0; y<7; y++) {
				for (int x=0; x<8; x++) {
					int id = grid[y][x];
					if (id == EMPTY_CELL) {
						continue;
					}
					blocks[id].x = x * 36;
					blocks[id].y = y * 36;
				}
			}
			hintSolver.loadState(dis);
		} catch(Exception e) {
			GameUtils.log("****************************Error loading Board.java");
		}
	}
	public void handlePointer(int sx, int sy) {
		if (touchActive)
		{
			return;
		}
		if (touchRegions != null)
		{
			// Region index is row-major, matching buildTouchRegions, so idx / 8 is the row and idx
			// % 8 the column.
			int idx = GameUtils.hitTest(touchRegions, sx, sy);
			if (idx >= 0)
			{
				touchX = sx;
				touchY = sy;
				int targetRow = idx / 8;
				int targetCol = idx % 8;
				// Reaches the target by repeated down and right presses that rely on wrap-around.
				// For example, from row 5 to row 1 the cursor goes to 6, then 0, then 1. During a
				// slide only the cursor moves.
				while (targetRow != cursorRow)
				{
					if (sliding)
					{
						moveCursor(4);
					} else {
						handleKey(4);
					}
				}
				while (targetCol != cursorCol)
				{
					if (sliding)
					{
						moveCursor(2);
					} else {
						handleKey(2);
					}
				}
				// A drag is armed only when no slide is running.
				if (!sliding)
				{
					touchActive = true;
				}
				return;
			}
		}
	}
	public void dragPointer(int sx, int sy) {
		if (touchActive && !sliding)
		{
			if (touchRegions != null)
			{
				// Threshold is half a cell. dx is start minus current, so a finger moving left
				// gives a positive dx; for example, from 100 to 80 gives 20, which means left.
				// Horizontal is checked first, and the touch is disarmed after one move, so each
				// press yields at most one push.
				int threshold = 18;
				int dx = touchX - sx;
				int dy = touchY - sy;
				if (dx > threshold)
				{
					handleKey(5);
					handleKey(1);
					touchActive = false;
				} else if (dx < 0 - threshold) {
					handleKey(5);
					handleKey(2);
					touchActive = false;
				} else if (dy > threshold) {
					handleKey(5);
					handleKey(3);
					touchActive = false;
				} else if (dy < 0 - threshold) {
					handleKey(5);
					handleKey(4);
					touchActive = false;
				}
			}
		} else {
			touchActive = false;
		}
	}
	public void releasePointer(int sx, int sy) {
		touchActive = false;
	}
	private void buildTouchRegions() {
		// One [x, y, width, height] rectangle per cell, 56 in all, in row-major order from the
		// board origin; the index is row * 8 + column.
		touchRegions = new int[56][4];
		int cellSize = 36;
		int ry = 0 + originY;	
		int ri = 0;
		for (int y = 0; y < 7; y++) {
			int rx = originX;	
			for (int x = 0; x < 8; x++) {
				touchRegions[ri][0] = rx;
				touchRegions[ri][1] = ry;
				touchRegions[ri][2] = cellSize;
				touchRegions[ri][3] = cellSize;
				rx = rx + cellSize;
				ri = ri + 1;
			}
			ry = ry + cellSize;
		}
	}
}
