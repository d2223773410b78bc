/*
 * Runs the timed arcade mode on top of PuzzleGame. A transition is requested by setting nextState,
 * and update() applies it once through onStateChanged(). That method shows messages, starts or
 * stops the timer, and schedules follow-up states with setDelay and pendingState. A solved board
 * is turned into points by a counting step, and each solve then lowers puzzlesToUnlock, raises
 * Config.currentLevel when it reaches zero, and adds capped time. Running out of time ends the
 * run, and the score decides whether the name-entry overlay appears. Progress goes to
 * Config.savedStates[0] through saveState() and comes back through loadState(), which must read
 * fields in the same order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Arcade mode: the player races a countdown across levels, and every solved puzzle adds time and
 * counts toward unlocking the next level. Arrays indexed by Config.difficulty must hold one entry
 * per difficulty (0 to 2).
 */
public class ArcadeScreen extends PuzzleGame {

  /**
   * Instance initializers run after super(appContext) returns, so the PuzzleGame constructor must
   * already have filled texts before these lookups.
   */
  public String[] introMessages = { this.texts[84], this.texts[83], this.texts[177], this.texts[178] };

  public String introText = this.texts[80];
  /**
   * remainingTicks is the bonus still to be counted into the score during state 40, and totalTicks
   * is its starting value, used to turn the remainder into a fraction for the countdown graphics.
   */
  private long remainingTicks = 0L; private long totalTicks = 0L;
  private long startTimeLeft = 0L;
  /**
   * Points moved from remainingTicks into the score per frame of state 40, chosen from 1, 2, 4, 8
   * or 16 when a puzzle is solved.
   */
  private int pointsPerTick = 0;

  /**
   * One row per difficulty with 25 entries per row, matching the currentLevel range of 0 to 24
   * that the level-up step enforces.
   */
  private int[][] levelTimes = { { 96, 112, 132, 154, 181, 213, 250, 293, 344, 403, 473, 555, 627, 709, 801, 905, 1018, 1145, 1289, 1450, 1631, 1835, 2065, 2323, 2613 }, { 40, 46, 55, 64, 75, 88, 104, 122, 143, 168, 197, 231, 261, 295, 333, 377, 424, 477, 537, 604, 679, 764, 860, 967, 1088 }, { 16, 18, 22, 25, 30, 35, 41, 48, 57, 67, 78, 92, 104, 118, 133, 150, 169, 190, 214, 241, 271, 305, 344, 387, 435 } };

  private int[] speedSteps = { 25, 50, 100 };
  /**
   * Starting and maximum timeLeft per difficulty; the header timer shows timeLeft as a share of
   * this value.
   */
  private int[] levelDurations = { 240, 180, 120 };
  /**
   * Starting value of Config.currentLevel per difficulty, also passed to computeUnlockCount as its
   * thresholdValue.
   */
  private int[] levelThresholds = { 0, 2, 5 };
  /**
   * puzzlesLeft for a fresh run, passed to board.beginLevel when state 25 is entered.
   */
  private int[] puzzleCounts = { 4, 3, 2 };

  /**
   * puzzlesToUnlock counts solved puzzles down to the next level, and unlockTarget keeps the count
   * it started from so the halfway point can be detected.
   */
  private int puzzlesLeft = 0; private int puzzlesToUnlock = 0;
  private int unlockTarget = 0;
  private int arcAngle = 0; private int arcAngleDeg = 0;
  /**
   * Number of timer segments already drained during the bonus count, used by paintFurballs to
   * shift the segment strip.
   */
  private int furballOffset = 0;

  /**
   * Name-entry overlay, painted and given input only in state 54.
   */
  private NameEntry overlay = null;

  public ArcadeScreen(AppContext appContext) {
    super(appContext);
    this.gameMode = 0;
    this.overlay = new NameEntry(); }

  public void onResume() {
    super.onResume();
    // When returning to this screen the game in memory is kept; otherwise a saved game is loaded
    // or a new run begins.
    if (!Config.returning) {
      newOrSavedGame();
    }
    ScreenManager.setIconsVisible(true);
  }

  private void newOrSavedGame() {
    if (Config.savedStates[0] == null)
      resetLevel();
    else {
      loadState(Config.savedStates[0]);
    }
    // unlockTarget is not part of the saved data, so it is rebuilt from the restored level.
    this.unlockTarget = computeUnlockCount(this.levelThresholds[Config.difficulty], Config.currentLevel);
  }

  private void resetLevel()
  {
    int difficulty = Config.difficulty;

    this.puzzlesLeft = this.puzzleCounts[Config.difficulty];
    Config.currentLevel = this.levelThresholds[difficulty];

    this.timeLeft = this.levelDurations[difficulty];
    // startTimeLeft records the time at the start of play, so the elapsed time used in scoring is
    // startTimeLeft - timeLeft.
    this.startTimeLeft = this.timeLeft;

    // With currentLevel just set to the threshold the count is always 2, e.g. difficulty 2 gives 5
    // - 5 + 2 = 2.
    this.puzzlesToUnlock = computeUnlockCount(this.levelThresholds[Config.difficulty], Config.currentLevel);
    Config.totalScore = 0;
    this.moves = 0;
    this.autoSolve = false;
    // nextState is set here, so a caller that wants another state must assign it after this call,
    // as the state 55 restart does.
    if (!Config.gameWon)
      this.nextState = 15;
    else
      this.nextState = 10;
  }

  /**
   * Returns how many puzzles must be solved to leave level progress: the distance above the
   * difficulty's starting level plus 2, capped at 4, 5, 6, 7 or 8 as progress grows. Example:
   * threshold 0 and progress 10 give 12, capped to 7 because 10 is below 13.
   */
  private int computeUnlockCount(int thresholdValue, int progress)
  {
    int count = progress - thresholdValue + 2;

    if (progress < 4)
      return Math.min(count, 4);
    if (progress < 6)
      return Math.min(count, 5);
    if (progress < 8)
      return Math.min(count, 6);
    if (progress < 13) {
      return Math.min(count, 7);
    }
    return Math.min(count, 8);
  }

  public void handleKey(int key)
  {
    // While the board is sliding, keys only move its cursor and skip all the state handling below.
    if (this.board.sliding) {
      this.board.moveCursor(key);
      return;
    }
    // With a message up, key 53 turns on autoSolve and forwards key 29 to the board, and key 54
    // only dismisses the message; either way the key never reaches PuzzleGame.
    if (this.displayMessage) {
      if (key == 53) {
        this.autoSolve = true;
        this.displayMessage = false;

        GameUtils.log("board.processKey() called from Arcade");
        this.board.handleKey(29);
      } else if (key == 54) {
        this.displayMessage = false;
      }
      GameUtils.log("4");
      return;
    }

    String prefix = "";

    if (this.state == 30) {
      if (key == 29) {
        // With one piece or fewer, key 29 is swallowed here. Otherwise it reaches super.handleKey,
        // unless canHint() fails; then a message is shown and displayMessage blocks the call at
        // the end.
        if (this.board.pieceCount <= 1) {
          GameUtils.log(new StringBuffer().append("avoiding bug: number of furballs remaining = ").append(this.board.pieceCount).toString());
          return;
        }
        if (!this.board.hintSolver.hintEnabled)
        {
          GameUtils.log("1");
        } else if (this.autoSolve) {
          GameUtils.log("2");
        } else if (!this.board.hintSolver.canHint()) {
          GameUtils.log(new StringBuffer().append("number of furballs remaining = ").append(this.board.pieceCount).toString());
          this.displayMessage = true;
          String text1 = new StringBuffer().append(prefix).append(this.texts[92]).append("\n\n").toString();
          String text2 = new StringBuffer().append(text1).append(this.texts[93]).toString();

          showTitledMessage(this.texts[91], text2);

          showMessage(null);
          setCooldown(LONG_DELAY);

          ScreenManager.setSnapshot(Config.footerSprite);

          GameUtils.log("3");
        }
      }
    }
    else if (this.state == 53) {
      // From state 53, key 53 or 5 returns to play and key 54 goes to state 55.
      if ((key == 53) || (key == 5))
        this.nextState = 30;
      else if (key == 54)
        this.nextState = 55;
    }
    else if (this.state == 55) {
      if ((key == 53) || (key == 5)) {
        // Restarting replaces the state 15 or 10 chosen by resetLevel with 25, going straight to a
        // new board.
        resetLevel();
        this.nextState = 25;
      } else if (key == 54)
      {
        this.nextState = 55;

        // Leaving clears returning so the next onResume loads or starts a game, and screen 1 is
        // requested.
        Config.returning = false;
        // reloadLevel is one of the flags HighScoreList.insertScore checks before inserting
        // Config.totalScore into its table.
        Config.reloadLevel = true;
        Config.requestedScreenId = 1;
      }
    } else if (this.state == 54) {
      if ((key == 12) || (key == 6)) {
        Config.savedStates[0] = null;
        Config.returning = false;
        Config.reloadLevel = true;
        Config.requestedScreenId = 1;
      } else {
        this.overlay.moveCursor(key);
      }
    }
    else if ((this.state == 47) && (
      (key == 12) || 
      (key == 6) || 
      (key == 5))) {
      // In state 47, keys 12, 6 or 5 lead to name entry only when totalScore beats the last entry
      // of levelScores for this difficulty; otherwise the save is dropped and screen 1 is
      // requested.
      int length = Config.levelScores[Config.difficulty].length;

      if (Config.totalScore > Config.levelScores[Config.difficulty][(length - 1)]) {
        this.nextState = 54;
      }
      else {
        Config.savedStates[0] = null;
        this.nextState = 55;

        Config.returning = false;
        Config.reloadLevel = true;
        Config.requestedScreenId = 1;
      }
    }

    // displayMessage may have been set above, and then the key stops here.
    if (!this.displayMessage)
      super.handleKey(key);
  }

  /**
   * Applies nextState once: update() calls this only while state differs from nextState, and the
   * assignment at the end makes them equal again.
   */
  private void onStateChanged()
  {
    resetMessageFlag();

    switch (this.nextState)
    {
    case 10:
      showMessages(this.introMessages);
      // The intro messages are followed by state 15 through pendingState, with a delay of three
      // times framesPerSecond.
      setDelay(Config.framesPerSecond * 3);

      this.pendingState = 15;

      ScreenManager.setSnapshot(Config.pauseButton);
      break;
    case 15:
      showTitledMessage(this.texts[51], this.introText);

      ScreenManager.setSnapshot(Config.pauseButton);

      break;
    case 25:
      this.finished = false;
      this.moves = 0;

      // Each new board starts with puzzlesLeft, which state 45 recomputes after every solve.
      this.board.beginLevel(this.puzzlesLeft);
      break;
    case 40:
      this.board.active = false;

      ScreenManager.setSnapshot(Config.undoButton);
      break;
    case 30:
      // Entering play marks the state dirty so update() stores a snapshot in this same frame.
      Config.stateDirty = true;
      this.board.active = true;

      showMessage(null);
      setCooldown(LONG_DELAY);
      if (!this.autoSolve) {
        // a restored game keeps its saved start time
        if (!Config.stateLoaded) {
          this.startTimeLeft = this.timeLeft;
        }
        // During autoSolve the timer is not restarted.
        startTimer(this.timeLeft);
      }
      Config.stateLoaded = false;
      ScreenManager.setSnapshot(Config.okButton);
      break;
    case 47:
      String text = this.texts[116];

      showTitledMessage(this.texts[131], text);

      Config.savedStates[0] = null;

      ScreenManager.setSnapshot(Config.pauseButton);
      break;
    case 53:
      // Time ran out without beating the table: the timer stops, autoSolve is set so the header
      // hides the timer, and the saved game is cleared.
      this.timerRunning = false;
      this.autoSolve = true;

      Config.stateDirty = true;

      this.displayMessage = false;
      text = new StringBuffer().append(this.texts[103]).append("\n\n").append(this.texts[104]).toString();

      showTitledMessage(this.texts[40], text);

      Config.savedStates[0] = null;

      ScreenManager.setSnapshot(Config.footerSprite);
      break;
    case 54:
      this.timerRunning = false;
      this.autoSolve = true;

      Config.stateDirty = true;

      this.displayMessage = false;
      // %1 in texts[110] is replaced with the final score.
      text = GameUtils.replaceWith(this.texts[110], "%1", new StringBuffer().append(Config.totalScore).append("").toString());

      text = new StringBuffer().append(text).append("\n\n").toString();
      text = new StringBuffer().append(text).append(this.texts[109]).toString();
      text = new StringBuffer().append(text).append("\n\n\n\n\n").toString();

      showTitledMessage(this.texts[42], text);

      Config.savedStates[0] = null;

      ScreenManager.setSnapshot(Config.pauseButton);
      break;
    case 55:
      text = GameUtils.replaceWith(new StringBuffer().append(this.texts[111]).append("\n\n").append(this.texts[112]).toString(), "%1", new StringBuffer().append(Config.totalScore).append("").toString());

      showTitledMessage(this.texts[42], text);

      Config.savedStates[0] = null;

      ScreenManager.setSnapshot(Config.footerSprite);
      break;
    case 45:
      // A puzzle was solved and its bonus counted, so one fewer is needed for the next level.
      this.puzzlesToUnlock -= 1;

      if (this.puzzlesToUnlock == 0) {
        Config.currentLevel += 1;

        // Past the last level (index 24) the level stays at 24 and state 47 follows after half a
        // second; the break skips the time bonus below.
        if (Config.currentLevel >= 25) {
          Config.currentLevel = 24;
          setDelay(Config.framesPerSecond / 2);
          this.pendingState = 47;
          break;
        }
        this.puzzlesToUnlock = computeUnlockCount(this.levelThresholds[Config.difficulty], Config.currentLevel);
        this.unlockTarget = this.puzzlesToUnlock;
        GameUtils.log(new StringBuffer().append("numberOfPuzzlesToUnlockNextLevel = ").append(this.puzzlesToUnlock).toString());
        // The first board of a new level gets one puzzle more than the hint solver's totalHints.
        this.puzzlesLeft = (this.board.hintSolver.totalHints + 1);
      } else {
        this.puzzlesLeft = this.board.hintSolver.totalHints;
        // At the halfway point (e.g. unlockTarget 7 gives 7 / 2 = 3), later levels get one extra
        // puzzle: above 5 on difficulty 2, above 4 otherwise.
        if (this.puzzlesToUnlock == this.unlockTarget / 2) {
          if (Config.difficulty == 2) {
            if (Config.currentLevel > 5)
              this.puzzlesLeft += 1;
          } else if (Config.currentLevel > 4)
            this.puzzlesLeft += 1;
        }
      }
      // time bonus for a solved puzzle, capped at the level's duration
      long gain = this.levelDurations[Config.difficulty] * 20 / 100;
      // Example for difficulty 1: 180 * 20 / 100 = 36, plus 3 per block, so 4 blocks add 48 before
      // the cap of 180 applies.
      gain += this.board.blockCount * 3;

      this.timeLeft += gain;

      if (this.timeLeft > this.levelDurations[Config.difficulty]) {
        this.timeLeft = this.levelDurations[Config.difficulty];
      }
      setDelay(Config.framesPerSecond / 2);
      this.pendingState = 25;
    }

    this.state = this.nextState;
  }

  public void update()
  {
    super.update();

    if (this.state != this.nextState) {
      onStateChanged();
    }

    switch (this.state)
    {
    case 10:
      scrollMessage();
      break;
    case 25:
      this.board.update();

      // State 25 waits for the board's intro to finish before play starts.
      if (!this.board.introPlaying) {
        this.nextState = 30;
      }
      break;
    case 30:
      this.board.update();

      // One piece left with nothing sliding means the puzzle is solved: the timer stops and the
      // bonus is computed.
      if ((this.board.pieceCount == 1) && (!this.board.sliding)) {
        Config.soundRequest = 2;
        stopTimer();
        resetMessageFlag();

        long baseTime = this.levelDurations[Config.difficulty];

        int bonus = 0 + Config.currentLevel * 2;
        // timeSpent is the timer difference since startTimeLeft; zero is replaced by 10 so the
        // division below cannot divide by zero.
        long timeSpent = this.startTimeLeft - this.timeLeft;

        if (timeSpent == 0L) {
          timeSpent = 10L;
        }
        // Faster solves give more, e.g. baseTime 180, timeSpent 30 and level 2 give 180 / 30 + 4 =
        // 10 ticks.
        this.remainingTicks = (baseTime / timeSpent + bonus);

        // pointsPerTick doubles for each further multiple of framesPerSecond in remainingTicks, so
        // larger bonuses are counted faster.
        if (this.remainingTicks < Config.framesPerSecond)
          this.pointsPerTick = 1;
        else if (this.remainingTicks < Config.framesPerSecond * 2)
          this.pointsPerTick = 2;
        else if (this.remainingTicks < Config.framesPerSecond * 3)
          this.pointsPerTick = 4;
        else if (this.remainingTicks < Config.framesPerSecond * 4)
          this.pointsPerTick = 8;
        else {
          this.pointsPerTick = 16;
        }

        this.totalTicks = this.remainingTicks;

        // Under autoSolve no bonus is counted and the run ends, in name entry if the score beats
        // the last levelScores entry.
        if (!this.autoSolve) {
          this.nextState = 40;
        } else {
          int length = Config.levelScores[Config.difficulty].length;

          if (Config.totalScore > Config.levelScores[Config.difficulty][(length - 1)])
            this.nextState = 54;
          else {
            this.nextState = 55;
          }
        }
      }
      break;
    case 40:
      if (this.remainingTicks > 0L) {
        // The score grows by remainingTicks rounded up to a multiple of pointsPerTick, e.g. 10
        // ticks at 4 per tick add 12.
        this.remainingTicks -= this.pointsPerTick;
        this.moves += this.pointsPerTick;
        Config.totalScore += this.pointsPerTick;

        if (this.remainingTicks > 0L)
        {
          // The share of the bonus still left, as degrees, is then rounded up to the next multiple
          // of 5: 183 becomes 185, and 180 also becomes 185.
          int angle = (int)(this.remainingTicks * 360L / this.totalTicks);

          this.arcAngleDeg = (angle + (5 - angle % 5));

          // Segments drained so far, e.g. with 8 segments and half the bonus left, 8 - 4 = 4.
          this.furballOffset = (this.segmentCount - 
            (int)(this.remainingTicks * this.segmentCount / this.totalTicks));
        }
        else {
          this.arcAngleDeg = 0;
          this.furballOffset = 0;
        }
      } else {
        // Counting is done, and state 45 applies the solve to level progress.
        this.nextState = 45;
        this.arcAngleDeg = 0;
        this.furballOffset = 0;
      }
    }

    // Timeout is checked only while the timer runs and no piece slides, so a move in progress can
    // finish first.
    if ((this.timerRunning) && (!this.board.sliding) && 
      (this.timeLeft <= 0L)) {
      this.timeLeft = 0L;
      stopTimer();

      int length = Config.levelScores[Config.difficulty].length;

      // Beating the last levelScores entry leads to name entry (54); otherwise the run ends in
      // state 53.
      if (Config.totalScore > Config.levelScores[Config.difficulty][(length - 1)])
        this.nextState = 54;
      else {
        this.nextState = 53;
      }
      Config.soundRequest = 1;
    }

    if (this.timeLeft <= 0L) {
      this.timeLeft = 0L;
    }
    // stateDirty defers the snapshot to this point, after the state has been applied, so it captures
    // the new state.
    if (Config.stateDirty) {
      Config.savedStates[0] = saveState();

      Config.stateDirty = false;
    }

    // restarted requests screen 1 with returning set, so onResume will not reset or reload this
    // game.
    if (this.restarted) {
      this.restarted = false;

      Config.returning = true;
      Config.requestedScreenId = 1;
    }

    if (this.timeLeft != 0L) {
      // For the header timer, difficulty 2 with 60 of 120 left gives an arc of 180 and a
      // timeSegment of half of segmentCount.
      this.arcAngle = (int)(this.timeLeft * 360L / this.levelDurations[Config.difficulty]);
      this.timeSegment = (this.segmentCount - 
        (int)(this.timeLeft * this.segmentCount / this.levelDurations[Config.difficulty]));
    } else {
      this.arcAngle = 0;
      this.timeSegment = 0;
    }
  }

  public void render(Graphics graphics)
  {
    super.render(graphics);

    // The header with score, level and timer is drawn in every state.
    renderHeader(graphics);

    switch (this.state)
    {
    case 15:
      renderHud(graphics);
      break;
    case 30:
      if (this.displayMessage)
        renderHud(graphics);
      break;
    case 40:
    case 45:
      // halfWidth is a quarter of endImage's width; the moves counter is drawn that far right of
      // centre and the drained segments that far left.
      int margin = this.endImage.getWidth() / 2;
      int halfWidth = margin / 2;

      // Anchor 3 is HCENTER | VCENTER, centring the image on the screen centre.
      graphics.drawImage(this.endImage, Config.centerX, Config.centerY, 3);
      Config.lightFont.drawText(graphics, "=", Config.centerX, Config.centerY, 3);
      Config.lightFont.drawText(graphics, new StringBuffer().append(this.moves).append("").toString(), Config.centerX + halfWidth, Config.centerY, 3);

      paintFurballs(graphics, halfWidth);
      break;
    case 47:
      renderHud(graphics);

      Config.menuFont.drawTextAt(graphics, Config.centerX, this.textY, this.message, 17);
      this.messageBox.paint(graphics);
      break;
    case 53:
    case 55:
      renderHud(graphics);
      break;
    case 54:
      renderHud(graphics);

      Config.menuFont.drawTextAt(graphics, Config.centerX, this.textY, this.message, 17);
      this.messageBox.paint(graphics);

      // In state 54 the name-entry overlay is drawn over the message box.
      this.overlay.paint(graphics);
    }
  }

  /**
   * Draws one timer segment's background, then clips to that square and shifts the segment strip
   * up by furballOffset rows so only one row shows; the clip stays set afterwards.
   */
  private void paintFurballs(Graphics graphics, int offset)
  {
    int x = Config.centerX - offset - this.segmentWidth / 2;
    int y = Config.centerY - this.segmentWidth / 2;
    graphics.drawImage(this.timeBackground, x, y, 20);
    graphics.setClip(x, y, this.segmentWidth, this.segmentWidth);

    if (this.furballOffset > 0)
      graphics.drawImage(this.timeSegments, x, y - this.furballOffset * this.segmentWidth, 20);
  }

  private void renderHeader(Graphics graphics)
  {
    // compact is true on screens taller than 300 pixels. Labels then start at headerHeight / 20
    // and the middle label is shown; otherwise they start at -2 and the timer is centred
    // vertically in the header.
    boolean compact = Config.screenHeight > 300;
    graphics.drawImage(Config.headerImage, 0, 0, 20);

    int cx = Config.centerX;
    // leftX is a third of centerX, and rightX sits the same distance in from layoutWidth, so the
    // two columns are symmetric.
    int leftX = cx / 3;
    int rightX = Config.layoutWidth - leftX;
    int y = -2;

    if (compact)
      y = Config.headerHeight / 20;
    else {
      y = -2;
    }
    int lineHeight = Config.darkFont.lineHeight;

    Config.darkFont.drawText(graphics, this.texts[37], leftX, y, 17);

    if (compact) {
      Config.darkFont.drawText(graphics, this.texts[36], cx, y, 17);
    }
    Config.darkFont.drawText(graphics, this.texts[32], rightX, y, 17);

    int timeWidth = this.timeWidth;
    int rowH = lineHeight;

    y += lineHeight;

    graphics.setColor(5641216);
    graphics.fillRect(leftX - timeWidth / 2, y, timeWidth, rowH);
    Config.lightFont.drawText(graphics, new StringBuffer().append(Config.totalScore).append("").toString(), leftX, y, 17);

    int smallTimeWidth = this.smallTimeWidth;
    graphics.fillRect(rightX - smallTimeWidth / 2, y, smallTimeWidth, rowH);
    // Levels are stored from 0 and shown from 1.
    Config.lightFont.drawText(graphics, new StringBuffer().append(Config.currentLevel + 1).append("").toString(), rightX, y, 17);

    if (!compact)
      y = Config.headerHeight / 2 - this.timeBackground.getHeight() / 2;
    graphics.drawImage(this.timeBackground, cx, y, 17);
    graphics.setClip(cx - this.segmentWidth / 2, y, this.segmentWidth, this.segmentWidth);

    // Uses the same strip technique as paintFurballs with timeSegment; hidden when time is out or
    // autoSolve is on.
    if ((this.timeLeft > 0L) && (!this.autoSolve)) {
      graphics.drawImage(this.timeSegments, cx, y - this.timeSegment * this.segmentWidth, 17);
    }

    // Resets the clip set above so later drawing is not limited to the timer square.
    GameUtils.clipToScreen(graphics);
  }

  /**
   * Writes startTimeLeft, level, difficulty, score, moves, puzzlesToUnlock, autoSolve, then
   * PuzzleGame's own data, and loadState must read them in the same order. Any exception leaves
   * the result null, and a null save makes newOrSavedGame start a fresh run.
   */
  public byte[] saveState()
  {
    Background.recordStore.flush();
    byte[] data = null;
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);

      // startTimeLeft is stored as a short, so values above 32767 would wrap. Level durations stay at
      // or below 240.
      out.writeShort((short)this.startTimeLeft);

      // Level (0 to 24), difficulty (0 to 2) and puzzlesToUnlock (at most 8 from
      // computeUnlockCount) each fit in one byte.
      out.writeByte(Config.currentLevel);
      out.writeByte(Config.difficulty);

      out.writeInt(Config.totalScore);
      out.writeInt(this.moves);

      out.writeByte(this.puzzlesToUnlock);

      out.writeBoolean(this.autoSolve);

      super.save(out);

      out.flush();
      data = bytes.toByteArray();

      out.close();

      GameUtils.log("***************************Saved GameArcade.java");
    } catch (Exception e) {
      GameUtils.log("****************************Error saving GameArcade.java");
    }
    return data;
  }

  public void loadState(byte[] data)
  {
    // stateLoaded becomes true only after every field is read, which tells state 30 to keep the
    // restored startTimeLeft.
    Config.stateLoaded = false;
    if (data == null) {
      return;
    }
    try
    {
      ByteArrayInputStream bytes = new ByteArrayInputStream(data);
      DataInputStream input = new DataInputStream(bytes);

      this.startTimeLeft = input.readShort();

      Config.currentLevel = input.readByte();
      Config.difficulty = input.readByte();

      Config.totalScore = input.readInt();

      this.moves = input.readInt();

      this.puzzlesToUnlock = input.readByte();

      this.autoSolve = input.readBoolean();

      super.load(input);

      input.close();
      GameUtils.log(new StringBuffer().append("Start Time: ").append(this.startTimeLeft).toString());
      GameUtils.log(new StringBuffer().append("Time Left: ").append(this.timeLeft).toString());

      GameUtils.log(new StringBuffer().append("Time taken so far...").append(this.startTimeLeft - this.timeLeft).toString());

      Config.stateLoaded = true;
    } catch (Exception e) {
      GameUtils.log("****************************Error loading GameArcade.java");

      // A failed read falls back to a fresh run.
      resetLevel();
    }
  }

  public void handlePointer(int x, int y)
  {
    // A tap during the intro acts as key 5, and taps are ignored in states 53, 55 and 47.
    if (this.state == 10) {
      handleKey(5);
    } else if ((this.state != 53) && (this.state != 55) && (this.state != 47)) {
      if ((this.state == 30) && (!this.displayMessage))
        super.handlePointer(x, y);
      else if (this.state == 54)
        this.overlay.handlePointer(x, y);
    }
  }

  public void dragPointer(int x, int y)
  {
    // Drags and releases reach the board only during play.
    if (this.state == 30)
      super.dragPointer(x, y);
  }

  public void releasePointer(int x, int y)
  {
    if (this.state == 30)
      super.releasePointer(x, y);
  }
}
