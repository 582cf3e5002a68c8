/*
 * End-to-end tests that start the real game on a background thread and wait until it has left the
 * intro. They then drive screens by feeding key and touch events directly into the current input
 * processor. Every access to libGDX state goes through onGl, which queues the work on the render
 * thread and blocks until the result arrives, so the tests never touch scene objects at the same
 * time as the game. find, findAll and collect walk whatever Stage is currently the input
 * processor. All tests share one game, one GameManager and one scores file, and each one first
 * sets up the screen and board it needs.
 */
package si.um.feri.gole.game2024;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import si.um.feri.gole.game2024.assets.AssetDescriptors;
import si.um.feri.gole.game2024.common.GameManager;
import si.um.feri.gole.game2024.screen.GameScreen;
import si.um.feri.gole.game2024.screen.IntroScreen;
import si.um.feri.gole.game2024.screen.LeaderboardScreen;
import si.um.feri.gole.game2024.screen.MenuScreen;
import si.um.feri.gole.game2024.screen.SettingsScreen;

/**
 * Runs Game2048 once in a real LWJGL3 window (under Xvfb) and drives its screens through their stages, as
 * the mouse and keyboard would. The working directory, where scores.json is kept, is a temporary folder
 * (see pom.xml), and so is the preferences folder.
 */
class Game2048Test {
	/**
	 * Created once, so every test drives the same running application and the same singleton game
	 * state.
	 */
	private static final Game2048 game = new Game2048();
	private static Path preferencesDir;
	/**
	 * Set by the polling loop in start. It stays null if Gdx.app never appears, and stays an
	 * IntroScreen if loading outlasts the wait.
	 */
	private static Screen screenAfterIntro;

	@BeforeAll
	static void start() throws Exception {
		// Seeds two known scores, Best with 16 and Earlier with 2, before the game starts; the
		// leaderboard test later expects them in that order.
		Files.writeString(Path.of("scores.json"), "[{playerName:Earlier,score:2,time:9},{playerName:Best,score:16,time:5}]");
		preferencesDir = Files.createTempDirectory("game2048-preferences");
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		// The Absolute file type puts the preferences in the temporary folder, where the settings
		// test later reads the GameSettings file.
		config.setPreferencesConfig(preferencesDir.toString(), FileType.Absolute);
		// The application constructor blocks inside the render loop, so it needs its own thread.
		// Making it a daemon lets the JVM exit after the tests even if the loop is still running.
		Thread thread = new Thread(() -> new Lwjgl3Application(game, config));
		thread.setDaemon(true);
		thread.start();
		// Polls every 100 ms for at most 200 rounds, about 20 seconds, until a screen is set and
		// it is no longer the intro.
		for (int i = 0; i < 200 && (screenAfterIntro == null || screenAfterIntro instanceof IntroScreen); i++) {
			Thread.sleep(100);
			// Gdx.app stays null until the backend thread has constructed the application, and
			// onGl cannot post work before then.
			if (Gdx.app != null) screenAfterIntro = onGl(game::getScreen);
		}
	}

	@AfterAll
	static void stop() {
		// exit asks the loop to stop after the current frame.
		Gdx.app.exit();
	}

	@Test
	void startLoadsEveryAssetThroughIntroThenOpensMenu() throws Exception {
		// Relies on the screen captured in start, before any test changed screens.
		assertInstanceOf(MenuScreen.class, screenAfterIntro);
		for (AssetDescriptor<?> descriptor : List.of(AssetDescriptors.UI_SKIN, AssetDescriptors.FONT32, AssetDescriptors.FONT64,
				AssetDescriptors.GAME_PLAY, AssetDescriptors.BACKGROUND_GAME_MUSIC, AssetDescriptors.BACKGROUND_MENU_MUSIC,
				AssetDescriptors.CLICK_SOUND)) {
			// The descriptor text in the failure message names the asset that was not loaded.
			assertTrue(onGl(() -> game.getAssetManager().isLoaded(descriptor)), descriptor.toString());
		}
	}

	@Test
	void menuButtonsOpenTheirScreensAndBackReturns() throws Exception {
		// Pairs each menu button label with the screen class its click must open.
		Object[][] buttons = {{"Play", GameScreen.class}, {"Leaderboard", LeaderboardScreen.class}, {"Settings", SettingsScreen.class}};
		for (Object[] button : buttons) {
			// A fresh menu is shown each round, because the previous target screen's stage had
			// replaced the menu's stage as the input processor.
			show(new MenuScreen(game));
			click(find(TextButton.class, (String) button[0]));
			assertInstanceOf((Class<?>) button[1], onGl(game::getScreen));
			// Every target screen must offer a button whose text is exactly Back to Menu.
			click(find(TextButton.class, "Back to Menu"));
			assertInstanceOf(MenuScreen.class, onGl(game::getScreen));
		}
	}

	@Test
	void arrowKeysSlideAndMergeAndAddATileOnlyAfterAChange() throws Exception {
		newGame("4x4");
		// Places two 2s side by side at the start of the top row of a 4x4 grid.
		setBoard(4, "2", "2");
		press(Input.Keys.LEFT);
		// LEFT merges 2+2 into a 4 at index 0. The tile count stays at 2 because the move added
		// one new tile, and the score rises by the merged value, 4.
		assertEquals("4", board()[0]);
		assertEquals(2, tiles());
		assertEquals("Score: 4", find(Label.class, "Score: ").getText().toString());

		// A lone 2 already at the left edge cannot move, so LEFT must leave the count at 1. RIGHT
		// then slides it to index 3 and adds a tile, giving 2.
		setBoard(4, "2");
		press(Input.Keys.LEFT);
		assertEquals(1, tiles());
		press(Input.Keys.RIGHT);
		assertEquals("2", board()[3]);
		assertEquals(2, tiles());

		// In the row 2,2,4, the new 4 is not merged again with the existing 4 in the same move, so
		// the row starts 4,4.
		setBoard(4, "2", "2", "4");
		press(Input.Keys.LEFT);
		assertEquals(List.of("4", "4"), Arrays.asList(board()).subList(0, 2));
	}

	@Test
	void gridSideFollowsTheAreaSetting() throws Exception {
		// The last pair expects an unlisted area such as 5x5 to produce a 16-cell grid.
		String[][] areas = {{"4x4", "16"}, {"6x6", "36"}, {"8x8", "64"}, {"5x5", "16"}};
		for (String[] area : areas) {
			newGame(area[0]);
			assertEquals(Integer.parseInt(area[1]), board().length, area[0]);
		}
	}

	@Test
	void twoTilesOf2048MakeOne4096() throws Exception {
		newGame("4x4");
		// Checks that merging does not stop at 2048; from a score of 0, the score becomes 4096.
		setBoard(4, "2048", "2048");
		press(Input.Keys.LEFT);
		assertEquals("4096", board()[0]);
		assertFalse(Arrays.asList(board()).contains("2048"));
		assertEquals("Score: 4096", find(Label.class, "Score: ").getText().toString());
	}

	@Test
	void fullBoardWithoutMovesEndsTheGameAndSubmitSavesANamedScore() throws Exception {
		int scoresBefore = onGl(() -> GameManager.getINSTANCE().getScores().size());
		// A name made only of spaces must be refused: the game stays on GameScreen and no score is
		// added.
		endGame("   ");
		assertInstanceOf(GameScreen.class, onGl(game::getScreen));
		assertEquals(scoresBefore, onGl(() -> GameManager.getINSTANCE().getScores().size()));

		endGame("Tester");
		assertInstanceOf(LeaderboardScreen.class, onGl(game::getScreen));
		String saved = Files.readString(Path.of("scores.json"));
		// The pattern accepts keys with or without quotes. \b stops a score such as 40 from
		// matching 4.
		assertTrue(saved.matches("(?s).*\"?playerName\"?:\"?Tester\"?,\"?score\"?:4\\b.*"), saved);
	}

	@Test
	void leaderboardListsTheScoresHighestFirst() throws Exception {
		onGl(() -> {
			// A score of 8 falls between the seeded 16 and 2, so the expected order is Best,
			// Added, Earlier.
			GameManager.getINSTANCE().addScore("Added", 8, 1f);
			return null;
		});
		show(new MenuScreen(game));
		click(find(TextButton.class, "Leaderboard"));
		List<String> names = onGl(() -> findAll(Label.class).stream().map(label -> label.getText().toString())
				.filter(List.of("Earlier", "Added", "Best")::contains).collect(Collectors.toList()));
		assertEquals(List.of("Best", "Added", "Earlier"), names);
	}

	@Test
	void settingsSaveWritesThePreferencesAndMusicOffKeepsTheMenuTrackSilent() throws Exception {
		onGl(() -> {
			// Starts with music on, so the menu shown next is expected to be playing its track.
			GameManager.getINSTANCE().getPreferences().putBoolean("musicEnabled", true);
			return null;
		});
		show(new MenuScreen(game));
		Music menuMusic = onGl(() -> game.getAssetManager().get(AssetDescriptors.BACKGROUND_MENU_MUSIC));
		assertTrue(onGl(menuMusic::isPlaying));
		click(find(TextButton.class, "Settings"));
		List<CheckBox> checkBoxes = onGl(() -> findAll(CheckBox.class));
		// The first check box is taken to be the music toggle; this click turns music off, as the
		// saved file confirms.
		click(checkBoxes.get(0));
		// A null text picks the first actor of the type, which is expected to be the only slider
		// or select box on the settings stage.
		Slider volume = find(Slider.class, null);
		SelectBox<String> area = find(SelectBox.class, null);
		onGl(() -> {
			volume.setValue(0.25f);
			area.setSelected("8x8");
			return null;
		});
		click(find(TextButton.class, "Save"));
		assertFalse(onGl(menuMusic::isPlaying));

		Properties saved = new Properties();
		// Desktop preferences are stored as a Java XML properties file named GameSettings inside
		// the configured folder.
		try (InputStream in = new FileInputStream(preferencesDir.resolve("GameSettings").toFile())) {
			saved.loadFromXML(in);
		}
		assertEquals("false", saved.getProperty("musicEnabled"));
		// Sound and particles were not touched, so they must be saved as true.
		assertEquals("true", saved.getProperty("soundEnabled"));
		assertEquals("0.25", saved.getProperty("musicVolume"));
		assertEquals("8x8", saved.getProperty("area"));
		assertEquals("true", saved.getProperty("particlesEnabled"));

		show(new MenuScreen(game));
		click(find(TextButton.class, "Play"));
		// The saved 8x8 area gives a grid of 64 cells.
		assertEquals(64, board().length);

		show(new MenuScreen(game));
		click(find(TextButton.class, "Settings"));
		// Turns music back on and picks 6x6, then leaves with Back to Menu instead of Save. The
		// assertions below expect both changes to take effect anyway: the menu track plays and the
		// grid has 36 cells.
		click(onGl(() -> findAll(CheckBox.class)).get(0));
		SelectBox<String> areaBeforeBack = find(SelectBox.class, null);
		onGl(() -> {
			areaBeforeBack.setSelected("6x6");
			return null;
		});
		click(find(TextButton.class, "Back to Menu"));
		assertTrue(onGl(menuMusic::isPlaying));
		click(find(TextButton.class, "Play"));
		assertEquals(36, board().length);
	}

	/** Plays a round to a full board with no equal neighbours, after one merge that scores 4, and submits the name. */
	private static void endGame(String name) throws Exception {
		newGame("4x4");
		// The first move merges 2+2 to give the score of 4 that the file check expects.
		setBoard(4, "2", "2");
		press(Input.Keys.LEFT);
		// Overwrites the whole grid with a checkerboard of 2s and 4s, where no two neighbours are
		// equal, so LEFT changes nothing and must end the game.
		setBoard(4, "2", "4", "2", "4", "4", "2", "4", "2", "2", "4", "2", "4", "4", "2", "4", "2");
		press(Input.Keys.LEFT);
		TextField nameField = find(TextField.class, null);
		onGl(() -> {
			nameField.setText(name);
			return null;
		});
		// The end-of-game dialog must be visible before Submit is clicked.
		assertTrue(find(Dialog.class, null).isVisible());
		click(find(TextButton.class, "Submit"));
	}

	private static void newGame(String area) throws Exception {
		onGl(() -> {
			// The area is set before the screen is created and shown, which is when the tests
			// expect it to take effect.
			GameManager.getINSTANCE().getPreferences().putString("area", area);
			return null;
		});
		show(new GameScreen(game));
	}

	private static void show(Screen screen) throws Exception {
		onGl(() -> {
			// setScreen hides the current screen and shows the new one, creating GL objects, so it
			// must run on the render thread.
			game.setScreen(screen);
			return null;
		});
	}

	/** The tile values of the grid's cells, row by row; null for an empty cell. */
	private static String[] board() throws Exception {
		// Assumes the grid cells are the only Image actors on the stage, in row order, and that
		// each cell's user object holds its value as a string.
		return onGl(() -> findAll(Image.class).stream().map(cell -> (String) cell.getUserObject()).toArray(String[]::new));
	}

	private static long tiles() throws Exception {
		return Arrays.stream(board()).filter(value -> value != null).count();
	}

	/** Fills the grid from the top-left corner, as GameScreen itself places tiles; the rest stays empty. */
	private static void setBoard(int side, String... values) throws Exception {
		onGl(() -> {
			Skin skin = game.getAssetManager().get(AssetDescriptors.UI_SKIN);
			TextureAtlas atlas = game.getAssetManager().get(AssetDescriptors.GAME_PLAY);
			List<Image> cells = findAll(Image.class);
			// Fails when the grid side differs, so values can never be laid out with the wrong row
			// width.
			assertEquals(side * side, cells.size());
			for (int i = 0; i < cells.size(); i++) {
				String value = i < values.length ? values[i] : null;
				// The drawable and the user object are changed together, so a cell's picture and
				// its value always match. Tile images are looked up as number_ followed by the
				// value.
				cells.get(i).setDrawable(value == null ? skin.getDrawable("content-background-black")
						: new TextureRegionDrawable(atlas.findRegion("number_" + value)));
				cells.get(i).setUserObject(value);
			}
			return null;
		});
	}

	private static void press(int keycode) throws Exception {
		// Calls keyDown directly on the current processor, bypassing the backend's event queue;
		// the returned flag is discarded.
		onGl(() -> Gdx.input.getInputProcessor().keyDown(keycode));
	}

	/** A left-button press and release on the actor's centre, each sent to the input processor of that moment. */
	private static void click(Actor actor) throws Exception {
		onGl(() -> {
			Vector2 point = actor.getStage().stageToScreenCoordinates(
					actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
			// stageToScreenCoordinates already flips y to the screen's top-down axis, and the
			// casts truncate the point to whole pixels.
			Gdx.input.getInputProcessor().touchDown((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
			return Gdx.input.getInputProcessor().touchUp((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
		});
	}

	/** The first actor of the type on the current stage whose text starts with the given one, or the first of the type. */
	private static <T extends Actor> T find(Class<T> type, String text) throws Exception {
		// Because && binds tighter than ||, each instanceof pairs with its own text test.
		// TextButtons must match the whole text while Labels need only a matching start, so
		// "Score: " finds "Score: 4".
		return onGl(() -> findAll(type).stream()
				.filter(actor -> text == null || actor instanceof TextButton && ((TextButton) actor).getText().toString().equals(text)
						|| actor instanceof Label && ((Label) actor).getText().toString().startsWith(text))
				.findFirst().orElseThrow());
	}

	private static <T extends Actor> List<T> findAll(Class<T> type) {
		List<T> found = new ArrayList<>();
		// Throws ClassCastException if the current input processor is not a Stage.
		collect(((Stage) Gdx.input.getInputProcessor()).getRoot(), type, found);
		return found;
	}

	private static <T extends Actor> void collect(Actor actor, Class<T> type, List<T> found) {
		// Traverses depth-first with the parent before its children, so results follow the stage's
		// child order; board relies on this for row order.
		if (type.isInstance(actor)) found.add(type.cast(actor));
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) collect(child, type, found);
		}
	}

	/** Runs the task on the game's render thread, after the frames already queued, and waits for its result. */
	private static <T> T onGl(Callable<T> task) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Gdx.app.postRunnable(() -> {
			try {
				result.complete(task.call());
			} catch (Throwable failure) {
				// Catches Throwable so that assertion errors raised inside the task also reach the
				// caller, as the cause of an ExecutionException.
				result.completeExceptionally(failure);
			}
		});
		// The ten-second cap turns a stalled render loop into a TimeoutException instead of a
		// hang.
		return result.get(10, TimeUnit.SECONDS);
	}
}
