/*
 * Builds the settings form on a stage: each control starts from a value read out of GameManager's
 * preferences, with a default used when the key is absent. Each control's change listener writes
 * its new value back to those preferences at once. The Save button rewrites all five values and
 * calls savePreferences. show must run before render or resize, since it creates the viewport and
 * stage they use. hide disposes the stage, so each later show builds a fresh stage and widget
 * tree.
 */
package si.um.feri.gole.game2024.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import si.um.feri.gole.game2024.Game2048;
import si.um.feri.gole.game2024.assets.AssetDescriptors;
import si.um.feri.gole.game2024.assets.RegionNames;
import si.um.feri.gole.game2024.common.GameManager;
import si.um.feri.gole.game2024.config.GameConfig;

public class SettingsScreen extends ScreenAdapter {

    // Keys for preferences
    private static final String PREFERENCES_NAME = "GameSettings";
    /**
     * The same key is used for the initial read, the change listener and the Save handler, so
     * renaming one means renaming all three. Defaults are true for music, sound and particles, 0.5
     * for volume and "4x4" for the area.
     */
    private static final String MUSIC_KEY = "musicEnabled";
    private static final String SOUND_KEY = "soundEnabled";
    private static final String MUSIC_VOLUME_KEY = "musicVolume";
    private final static String AREA_KEY = "area";
    private final static String PARTICLES_KEY = "particlesEnabled";

    private final Game2048 game;
    private final AssetManager assetManager;

    private Viewport viewport;
    private Stage stage;
    private Skin skin;
    private TextureAtlas gameplayAtlas;

    /**
     * Only caches references here; all widgets and the stage are created in show, because hide
     * disposes them.
     */
    public SettingsScreen(Game2048 game) {
        this.game = game;
        assetManager = game.getAssetManager();
    }

    @Override
    public void show() {
        // setup
        viewport = new FitViewport(GameConfig.WIDTH, GameConfig.HEIGHT);
        // The stage draws with the game's shared batch; a stage given a batch does not dispose it,
        // so disposing the stage leaves the batch usable by other screens.
        stage = new Stage(viewport, game.getBatch());

        // retrieving gameplay assets
        gameplayAtlas = assetManager.get(AssetDescriptors.GAME_PLAY);
        // AssetManager.get throws if the asset is not loaded yet, so this screen relies on
        // GAME_PLAY and UI_SKIN already being in the manager.
        skin = assetManager.get(AssetDescriptors.UI_SKIN);

        // create ui
        stage.addActor(createUi());

        // input handling
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void resize(int width, int height) {
        // Passing true recentres the camera, so world coordinates keep (0,0) at the bottom-left of
        // the letterboxed area.
        viewport.update(width, height, true);
    }

    @Override
    public void render(float delta) {
        // clear screen
        ScreenUtils.clear(0.12941176470588237f, 0.14509803921568628f, 0.1607843137254902f, 0);

        stage.act(delta);
        stage.draw();
    }

    @Override
    public void hide() {
        // Disposing on hide frees the stage as soon as setScreen switches away, and show rebuilds
        // everything if the screen is shown again.
        dispose();
    }

    @Override
    public void dispose() {
        stage.dispose();
    }

    private Actor createUi() {
        // create main table that fills the screen
        Table outerTable = new Table();

        // Add a background image to the table
        TextureRegion backgroundRegion = gameplayAtlas.findRegion(RegionNames.BACKGROUND);
        outerTable.setBackground(new TextureRegionDrawable(backgroundRegion));
        // Fill-parent makes the outer table take the full stage size, so the background covers the
        // whole world area.
        outerTable.setFillParent(true);

        // Create content table
        Table contentTable = new Table();
        contentTable.pad(20); // padding inside the table
        Drawable background = skin.getDrawable("content-background");
        contentTable.setBackground(background);

        // Title
        Label title = new Label("Settings", skin, "title");
        // The title spans both columns because every later row holds a label in the left column
        // and a control in the right.
        contentTable.add(title).colspan(2).padBottom(20).center();
        contentTable.row();

        // Music checkbox
        Label musicLabel = new Label("Music", skin);
        CheckBox musicCheckBox = new CheckBox("", skin);
        // A checkbox is a group, and its scale only affects drawing when transform is enabled;
        // layout still uses the unscaled size.
        musicCheckBox.setTransform(true);
        musicCheckBox.setScale(1.5f);
        musicCheckBox.setChecked(GameManager.getINSTANCE().getPreferences().getBoolean(MUSIC_KEY, true));
        // Only ChangeEvents write a value; other input events reach the listener but change
        // nothing. These puts update the preferences object, and only the Save button calls
        // savePreferences.
        musicCheckBox.addListener(event -> {
            if (event instanceof ChangeListener.ChangeEvent) {
                GameManager.getINSTANCE().getPreferences().putBoolean(MUSIC_KEY, musicCheckBox.isChecked());
            }
            return true;
        });
        contentTable.add(musicLabel).pad(10).expandX().align(Align.left);
        contentTable.add(musicCheckBox).pad(10).expandX().align(Align.right);
        contentTable.row();

        // Sound checkbox
        Label soundLabel = new Label("Sound", skin);
        CheckBox soundCheckBox = new CheckBox("", skin);
        soundCheckBox.setTransform(true);
        soundCheckBox.setScale(1.5f);
        soundCheckBox.setChecked(GameManager.getINSTANCE().getPreferences().getBoolean(SOUND_KEY, true));
        soundCheckBox.addListener(event -> {
            if (event instanceof ChangeListener.ChangeEvent) {
                GameManager.getINSTANCE().getPreferences().putBoolean(SOUND_KEY, soundCheckBox.isChecked());
            }
            return true;
        });
        contentTable.add(soundLabel).pad(10).expandX().align(Align.left);
        contentTable.add(soundCheckBox).pad(10).expandX().align(Align.right);
        contentTable.row();

        // Volume slider
        Label volumeLabel = new Label("Volume", skin);
        // Range 0 to 1 in steps of 0.01, horizontal, so the stored volume is a fraction such as
        // 0.5 rather than a percentage.
        Slider volumeSlider = new Slider(0, 1, 0.01f, false, skin);
        volumeSlider.setValue(GameManager.getINSTANCE().getPreferences().getFloat(MUSIC_VOLUME_KEY, 0.5f));
        volumeSlider.addListener(event -> {
            if (event instanceof ChangeListener.ChangeEvent) {
                GameManager.getINSTANCE().getPreferences().putFloat(MUSIC_VOLUME_KEY, volumeSlider.getValue());

            }
            return true;
        });
        contentTable.add(volumeLabel).pad(10).expandX().align(Align.left);
        contentTable.add(volumeSlider).pad(10).expandX().align(Align.right);
        contentTable.row();

        // Area size SelectBox
        Label areaLabel = new Label("Area size", skin);
        SelectBox<String> areaSelectBox = new SelectBox<>(skin);
        // The displayed strings themselves are stored under AREA_KEY, for example picking "6x6"
        // stores the text "6x6".
        areaSelectBox.setItems("4x4", "6x6", "8x8");
        areaSelectBox.setSelected(GameManager.getINSTANCE().getPreferences().getString(AREA_KEY, "4x4"));
        areaSelectBox.addListener(event -> {
            if (event instanceof ChangeListener.ChangeEvent) {
                GameManager.getINSTANCE().getPreferences().putString(AREA_KEY, areaSelectBox.getSelected());
            }
            return true;
        });
        contentTable.add(areaLabel).pad(10).expandX().align(Align.left);
        contentTable.add(areaSelectBox).pad(10).expandX().align(Align.right);
        contentTable.row();

        // Particles checkbox
        Label particlesLabel = new Label("Show Animations", skin);
        CheckBox particlesCheckBox = new CheckBox("", skin);
        particlesCheckBox.setTransform(true);
        particlesCheckBox.setScale(1.5f);
        particlesCheckBox.setChecked(GameManager.getINSTANCE().getPreferences().getBoolean(PARTICLES_KEY, true));
        particlesCheckBox.addListener(event -> {
            if (event instanceof ChangeListener.ChangeEvent) {
                GameManager.getINSTANCE().getPreferences().putBoolean(PARTICLES_KEY, particlesCheckBox.isChecked());
            }
            return true;
        });
        contentTable.add(particlesLabel).pad(10).expandX().align(Align.left);
        contentTable.add(particlesCheckBox).pad(10).expandX().align(Align.right);
        contentTable.row();

        // Back button
        TextButton backButton = new TextButton("Back to Menu", skin);
        backButton.addListener(event -> {
            // Acts only on events already marked handled. It plays the click, then switches to a
            // new MenuScreen, which triggers hide and disposes this stage.
            if (event.isHandled()) {
                game.playClickSound(game.getAssetManager().get(AssetDescriptors.CLICK_SOUND));
                game.setScreen(new MenuScreen(game));
            }
            return true;
        });
        contentTable.row();
        // Back sits in the left column and Save in the right column of the same final row.
        contentTable.add(backButton).padTop(20).left();

        // Save button
        TextButton saveButton = new TextButton("Save", skin);
        saveButton.addListener(event -> {
            if (event.isHandled()) {
                // Save settings
                GameManager.getINSTANCE().getPreferences().putBoolean(MUSIC_KEY, musicCheckBox.isChecked());
                GameManager.getINSTANCE().getPreferences().putBoolean(SOUND_KEY, soundCheckBox.isChecked());
                GameManager.getINSTANCE().getPreferences().putFloat(MUSIC_VOLUME_KEY, volumeSlider.getValue());
                GameManager.getINSTANCE().getPreferences().putString(AREA_KEY, areaSelectBox.getSelected());
                GameManager.getINSTANCE().getPreferences().putBoolean(PARTICLES_KEY, particlesCheckBox.isChecked());
                GameManager.getINSTANCE().savePreferences();

                // Runs after savePreferences, so the menu music call happens once the new settings
                // are saved; the click sound follows.
                game.playMenuMusic(assetManager.get(AssetDescriptors.BACKGROUND_MENU_MUSIC));
                game.playClickSound(game.getAssetManager().get(AssetDescriptors.CLICK_SOUND));
            }
            return true;
        });
        contentTable.add(saveButton).padTop(20).right();

        // Add content table to outer table
        outerTable.add(contentTable).expand().center(); // Center the content table

        return outerTable;
    }

}
