/*
 * Runs one level of a block-swapping puzzle: it holds a grid of two-colour cells, draws it each
 * frame and turns touches into swaps. A swap animates for ten frames through update, then
 * exchanges the two cells and calls gridCheck, which flags runs of four and 2x2 squares on the
 * second colour. A set flag starts an eleven-frame drop, after which gridFillup scores the flagged
 * cells, removes them and refills each column from the top. Each score is subtracted from the
 * level's point target, and once the score display ends with the target at or below zero, newLevel
 * records progress, refreshes unlocks and builds the next grid. Input is ignored while a swap or
 * drop is animating.
 */
package com.prirorel.android.swapfree;

import android.util.Log;

import java.util.Random;

public class PieceManager {
	GameScreen gameScreen;
	/**
	 * Pixel sizes, animation counters and unlock counts shared by the draw, touch and scoring
	 * methods; selectedX/Y and switching1X..switching2Y are grid indices, not pixels.
	 */
	int width, height, blockWidth, blockHeight, gridWidth, gridHeight, gridPixelHeight, background, selectedX, selectedY, dropCounter, switchingCounter, switching1X, switching1Y, switching2X, switching2Y,
	lower, squash, blockStyle, messageNum, pointCounter, pointZoom, tempX, tempY, messageCounter, availableColors, colorsUnlocked, backgroundsUnlocked, blockStylesUnlocked;
	/**
	 * selected, switching and drop act as frame state: touches and the grid loop in update branch
	 * on them, and switching and drop are never started together by the code here.
	 */
	boolean normalDifficulty, selected, switching, drop, pointShow;
	/**
	 * Per-frame pixel step of a swap, so ten steps cover the full distance between the two cells.
	 */
	float switchingXDir, switchingYDir;
	/**
	 * Indexed [column][row][layer]; layer 0 is the colour drawn by set(1, ..) and layer 1 is the
	 * colour drawn in the block style and used for every match. The 6x7 size fits the largest grid
	 * newLevel asks for, 6 columns by 7 rows.
	 */
	int[][][] gridLayout = new int[6][7][2];
	/**
	 * Layer 0 is 1 for a cell being removed; layer 1 is how many removed cells lie below it in its
	 * column, which is how many rows it falls.
	 */
	int[][][] dropList = new int[6][7][2];
	/**
	 * Palette indexes picked for the current level, distinct and at most availableColors of them.
	 */
	int[] colors = new int[8];
	
	Numbers numbers;
	Random randomGenerator;	
	
	/**
	 * The unlock counts set here are replaced by unlockCheck inside newLevel before gridSetup
	 * reads them. newLevel also increments the level, so a resumed game starts one past the stored
	 * high level and a new game starts at 1.
	 */
	public PieceManager(GameScreen gameScreen, int width, int height) {
		gridWidth = gridHeight = gridPixelHeight = 0;
		colorsUnlocked = 8;
		backgroundsUnlocked = 6;
		blockStylesUnlocked = 5;
		messageCounter = 0;
		selected = switching = drop = pointShow = false;
		this.gameScreen = gameScreen;
		this.width = width;
		this.height = height;		
		gridPixelHeight = height * 4 / 5;
		
		randomGenerator = new Random();
		normalDifficulty = gameScreen.baseGl.game.normalDifficulty;
		
		numbers = new Numbers();
		if (gameScreen.baseGl.game.newGame) numbers.level = 0;
		else
			if (normalDifficulty) numbers.level = gameScreen.baseGl.game.highLevelNormal;
			else numbers.level = gameScreen.baseGl.game.highLevelDifficult;
		
		newLevel();
	}
	
	/**
	 * Holds the remaining point target, the last turn's score and the level, and splits each into
	 * decimal digits for drawing.
	 */
	private class Numbers {
		int digitNum, levelDigitNum, turnDigitNum, points, level, turnPoints;
		int[] digits = new int[10];
		int[] levelDigits = new int[4];
		int[] turnDigits = new int[4];
		
		/**
		 * Writes the digits of points, most significant first, skipping leading zeros: 305 gives
		 * digits 3,0,5 and digitNum 3, while 0 gives digitNum 0. turnPoints is split the same way
		 * into at most four digits.
		 */
		private void setNums(){
			int i, temp;
			boolean started;
			int newScore = points;
			
			started = false;
			digitNum = 0;

			for (i = 9; i >= 0; i--) {
				temp = ((int) (newScore / Math.pow(10, i)));
				if (temp != 0 || started) {
					started = true;
					digits[digitNum] = temp;
					digitNum++;
					newScore -= temp * Math.pow(10, i);
				}
			}
			
			started = false;
			newScore = turnPoints;
			turnDigitNum = 0;
			for (i = 3; i >= 0; i--) {
				temp = ((int) (newScore / Math.pow(10, i)));
				if (temp != 0 || started) {
					started = true;
					turnDigits[turnDigitNum] = temp;
					turnDigitNum++;
					newScore -= temp * Math.pow(10, i);
				}
			}
			
		}
		
		/**
		 * Same leading-zero-free split as setNums, for up to four digits of the level.
		 */
		private void setLevelNums(){
			int i, temp;
			boolean started = false;
			int newLevel = level;
			levelDigitNum = 0;
			for (i = 3; i >= 0; i--) {
				temp = ((int) (newLevel / Math.pow(10, i)));
				if (temp != 0 || started) {
					started = true;
					levelDigits[levelDigitNum] = temp;
					levelDigitNum++;
					newLevel -= temp * Math.pow(10, i);
				}
			}
		}
		
		private void drawNums(){
			int i;
			
			// The remaining target is hidden once it reaches zero or below; the level always
			// shows. The first digit takes the x position 11/12 of the width and each later digit
			// steps one twelfth lower.
			if (points > 0)
				for (i = 0; i < digitNum; i++) {
					gameScreen.baseGl.set(8, digits[i]);
					gameScreen.baseGl.draw(0, 1, 0f,
							width * (11 - i) / 12, height * 17 / 18, 0.1f, 0.16f);
				}
			for (i = 0; i < levelDigitNum; i++) {
				gameScreen.baseGl.set(8, levelDigits[i]);
				gameScreen.baseGl.draw(0, 1, 0f,
						width * (levelDigitNum - i) / 12, height * 17 / 18, 0.1f, 0.14f);
			}
		}
	}
	
	/**
	 * Picks the style, colours and background at random within the unlocked counts, then fills
	 * every cell's two layers from the picked colours.
	 */
	private void gridSetup(int size, int colorNums){
		//Used to generate new blocks
		
		//select block style
		blockStyle = randomGenerator.nextInt(blockStylesUnlocked);
		
		//select colours
		availableColors = colorNums;
		// A request for 6 colours is capped at 5, so the hardest grids use at most 5.
		if (availableColors == 6) availableColors = 5;
		
		//select colours from palette
		for (int i = 0; i < availableColors; i++){
			// The retry keeps drawing until a value differs from all earlier slots, so it only
			// finishes when colorsUnlocked is at least availableColors.
			colors[i] = randomGenerator.nextInt(colorsUnlocked);
			
			//checks newly selected colour isn't the same as any of the 
			//previous selected, otherwise picks this slot again
			for (int j = i - 1; j >= 0; j--){
				if (colors[i] == colors[j]){
					i--;
					break;
				}
			}
		}
		
		selected = false;
		
		//select background
		background = randomGenerator.nextInt(backgroundsUnlocked);
		gridWidth = size;
		// The grid is always one row taller than it is wide, so blockHeight and blockWidth usually
		// differ.
		gridHeight = size + 1;
		blockWidth = width / gridWidth;
		blockHeight = gridPixelHeight / gridHeight;
		
		//Generate blocks
		for (int i = 0; i < gridWidth; i++)
			for (int j = 0; j < gridHeight; j++){
				//randomly select block and background colour from the 
				//selected colours
				gridLayout[i][j][0] = colors[randomGenerator.nextInt(availableColors)];
				gridLayout[i][j][1] = colors[randomGenerator.nextInt(availableColors)];
			}
	}

	/**
	 * Called once per frame, in drawing order: background, header, numbers, then the grid
	 * (dropping or still), the turn score, then any message.
	 */
	public void update() {
		gameScreen.baseGl.set(0, background);
		gameScreen.baseGl.draw(2, 0, -90f, this.width / 2,
				this.height / 2, 1f, 1f);
		gameScreen.baseGl.set(11, 0);
		gameScreen.baseGl.draw(0, 1, 0f, this.width / 2,
				this.height * 19 / 20, 0.2f, 0.2f);
		
		numbers.setNums();
		numbers.setLevelNums();
		numbers.drawNums();

		if (drop) {
			for (int i = 0; i < gridWidth; i++)
				for (int j = 0; j < gridHeight; j++) {
					// A cell slides down by its fall distance over ten frames; multiplying before
					// dividing keeps integer precision, e.g. 2 rows, blockHeight 100, frame 5
					// gives 2*100*5/10 = 100 pixels.
					lower = dropList[i][j][1] * blockHeight * dropCounter / 10;
					if (dropList[i][j][0] == 1) {
						// A removed cell shrinks to nothing while sinking half a block, so it
						// collapses toward its lower edge.
						squash = 10 - dropCounter;
						lower += (dropCounter * blockHeight) / 20;
					} else squash = 10;

					gameScreen.baseGl.set(1, gridLayout[i][j][0]);
					gameScreen.baseGl.draw(0, 1, 0f,
							width / gridWidth * (i + 0.5f), height / 10
									+ gridPixelHeight / gridHeight
									* (j + 0.5f) - lower, 1f / gridWidth, 1f
									/ gridWidth * squash / 10);

					gameScreen.baseGl.set(blockStyle + 3, gridLayout[i][j][1]);
					gameScreen.baseGl.draw(0, 1, 0f,
							width / gridWidth * (i + 0.5f), height / 10
									+ gridPixelHeight / gridHeight
									* (j + 0.5f) - lower, 1f / gridWidth, 1f
									/ gridWidth * squash / 10);
				}
			
			dropCounter++;
			// Frames 0 to 10 are drawn; only then is the grid data changed, so the animation shows
			// the old layout throughout.
			if (dropCounter == 11){
				drop = false;
				gridFillup();
			}
		} else {
			if (selected) {
				// The highlight is drawn 1.16 times a block's size before the blocks, so only its
				// border shows around the selected cell.
				gameScreen.baseGl.set(2, blockStyle);
				gameScreen.baseGl.draw(0, 1, 0f, width / gridWidth
						* (selectedX + 0.5f), height / 10 + gridPixelHeight
						/ gridHeight * (selectedY + 0.5f), 1.16f / gridWidth, 1.16f
						/ gridWidth);
			}

			for (int i = 0; i < gridWidth; i++)
				for (int j = 0; j < gridHeight; j++){
					// The two swapping cells are left out here and drawn with their offsets below.
					if (!switching || (switching1X != i || switching1Y != j) && (switching2X != i || switching2Y != j)) {
						gameScreen.baseGl.set(1, gridLayout[i][j][0]);
						gameScreen.baseGl.draw(0, 1, 0f,
								width / gridWidth * (i + 0.5f), height / 10
										+ gridPixelHeight / gridHeight
										* (j + 0.5f), 1f / gridWidth, 1f / gridWidth);

						gameScreen.baseGl.set(blockStyle + 3, gridLayout[i][j][1]);
						gameScreen.baseGl.draw(0, 1, 0f,
								width / gridWidth * (i + 0.5f), height / 10
										+ gridPixelHeight / gridHeight
										* (j + 0.5f), 1f / gridWidth, 1f / gridWidth);
					}
				}
			// Each cell moves toward the other's position by switchingCounter steps; the second
			// uses the opposite sign.
			if (switching) {
				gameScreen.baseGl.set(1, gridLayout[switching1X][switching1Y][0]);
				gameScreen.baseGl.draw(0, 1, 0f,
						width / gridWidth * (switching1X + 0.5f) + switchingCounter
						* switchingXDir, height / 10 + gridPixelHeight
								/ gridHeight * (switching1Y + 0.5f)
								+ switchingCounter * switchingYDir, 1f / gridWidth, 1f
								/ gridWidth);

				gameScreen.baseGl.set(blockStyle + 3, gridLayout[switching1X][switching1Y][1]);
				gameScreen.baseGl.draw(0, 1, 0f,
						width / gridWidth * (switching1X + 0.5f) + switchingCounter
								* switchingXDir, height / 10 + gridPixelHeight
								/ gridHeight * (switching1Y + 0.5f)
								+ switchingCounter * switchingYDir, 1f / gridWidth, 1f
								/ gridWidth);

				gameScreen.baseGl.set(1, gridLayout[switching2X][switching2Y][0]);
				gameScreen.baseGl.draw(0, 1, 0f,
						width / gridWidth * (switching2X + 0.5f) - switchingCounter
								* switchingXDir, height / 10 + gridPixelHeight
								/ gridHeight * (switching2Y + 0.5f)
								- switchingCounter * switchingYDir, 1f / gridWidth, 1f
								/ gridWidth);

				gameScreen.baseGl.set(blockStyle + 3, gridLayout[switching2X][switching2Y][1]);
				gameScreen.baseGl.draw(0, 1, 0f,
						width / gridWidth * (switching2X + 0.5f) - switchingCounter
								* switchingXDir, height / 10 + gridPixelHeight
								/ gridHeight * (switching2Y + 0.5f)
								- switchingCounter * switchingYDir, 1f / gridWidth, 1f
								/ gridWidth);

				switchingCounter++;
				// After frames 0 to 9 the layers are exchanged, and only then does gridCheck test
				// the new layout.
				if (switchingCounter == 10) {
					switching = false;

					int hold0 = gridLayout[switching1X][switching1Y][0];
					int hold1 = gridLayout[switching1X][switching1Y][1];

					gridLayout[switching1X][switching1Y][0] = gridLayout[switching2X][switching2Y][0];
					gridLayout[switching1X][switching1Y][1] = gridLayout[switching2X][switching2Y][1];
					gridLayout[switching2X][switching2Y][0] = hold0;
					gridLayout[switching2X][switching2Y][1] = hold1;
					gameScreen.baseGl.game.soundPool.play(gameScreen.baseGl.game.pop, 1f, 1f, 0, 0, 1f);
					gridCheck();
				}
			}
		}

		// The turn score grows for seven frames, holds, then shrinks back over frames 13 to 19,
		// while rising by height/80 per frame; pointZoom peaks at 8. The level only advances when
		// this display ends with the target at or below zero.
		if (pointShow) {
			for (int i = 0; i < numbers.turnDigitNum; i++) {
				gameScreen.baseGl.set(8, numbers.turnDigits[i]);
				gameScreen.baseGl.draw(0, 1, 0f,
						width * (14 - pointZoom + numbers.turnDigitNum - 1 - 2 * i)
								/ ((8 - pointZoom) * 2 + 12), height * 3 / 8
								+ pointCounter * height / 80, (pointZoom + 4) * 0.02f,
						(pointZoom + 4) * 0.03f);
			}

			pointCounter++;
			if (pointCounter < 8) pointZoom++;
			if (pointCounter > 12) pointZoom--;
			if (pointCounter == 20) {
				pointShow = false;
				if (numbers.points <= 0) {
					newLevel();

					gameScreen.baseGl.game.soundPool.play(gameScreen.baseGl.game.drumroll, 1f, 1f, 0, 0, 1f);
				}
			}
		}

		// A message stays for messageCounter frames; messageCheck sets 120.
		if (messageCounter > 0) {
			gameScreen.baseGl.set(10, messageNum);
			gameScreen.baseGl.draw(1, 1, 0f, this.width / 2,
					this.height / 2, 0.9f, 0.9f);
			messageCounter--;
		}
	}

	/**
	 * Called with numbers.level still holding the level just finished. It stores a new best, then
	 * clears level 80 back to 0 with the mode marked beaten, before incrementing.
	 */
	private void newLevel() {
		if (normalDifficulty) {
			if (numbers.level > gameScreen.baseGl.game.highLevelNormal) {
				gameScreen.baseGl.game.setHighestNormal(numbers.level);			
				messageCheck();
			}
			if (numbers.level == 80){
				numbers.level = 0;
				gameScreen.baseGl.game.setHighestNormal(0);
				gameScreen.baseGl.game.setNormalBeat();
			}
		} else {
			if (numbers.level > gameScreen.baseGl.game.highLevelDifficult) {
				gameScreen.baseGl.game.setHighestDifficult(numbers.level);					
				messageCheck();
			}
			if (numbers.level == 80){
				numbers.level = 0;
				gameScreen.baseGl.game.setHighestDifficult(0);
				gameScreen.baseGl.game.setDifficultBeat();
			}
		}
		
		// Runs after the best level is stored, so a level just reached can unlock items for the
		// grid built below.
		unlockCheck();

		numbers.level++;
		
		numbers.setLevelNums();
		
		// Target for level L is (L-1)%10*10 times (L+10)/10, plus 40, doubled in difficult mode.
		// L=1 gives 40; L=12 gives 10*2+40 = 60.
		numbers.points = (numbers.level - 1) % 10 * 10;
		numbers.points *= ((numbers.level + 10) / 10);
		numbers.points += 40;
		if (!normalDifficulty) numbers.points *= 2;
		numbers.setNums();
		if (normalDifficulty) {
			// Normal mode alternates every two levels between a 4-wide grid with 3 colours and a
			// 5-wide grid with 4; difficult cycles 4, 5 and 6 wide with 4, 5 and 6 colours, the 6
			// capped to 5 in gridSetup.
			gridSetup((numbers.level - 1) / 2 % 2 + 4, (numbers.level - 1) / 2 % 2 + 3);
		} else {
			gridSetup((numbers.level - 1) / 2 % 3 + 4, (numbers.level - 1) / 2 % 3 + 4);
		}
	}

	/**
	 * Runs only when a new best is set, and stays silent once the mode's beaten value is 2. The
	 * levels match the unlockCheck thresholds; where two checks hit the same level, as difficult
	 * level 4, the later one wins.
	 */
	private void messageCheck() {
		if (normalDifficulty){
			if (gameScreen.baseGl.game.normalBeat != 2){
				if (numbers.level == 4 || numbers.level == 30){
					messageNum = 0;
					messageCounter = 120;
				}
				if (numbers.level == 10 || numbers.level == 40){
					messageNum = 2;
					messageCounter = 120;
				}
				if (numbers.level == 20 || numbers.level == 60){
					messageNum = 1;
					messageCounter = 120;
				}
				if (numbers.level == 80){
					messageNum = 3;
					messageCounter = 120;
				}
			}
		} else {
			if (gameScreen.baseGl.game.difficultBeat != 2){
				if (numbers.level == 4 || numbers.level == 20 || numbers.level == 60){
					messageNum = 0;
					messageCounter = 120;
				}
				if (numbers.level == 40){
					messageNum = 2;
					messageCounter = 120;
				}
				if (numbers.level == 2 || numbers.level == 4){
					messageNum = 1;
					messageCounter = 120;
				}
				if (numbers.level == 80){
					messageNum = 3;
					messageCounter = 120;
				}
			}
		}
	}
	
	/**
	 * Rebuilt from scratch each level from the stored best levels and beaten values. Starting at
	 * 4, 1 and 1, the full threshold list for each mode adds the same amounts as that mode's
	 * beaten branch, giving at most 8, 6 and 5.
	 */
	private void unlockCheck(){
		colorsUnlocked = 4;
		backgroundsUnlocked = 1;
		blockStylesUnlocked = 1;
		// Beating resets the stored best level to 0, so this branch keeps the full unlocks
		// afterwards.
		if (gameScreen.baseGl.game.normalBeat == 2){
			colorsUnlocked += 2;
			backgroundsUnlocked += 3;
			blockStylesUnlocked += 2;
		} else {
			int norm = gameScreen.baseGl.game.highLevelNormal;
			if (norm >= 4) backgroundsUnlocked++;
			if (norm >= 10) blockStylesUnlocked++;
			if (norm >= 20) colorsUnlocked++;
			if (norm >= 30) backgroundsUnlocked++;
			if (norm >= 40) blockStylesUnlocked++;
			if (norm >= 60) colorsUnlocked++;
			if (norm >= 80) backgroundsUnlocked++;
		}
		
		if (gameScreen.baseGl.game.difficultBeat == 2){
			colorsUnlocked += 2;
			backgroundsUnlocked += 2;
			blockStylesUnlocked += 2;	
		} else {
			int diff = gameScreen.baseGl.game.highLevelDifficult;
			if (diff >= 2) colorsUnlocked++;
			if (diff >= 4) colorsUnlocked++;
			if (diff >= 20) backgroundsUnlocked++;
			if (diff >= 40) blockStylesUnlocked++;
			if (diff >= 60) backgroundsUnlocked++;
			if (diff >= 80) blockStylesUnlocked++;
		}
		
		Log.d("com", "c- " + colorsUnlocked + " back- " + backgroundsUnlocked + " blocks- " + blockStylesUnlocked);
	}
	
	/**
	 * Both indexes are mirrored against the drawing order: a touch in the leftmost pixel column
	 * maps to the last grid column.
	 */
	public void touchCheck(int x, int y) {
		tempX = gridWidth - 1 - x / (width / gridWidth);
		tempY = gridHeight - 1 - (int) Math.floor((y - height / 10)
				/ (float) (gridPixelHeight / gridHeight));

		// Touches in the middle half of the top strip leave the screen. A touch above the grid
		// gives tempY = gridHeight, so it selects no block.
		if (y < height / 14 && x > width / 4 && x < width * 3 / 4) {
			gameScreen.baseGl.game.soundPool.play(gameScreen.baseGl.game.click, 1f, 1f, 0, 0, 1f);
			gameScreen.back();
		}

		// No block is selected or swapped while a swap or drop is still running.
		if (!switching && !drop && tempX >= 0 && tempX < gridWidth && tempY >= 0 && tempY < gridHeight) {
			if (selected) {
				// Tapping the selected cell again clears the selection. Otherwise a swap starts
				// only when the first cell's layer 0 equals the second's layer 1, or the reverse,
				// and the two cells need not be adjacent; with no match the tapped cell becomes
				// the new selection.
				if (selectedX == tempX && selectedY == tempY) selected = false;
				else if (gridLayout[selectedX][selectedY][0] == gridLayout[tempX][tempY][1] || gridLayout[selectedX][selectedY][1] == gridLayout[tempX][tempY][0]) {
					switching1X = selectedX;
					switching1Y = selectedY;
					switching2X = tempX;
					switching2Y = tempY;
					// Distance in cells times block size, split into ten frames.
					switchingXDir = (tempX - (float) selectedX) * blockWidth
							/ 10f;
					switchingYDir = (tempY - (float) selectedY) * blockHeight
							/ 10f;
					selected = false;
					switchingCounter = 0;
					switching = true;
				} else {
					selectedX = tempX;
					selectedY = tempY;
				}
			} else {
				selectedX = tempX;
				selectedY = tempY;
				selected = true;
			}
		}
	}
	
	/**
	 * Called after each finished swap; it only flags cells and sets fall distances, and the grid
	 * data is changed later by gridFillup.
	 */
	public void gridCheck() {
		int i, j, k, l, colorStore, matchCount;
		boolean dropTrigger, noGaps;
		dropTrigger = false;

		for (i = 0; i < gridWidth; i++)
			for (j = 0; j < gridHeight; j++) {
				dropList[i][j][0] = 0;
				dropList[i][j][1] = 0;
			}

		// checks every vertical line for 4 in a row of same colour
		for (i = 0; i < gridWidth; i++)
			for (j = 0; j < gridHeight - 3; j++) {
				// Each window of four from row j checks the next three rows; all three must equal
				// row j, so longer runs are covered by overlapping windows.
				matchCount = 1;
				colorStore = gridLayout[i][j][1];
				noGaps = true;
				for (k = 1; k < 4; k++) {
					if (colorStore == gridLayout[i][j + k][1]) {
						if (noGaps) {
							matchCount++;

							if (matchCount == 4) {
								for (l = 0; l < 4; l++) {
									dropList[i][j + l][0] = 1;
								}
							}
						}
					} else noGaps = false;
				}
			}

		// checks every horizontal line for 4 in a row of same colour
		for (j = 0; j < gridHeight; j++)
			for (i = 0; i < gridWidth - 3; i++) {
				// matchCount grows even after a miss, but it can only reach 4 when all three cells
				// match, so noGaps is still true.
				matchCount = 1;
				colorStore = gridLayout[i][j][1];
				noGaps = true;
				for (k = 1; k < 4; k++) {
					if (colorStore == gridLayout[i + k][j][1]) {
						matchCount++;

						if (noGaps) {
							if (matchCount == 4) {
								for (l = 0; l < 4; l++) {
									dropList[i + l][j][0] = 1;
								}
							}
						}
					} else noGaps = false;
				}
			}

		// checks for 2x2 squares of same colour
		for (i = 0; i < gridWidth - 1; i++)
			for (j = 0; j < gridHeight - 1; j++) {
				colorStore = gridLayout[i][j][1];
				if (colorStore == gridLayout[i + 1][j][1]) {
					if (colorStore == gridLayout[i][j + 1][1]) {
						if (colorStore == gridLayout[i + 1][j + 1][1]) {
							dropList[i][j][0] = 1;
							dropList[i + 1][j][0] = 1;
							dropList[i][j + 1][0] = 1;
							dropList[i + 1][j + 1][0] = 1;
						}
					}
				}
			}

		// Counts flagged cells from row 0 upward: flags at rows 1 and 2 give fall distances
		// 0,0,1,2,2 for rows 0 to 4.
		for (i = 0; i < gridWidth; i++) {
			int dropValue = 0;
			for (j = 0; j < gridHeight; j++) {
				dropList[i][j][1] = dropValue;
				if (dropList[i][j][0] == 1){
					dropValue++;
					dropTrigger = true;
				}
			}
		}
		
		if (dropTrigger){
			gameScreen.baseGl.game.soundPool.play(gameScreen.baseGl.game.buzz, 1f, 1f, 0, 0, 1f);
			dropCounter = 0;
			drop = true;
		}
	}

	/**
	 * Removes flagged cells column by column, shifting the cells above down one row and adding a
	 * random cell at the top for each.
	 */
	private void gridFillup() {
		// Scoring reads the colours of flagged cells, so it must run before they are overwritten.
		pointsCalculate();
		for (int i = 0; i < gridWidth; i++)
			for (int j = gridHeight - 1; j >= 0; j--) {
				// Rows are scanned from the top, so each shift only moves rows already handled.
				// With flags at rows 1 and 2, row 2 goes first, then row 1, and both flagged cells
				// are removed.
				if (dropList[i][j][0] == 1) {
					for (int k = j; k < gridHeight - 1; k++) {
						gridLayout[i][k][0] = gridLayout[i][k + 1][0];
						gridLayout[i][k][1] = gridLayout[i][k + 1][1];
					}

					gridLayout[i][gridHeight - 1][0] = colors[randomGenerator.nextInt(availableColors)];
					gridLayout[i][gridHeight - 1][1] = colors[randomGenerator.nextInt(availableColors)];
				}
			}
	}

	/**
	 * Scores the flagged cells and counts distinct layer-1 colours up to three, then starts the
	 * score display and picks a chime.
	 */
	private void pointsCalculate() {
		int i, j;
		int dings, colorStore1, colorStore2, colorStore3;

		// Palette indexes come from nextInt and are never negative, so -1 marks an empty slot.
		colorStore1 = colorStore2 = colorStore3 = -1;
		dings = 1;
		
		numbers.turnPoints = 0;
		for (i = 0; i < gridWidth; i++)
			for (j = gridHeight - 1; j >= 0; j--)
				if (dropList[i][j][0] == 1) {
					numbers.turnPoints++;
					if (colorStore1 == -1) colorStore1 = gridLayout[i][j][1];
					else {
						if (colorStore2 == -1) {
							if (colorStore1 != gridLayout[i][j][1]) colorStore2 = gridLayout[i][j][1];
						} else {
							if (colorStore1 != gridLayout[i][j][1] && colorStore2 != gridLayout[i][j][1]) colorStore3 = gridLayout[i][j][1];
						}
					}
				}

		// Example: 4 cells of one colour score 4*5 = 20 with one ding; 8 cells in two colours
		// score 8*10*2 = 160 with three dings.
		if (numbers.turnPoints >= 6) {
			numbers.turnPoints *= 10;
			dings++;
		} else numbers.turnPoints *= 5;

		if (colorStore2 != -1) {
			numbers.turnPoints *= 2;
			dings++;
		}
		if (colorStore3 != -1) {
			numbers.turnPoints *= 2;
			dings++;
		}

		// The score counts down the level's target; update checks it after the display ends.
		numbers.points -= numbers.turnPoints;
		numbers.setNums();
		pointShow = true;
		pointCounter = 0;
		pointZoom = 1;
		if (dings == 1) gameScreen.baseGl.game.soundPool.play(gameScreen.baseGl.game.chime1, 1f, 1f, 0, 0, 1f);
		else if (dings == 2) gameScreen.baseGl.game.soundPool.play(gameScreen.baseGl.game.chime2, 1f, 1f, 0, 0, 1f);
		else if (dings == 3) gameScreen.baseGl.game.soundPool.play(gameScreen.baseGl.game.chime3, 1f, 1f, 0, 0, 1f);
		else if (dings == 4) gameScreen.baseGl.game.soundPool.play(gameScreen.baseGl.game.chime4, 1f, 1f, 0, 0, 1f);
	}
}
