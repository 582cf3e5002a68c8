package si.um.feri.gole.game2024.screen;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import si.um.feri.gole.game2024.Game2048;
import si.um.feri.gole.game2024.assets.AssetDescriptors;
import si.um.feri.gole.game2024.assets.RegionNames;
import si.um.feri.gole.game2024.config.GameConfig;

/**
 * Shows an animated intro while loading every shared asset, then switches to the menu after
 * INTRO_DURATION_IN_SEC. Later screens read these assets with get() and never queue them, so this
 * screen must run first.
 */
public class IntroScreen extends ScreenAdapter {

    private static final float INTRO_DURATION_IN_SEC = 3.5f;
    private final Game2048 game;
    private final AssetManager assetManager;

    private Viewport viewport;
    private TextureAtlas gameplayAtlas;

    private float duration = 0f;

    private Stage stage;

    public IntroScreen(Game2048 game) {
        this.game = game;
        this.assetManager = game.getAssetManager();
    }

    @Override
    public void show() {
        // setup
        viewport = new FitViewport(GameConfig.WIDTH, GameConfig.HEIGHT);
        stage = new Stage(viewport, game.getBatch());

        // load assets
        assetManager.load(AssetDescriptors.UI_SKIN);
        assetManager.load(AssetDescriptors.FONT32);
        assetManager.load(AssetDescriptors.GAME_PLAY);
        assetManager.load(AssetDescriptors.FONT64);
        assetManager.load(AssetDescriptors.BACKGROUND_MENU_MUSIC);
        assetManager.load(AssetDescriptors.BACKGROUND_GAME_MUSIC);
        assetManager.load(AssetDescriptors.CLICK_SOUND);

        // Blocks until every queued asset is loaded, so get() below and in the other screens finds
        // them.
        assetManager.finishLoading();

        // retrieving gameplay assets
        gameplayAtlas = assetManager.get(AssetDescriptors.GAME_PLAY);

        // create ui
        stage.addActor(createIntro());
    }

    @Override
    public void resize(int width, int height) {
        // Passing true re-centres the camera so world (0,0) stays at the bottom-left of the
        // 1280x720 area.
        viewport.update(width, height, true);
    }

    @Override
    public void render(float delta) {
        // clear screen
        ScreenUtils.clear(0.12941176470588237f, 0.14509803921568628f, 0.1607843137254902f, 0);

        duration += delta;
        // The animation lasts 1.5 s of movement plus 1 s of scaling, which is 2.5 s, so it
        // finishes before the 3.5 s switch.
        if (duration > INTRO_DURATION_IN_SEC) {
            // change screen to main menu
            game.setScreen(new MenuScreen(game));
        }

        // render
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void hide() {
        // The stage is disposed on hide, so an instance can't be shown again and each visit needs
        // a new screen.
        dispose();
    }

    @Override
    public void dispose() {
        stage.dispose();
    }

    private Actor createIntro() {
        // Create a background image
        TextureRegion backgroundRegion = gameplayAtlas.findRegion(RegionNames.BACKGROUND);
        Image backgroundImage = new Image(backgroundRegion);
        // Stretched to the full 1280x720 world, whatever the region's own size.
        backgroundImage.setSize(viewport.getWorldWidth(), viewport.getWorldHeight());
        backgroundImage.setPosition(0, 0);

        // Create the image for the "2048" number, initially invisible
        Image mainNumber = new Image(gameplayAtlas.findRegion(RegionNames.NUM_2048));
        // Centred using the unscaled size; because the later scaling pivots on the centre, the
        // number stays centred as it grows.
        mainNumber.setPosition(viewport.getWorldWidth() / 2 - mainNumber.getWidth() / 2,
                viewport.getWorldHeight() / 2 - mainNumber.getHeight() / 2);
        mainNumber.setVisible(false); // Initially invisible

        // Create a group to hold the animations
        Group group = new Group();
        group.addActor(backgroundImage);
        group.addActor(mainNumber);

        // Create small number images and animate them to the center
        String[] imageRegions = {RegionNames.NUM_2, RegionNames.NUM_4, RegionNames.NUM_8, RegionNames.NUM_16};
        // Indexes match imageRegions: top-left, top-right, bottom-left, bottom-right. Image
        // positions are bottom-left corners, so the ones at the right or top edge start outside
        // the view.
        float[][] startPositions = {
                {0, viewport.getWorldHeight()},
                {viewport.getWorldWidth(), viewport.getWorldHeight()},
                {0, 0},
                {viewport.getWorldWidth(), 0}
        };

        // Animate each small number to the center with movement and fade out, then reveal the main number
        for (int i = 0; i < imageRegions.length; i++) {
            // All four moves start together and last 1.5 s, so the last index arrives at the same
            // moment as the others.
            Image image = new Image(gameplayAtlas.findRegion(imageRegions[i]));
            image.setPosition(startPositions[i][0], startPositions[i][1]);

            // Calculate target position (center of the screen)
            float targetX = viewport.getWorldWidth() / 2 - image.getWidth() / 2;
            float targetY = viewport.getWorldHeight() / 2 - image.getHeight() / 2;

            // Use the `i` index in the lambda
            final int finalI = i;  // Capture the index i for use inside the lambda

            // Animate the small numbers to the center, then fade out
            image.addAction(Actions.sequence(
                    Actions.moveTo(targetX, targetY, 1.5f),  // Moving the image to the center
                    Actions.run(() -> {
                        // Trigger the big number once the last small number has reached the center
                        if (finalI == imageRegions.length - 1) {
                            mainNumber.setVisible(true);
                            // The origin must be the centre before scaling and rotating, otherwise
                            // both pivot on the bottom-left corner.
                            mainNumber.setOrigin(mainNumber.getWidth() / 2, mainNumber.getHeight() / 2);
                            // Grows from 0 to 2x while turning once, both over 1 s.
                            mainNumber.setScale(0);
                            mainNumber.addAction(Actions.sequence(
                                    Actions.parallel(
                                            Actions.scaleTo(2f, 2f, 1f),     // Scale to 2x
                                            Actions.rotateBy(360, 1f)         // Rotate by 360 degrees
                                    )
                            ));
                        }
                    }),
                    Actions.fadeOut(0.5f)  // Fade out the small image after it reaches the center
            ));

            group.addActor(image);  // Add the small number image to the group
        }

        return group;
    }

}
