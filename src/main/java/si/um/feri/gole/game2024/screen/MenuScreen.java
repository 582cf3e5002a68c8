/*
 * Builds a scene2d menu each time the screen is shown. A full-screen background table holds a
 * padded panel with a title and three buttons, and each button plays the click sound and switches
 * the game to a new screen instance. Textures, skin, sounds and music all come from the game's
 * shared AssetManager, so they must already be loaded when show runs. show creates the viewport
 * and stage and hide disposes the stage, so render and resize are only valid between a show and
 * the next hide.
 */
package si.um.feri.gole.game2024.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import si.um.feri.gole.game2024.Game2048;
import si.um.feri.gole.game2024.assets.AssetDescriptors;
import si.um.feri.gole.game2024.assets.RegionNames;
import si.um.feri.gole.game2024.config.GameConfig;

/**
 * Main menu with buttons that open the game, the leaderboard and the settings. It plays the menu
 * music while shown.
 */
public class MenuScreen extends ScreenAdapter {

    private final Game2048 game;
    private final AssetManager assetManager;

    private Viewport viewport;
    private Stage stage;
    private Skin skin;
    private TextureAtlas gameplayAtlas;

    public MenuScreen(Game2048 game) {
        this.game = game;
        assetManager = game.getAssetManager();
    }

    @Override
    public void show() {
        // setup
        viewport = new FitViewport(GameConfig.WIDTH, GameConfig.HEIGHT);
        // Passing the game's batch means the stage draws with the shared SpriteBatch and does not
        // dispose it along with itself.
        stage = new Stage(viewport, game.getBatch());

        // retrieving gameplay assets
        gameplayAtlas = assetManager.get(AssetDescriptors.GAME_PLAY);
        skin = assetManager.get(AssetDescriptors.UI_SKIN);

        // This runs on every show, so coming back from another screen hands the menu track to the
        // game again.
        game.playMenuMusic(assetManager.get(AssetDescriptors.BACKGROUND_MENU_MUSIC));

        // create ui
        stage.addActor(createUi());

        // input handling
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void resize(int width, int height) {
        // true recentres the camera so the fixed-size world stays centred inside the letterboxed
        // window.
        viewport.update(width, height, true);
    }

    @Override
    public void render(float delta) {
        // clear screen
        ScreenUtils.clear(0.12941176470588237f, 0.14509803921568628f, 0.1607843137254902f, 0);

        // act runs before draw so that each frame draws the state after actions and listeners have
        // updated it.
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void hide() {
        // The stage is disposed on hide, so each visit needs a new instance.
        dispose();
    }

    @Override
    public void dispose() {
        // Only the stage is released here; the atlas, skin, sounds and music belong to the
        // AssetManager and stay loaded for the other screens.
        stage.dispose();
    }

    /**
     * The UI is rebuilt on each show because the previous stage, along with its actors, was
     * disposed on hide.
     */
    private Actor createUi() {
        // create main table that fills the screen
        Table outerTable = new Table();

        // Add a background image to the table
        TextureRegion backgroundRegion = gameplayAtlas.findRegion(RegionNames.BACKGROUND);
        outerTable.setBackground(new TextureRegionDrawable(backgroundRegion));
        // setFillParent sizes the table to the stage, so the background stretches over the whole
        // viewport.
        outerTable.setFillParent(true);

        // create content table with background
        Table contentTable = new Table();
        contentTable.pad(20); // padding inside the table
        // Skin.getDrawable throws if the skin has no drawable with this name.
        contentTable.setBackground(skin.getDrawable("content-background"));

        // title
        Label title = new Label("2048", skin, "title");
        contentTable.add(title).padBottom(20).center();
        contentTable.row();

        TextButton playButton = new TextButton("Play", skin);
        // Listeners run in the order they were added, so this one acts only on events that the
        // button's built-in listener has already marked as handled.
        playButton.addListener(event -> {
            if (event.isHandled()) {
                game.playClickSound(assetManager.get(AssetDescriptors.CLICK_SOUND));
                game.setScreen(new GameScreen(game));
            }
            // Returning true marks every event that reaches this listener as handled, including
            // the ones it ignored.
            return true;
        });

        TextButton leaderboardButton = new TextButton("Leaderboard", skin);
        leaderboardButton.addListener(event -> {
            if (event.isHandled()) {
                game.playClickSound(assetManager.get(AssetDescriptors.CLICK_SOUND));
                game.setScreen(new LeaderboardScreen(game));
            }
            return true;
        });

        TextButton settingsButton = new TextButton("Settings", skin);
        settingsButton.addListener(event -> {
            if (event.isHandled()) {
                game.playClickSound(assetManager.get(AssetDescriptors.CLICK_SOUND));
                game.setScreen(new SettingsScreen(game));
            }
            return true;
        });

        // fillX stretches each button to the column width, which the widest cell sets, so all
        // three buttons are equally wide.
        contentTable.add(playButton).fillX().padBottom(10);
        contentTable.row();
        contentTable.add(leaderboardButton).fillX().padBottom(10);
        contentTable.row();
        contentTable.add(settingsButton).fillX();

        // Add content table to outer table
        outerTable.add(contentTable).expand().center(); // Center the content table

        return outerTable;
    }
}
