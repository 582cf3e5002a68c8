package si.um.feri.gole.game2024.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.ArrayList;
import java.util.Random;

import si.um.feri.gole.game2024.Game2048;
import si.um.feri.gole.game2024.assets.AssetDescriptors;
import si.um.feri.gole.game2024.assets.RegionNames;
import si.um.feri.gole.game2024.common.GameManager;
import si.um.feri.gole.game2024.config.GameConfig;

/**
 * One round of 2048 on a square grid of Image cells. A tile's value is kept as a String user
 * object. An empty cell shows the "content-background-black" drawable and has a null user object.
 */
public class GameScreen extends ScreenAdapter {
	private final Game2048 game;
	private final AssetManager assetManager;
	private Viewport viewport;
	private Stage stage;
	private Skin skin;
	private TextureAtlas gameplayAtlas;
	private int gameplay_area;

	private int score = 0;
	private int elapsedTime = 0;
	private Label scoreLabel;
	private Label timerLabel;

	private Timer.Task timerTask;

	private boolean gameover = false;
	// Cells made by a merge during the current move; such a tile does not merge again in that move.
	private boolean[][] merged;

	public GameScreen(Game2048 game) {
		this.game = game;
		this.assetManager = game.getAssetManager();
	}

	@Override
	public void show() {

		// Setup viewport
		viewport = new FitViewport(GameConfig.WIDTH, GameConfig.HEIGHT);
		// Stage.dispose disposes only a batch the stage created itself, so the shared batch
		// survives this screen.
		stage = new Stage(viewport, game.getBatch()); // Use Game2048's batch

		gameplayAtlas = assetManager.get(AssetDescriptors.GAME_PLAY);
		skin = assetManager.get(AssetDescriptors.UI_SKIN);


		// Menu music stops before game music starts, so the two tracks never overlap.
		game.stopMenuMusic();
		game.playGameMusic(game.getAssetManager().get(AssetDescriptors.BACKGROUND_GAME_MUSIC));

		// This must be read before createUI, which sizes the grid from it.
		gameplay_area = getGameplayArea();

		super.show();
		// The first tick comes one second later, and by then createUI has built timerLabel.
		startTimer();
		stage.addActor(createUI());
		Gdx.input.setInputProcessor(stage);


	}

	@Override
	public void resize(int width, int height) {
		viewport.update(width, height, true); // Adjust viewport dimensions
	}

	@Override
	public void render(float delta){
		ScreenUtils.clear(33/255f, 37/255f, 41/255f, 0);
		stage.act(delta);
		stage.draw();
	}

	private void startTimer() {
		timerTask = Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				elapsedTime++;
				timerLabel.setText("Time: " + elapsedTime + "s");
			}
		}, 1, 1); // Schedule with a 1-second delay and period
	}

	private void stopTimer() {
		if (timerTask != null) {
			timerTask.cancel();
		}
	}

	@Override
	public void hide() {
		// Disposing here makes the stage unusable, so returning to this screen needs a new
		// GameScreen.
		game.stopGameMusic();
		dispose();
	}

	@Override
	public void dispose() {
		stopTimer();
		stage.dispose(); // Dispose the stage
	}

	private Actor createUI(){
		// Create the root table
		Table outerTable = new Table();
		TextureRegion backgroundRegion = gameplayAtlas.findRegion(RegionNames.BACKGROUND);
		outerTable.setBackground(new TextureRegionDrawable(backgroundRegion));
		outerTable.setFillParent(true);

		// Create the content table
		Table contentTable = new Table();
		contentTable.pad(20);
		Drawable background = skin.getDrawable("content-background");
		contentTable.setBackground(background);

		// Create the top table for score and timer
		Table topTable = new Table();
		scoreLabel = new Label("Score: 0", skin, "default");
		timerLabel = new Label("Time: 0s", skin, "default");
		topTable.add(timerLabel).left().expandX().padLeft(10);
		topTable.add(scoreLabel).right().padRight(10);

		// Add the top table to the content table
		contentTable.add(topTable).colspan(2).padBottom(20).width(600);
		contentTable.row();

		// Create a table to hold the gameplay grid
		Table gameplayTable = new Table();
		// Each cell is 50 units plus 5 padding per side, 60 in all. An 8x8 grid is therefore 8*60
		// + 2*10 = 500 units wide.
		gameplayTable.pad(10).defaults().size(50);

		// Create and add the gameplay grid
		Image[][] grid = new Image[gameplay_area][gameplay_area];
		for (int i = 0; i < gameplay_area; i++) {
			for (int j = 0; j < gameplay_area; j++) {
				Image cell = new Image(skin.getDrawable("content-background-black"));
				grid[i][j] = cell;
				gameplayTable.add(cell).pad(5);
			}
			gameplayTable.row();
		}

		contentTable.add(gameplayTable).expand().center().padBottom(20);
		contentTable.row();

		// Add a random number to the grid initially
		addRandomNumber(grid);

		// Add input listener for keyboard controls
		stage.addListener(new InputListener() {
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				switch (keycode) {
					case Input.Keys.UP:
						move(grid, "UP");
						break;
					case Input.Keys.DOWN:
						move(grid, "DOWN");
						break;
					case Input.Keys.LEFT:
						move(grid, "LEFT");
						break;
					case Input.Keys.RIGHT:
						move(grid, "RIGHT");
						break;
					default:
						return false;
				}
				return true;
			}
		});

		// Create the back button and set its position
		TextButton backButton = new TextButton("Back to Menu", skin);
		// This runs for every event that reaches the button. It acts only after an earlier
		// listener, such as the button's own click handling, has marked the event handled.
		backButton.addListener(event -> {
			if (event.isHandled()) {
				game.playClickSound(game.getAssetManager().get(AssetDescriptors.CLICK_SOUND));
				game.setScreen(new MenuScreen(game)); // Return to the menu screen
			}
			return true;
		});

		Table buttonTable = new Table();
		buttonTable.add(backButton).left();

		// Add the button table to the content table and position it below the grid
		contentTable.add(buttonTable).padTop(20).center();

		// Add the content table to the root table and center it
		outerTable.add(contentTable).expand().center();

		return outerTable;
	}

	/**
	 * Maps the "area" preference to the grid side. A missing or unknown value falls back to 4.
	 */
	private int getGameplayArea() {
		if (GameManager.getINSTANCE().getPreferences().getString("area", "4x4").equals("4x4")) return 4;
		if (GameManager.getINSTANCE().getPreferences().getString("area", "4x4").equals("6x6")) return 6;
		if (GameManager.getINSTANCE().getPreferences().getString("area", "4x4").equals("8x8")) return 8;
		return 4;
	}

	private boolean isCellEmpty(Image cell) {
		// Emptiness is tested by drawable identity. This relies on the skin returning the same
		// Drawable instance for a name on every call.
		return cell.getDrawable() == skin.getDrawable("content-background-black");
	}

	/**
	 * Places a 2 or a 4, with even odds, on a uniformly chosen empty cell. A full grid is left
	 * unchanged.
	 */
	private void addRandomNumber(Image[][] grid) {
		Random rand = new Random();
		ArrayList<int[]> emptyCells = new ArrayList<>();

		for (int i = 0; i < gameplay_area; i++) {
			for (int j = 0; j < gameplay_area; j++) {
				if (isCellEmpty(grid[i][j])) {
					emptyCells.add(new int[]{i, j});
				}
			}
		}

		if (!emptyCells.isEmpty()) {
			int[] cell = emptyCells.get(rand.nextInt(emptyCells.size()));
			int value = rand.nextBoolean() ? 2 : 4;

			TextureRegion region = value == 2 ? gameplayAtlas.findRegion(RegionNames.NUM_2) :
					gameplayAtlas.findRegion(RegionNames.NUM_4);

			grid[cell[0]][cell[1]].setDrawable(new TextureRegionDrawable(region));
			// TextureAtlas returns the same region object for the same name, so this gives "2"
			// exactly when a 2 was placed.
			String newValue = region == gameplayAtlas.findRegion(RegionNames.NUM_2) ? "2" : "4";
			grid[cell[0]][cell[1]].setUserObject(newValue);
		}
	}

	/**
	 * Each scan starts nearest the target edge, so tiles in front settle before the tiles behind
	 * them slide. The edge line itself is skipped because it cannot move further.
	 */
	private void move(Image[][] grid, String direction) {
		boolean moved = false;
		merged = new boolean[gameplay_area][gameplay_area];

		// After game over no tile moves, so moved stays false and no tile is added.
		if (!gameover) {
			switch (direction) {
				case "UP":
					for (int col = 0; col < gameplay_area; col++) {
						for (int row = 1; row < gameplay_area; row++) {
							if (!isCellEmpty(grid[row][col]) && moveCell(grid, row, col, -1, 0)) {
								moved = true;
							}
						}
					}
					break;
				case "DOWN":
					for (int col = 0; col < gameplay_area; col++) {
						for (int row = gameplay_area - 2; row >= 0; row--) {
							if (!isCellEmpty(grid[row][col]) && moveCell(grid, row, col, 1, 0)) {
								moved = true;
							}
						}
					}
					break;
				case "LEFT":
					for (int row = 0; row < gameplay_area; row++) {
						for (int col = 1; col < gameplay_area; col++) {
							if (!isCellEmpty(grid[row][col]) && moveCell(grid, row, col, 0, -1)) {
								moved = true;
							}
						}
					}
					break;
				case "RIGHT":
					for (int row = 0; row < gameplay_area; row++) {
						for (int col = gameplay_area - 2; col >= 0; col--) {
							if (!isCellEmpty(grid[row][col]) && moveCell(grid, row, col, 0, 1)) {
								moved = true;
							}
						}
					}
					break;
			}
		}

		if (moved) {
			addRandomNumber(grid);
		}

		// Checked after every arrow key. The flag keeps the dialog from opening a second time.
		if (gameOver(grid) && !gameover) {
			stopTimer();
			showGameOverDialog(score, elapsedTime);
			gameover = true;
		}
	}

	/**
	 * Slides one tile a step at a time until it reaches the edge or another tile, merging with
	 * that tile when the values match and that tile was not itself made by a merge in this move.
	 * Returns true if the tile moved or merged.
	 */
	private boolean moveCell(Image[][] grid, int row, int col, int rowDelta, int colDelta) {
		int newRow = row;
		int newCol = col;
		boolean moved = false;

		while (true) {
			int nextRow = newRow + rowDelta;
			int nextCol = newCol + colDelta;

			if (nextRow < 0 || nextRow >= gameplay_area || nextCol < 0 || nextCol >= gameplay_area) {
				break;
			}

			if (!isCellEmpty(grid[nextRow][nextCol])) {
				// Check if the cells can be combined
				// If they can be combined, combine them then get out of method
				// If they can't be combined, stay at that position and exit the method
				if (!merged[nextRow][nextCol] && areCellsEqual(grid[newRow][newCol], grid[nextRow][nextCol])) {
					combineCells(grid, newRow, newCol, nextRow, nextCol);
					merged[nextRow][nextCol] = true;
					// combineCells empties the source cell only when the merge took place.
					moved = moved || isCellEmpty(grid[newRow][newCol]);
				}
				break;
			}

			// Move the current cell to the next position
			grid[nextRow][nextCol].setDrawable(grid[newRow][newCol].getDrawable());
			grid[newRow][newCol].setDrawable(skin.getDrawable("content-background-black"));
			grid[nextRow][nextCol].setUserObject(grid[newRow][newCol].getUserObject());
			grid[newRow][newCol].setUserObject(null);
			newRow = nextRow;
			newCol = nextCol;
			moved = true;
		}

		return moved;
	}

	private boolean areCellsEqual(Image cell1, Image cell2) {
		String value1 = (String) cell1.getUserObject();
		String value2 = (String) cell2.getUserObject();

		// The null check means two empty cells never count as equal.
		return value1 != null && value1.equals(value2);
	}

	/**
	 * Doubles the target tile, adds the new value to the score and empties the source cell. For
	 * example, two "8" tiles make a "16" and add 16 to the score.
	 */
	private void combineCells(Image[][] grid, int row, int col, int nextRow, int nextCol) {
		Image currentCell = grid[row][col];
		Image targetCell = grid[nextRow][nextCol];

		String currentValue = (String) currentCell.getUserObject();
		String nextValue = (String) targetCell.getUserObject();

		// Verify that the currentCell's value matches the targetCell's value
		if (currentValue != null && currentValue.equals(nextValue)) {
			int newValue = Integer.parseInt(currentValue) * 2;
			String newValueStr = String.valueOf(newValue);

			TextureRegion newRegion = null;
			// Results above 8192 take the default branch, which leaves both cells and the score
			// unchanged.
			switch (newValueStr) {
				case "2":
					newRegion = gameplayAtlas.findRegion(RegionNames.NUM_2);
					break;
				case "4":
					newRegion = gameplayAtlas.findRegion(RegionNames.NUM_4);
					break;
				case "8":
					newRegion = gameplayAtlas.findRegion(RegionNames.NUM_8);
					break;
				case "16":
					newRegion = gameplayAtlas.findRegion(RegionNames.NUM_16);
					break;
				case "32":
					newRegion = gameplayAtlas.findRegion(RegionNames.NUM_32);
					break;
				case "64":
					newRegion = gameplayAtlas.findRegion(RegionNames.NUM_64);
					break;
				case "128":
					newRegion = gameplayAtlas.findRegion(RegionNames.NUM_128);
					break;
				case "256":
					newRegion = gameplayAtlas.findRegion(RegionNames.NUM_256);
					break;
				case "512":
					newRegion = gameplayAtlas.findRegion(RegionNames.NUM_512);
					break;
				case "1024":
					newRegion = gameplayAtlas.findRegion(RegionNames.NUM_1024);
					break;
				case "2048":
					newRegion = gameplayAtlas.findRegion(RegionNames.NUM_2048);
					break;
				case "4096":
					newRegion = gameplayAtlas.findRegion(RegionNames.NUM_4096);
					break;
				case "8192":
					newRegion = gameplayAtlas.findRegion(RegionNames.NUM_8192);
					break;
				default:
					System.err.println("No texture found for value: " + newValueStr);
					return;  // Exit the method if no texture matches the value
			}

			if (newRegion != null) {
				score += newValue;
				scoreLabel.setText("Score: " + score);

				targetCell.setDrawable(new TextureRegionDrawable(newRegion));
				targetCell.setUserObject(newValueStr);

				// Animate the merge if effects are enabled
				if (GameManager.getINSTANCE().getPreferences().getBoolean("particlesEnabled")) {
					targetCell.setOrigin(Align.center); // Scale around the center of the cell

					// Animate scaling of the merged cell
					targetCell.addAction(Actions.sequence(
							Actions.scaleTo(1.2f, 1.2f, 0.2f), // Scale up
							Actions.scaleTo(1.0f, 1.0f, 0.2f)   // Scale back to normal
					));
				}

				currentCell.setDrawable(skin.getDrawable("content-background-black"));
				currentCell.setUserObject(null);
			} else {
				System.err.println("No texture found for value: " + newValueStr);
			}
		}
	}

	/**
	 * The game is over only when every cell holds a tile and no two horizontal or vertical
	 * neighbours are equal. Checking right and below each cell covers every adjacent pair once.
	 */
	public boolean gameOver(Image[][] grid) {
		for (int i = 0; i < grid.length; i++) {
			for (int j = 0; j < grid[i].length; j++) {
				String userObject = (String) grid[i][j].getUserObject();
				int currentValue = (userObject == null) ? 0 : Integer.parseInt(userObject);

				// If there's an empty cell, the game is not over
				if (currentValue == 0 || isCellEmpty(grid[i][j])) {
					return false;
				}

				// Check right neighbor
				if (j < grid[i].length - 1) {
					String rightObject = (String) grid[i][j + 1].getUserObject();
					int rightValue = (rightObject == null) ? 0 : Integer.parseInt(rightObject);

					if (currentValue == rightValue) {
						return false;
					}
				}

				// Check bottom neighbor
				if (i < grid.length - 1) {
					String belowObject = (String) grid[i + 1][j].getUserObject();
					int belowValue = (belowObject == null) ? 0 : Integer.parseInt(belowObject);

					if (currentValue == belowValue) {
						return false;
					}
				}
			}
		}

		// If no empty cells or mergeable neighbors were found, the game is over
		return true;
	}

	private void showGameOverDialog(int finalScore, float time) {
		Dialog dialog = new Dialog("", skin, "dialog") {
			@Override
			protected void result(Object object) {
				// The object is the value given to dialog.button: true for Submit, false for
				// Cancel.
				if ((boolean) object) {
					// Get player name from the TextField
					TextField nameField = findActor("nameField");
					String playerName = nameField.getText().trim();
					// A blank name saves nothing and stays on this screen. Dialog hides itself
					// after result() either way.
					if (!playerName.isEmpty()) {
						// Add score to high scores list
						GameManager.getINSTANCE().addScore(playerName, finalScore, time);

						// Navigate to the leaderboard screen
						game.setScreen(new LeaderboardScreen(game));
					}
				}
			}
		};

		Label gameOverTitle = new Label("Game Over", skin, "title");
		dialog.getContentTable().row();
		dialog.getContentTable().add(gameOverTitle).pad(10).center();

		TextField nameField = new TextField("", skin);
		nameField.setMessageText("Name ...");
		// This name is what lets result() find the field through findActor.
		nameField.setName("nameField");
		dialog.getContentTable().row();
		dialog.getContentTable().add(nameField).width(300).pad(20).padTop(30);

		dialog.button("Submit", true);
		dialog.button("Cancel", false);

		dialog.setMovable(false);
		dialog.show(stage);
	}
}
