package si.um.feri.gole.game2024.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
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

/**
 * Lists GameManager's sorted scores in a fixed-size vertical scroll area with a button back to the
 * menu.
 */
public class LeaderboardScreen extends ScreenAdapter {

    private final Game2048 game;
    private final AssetManager assetManager;

    private Viewport viewport;
    private Stage stage;
    private Skin skin;
    private TextureAtlas gameplayAtlas;
    private TextureAtlas uiskinAtlas;

    public LeaderboardScreen(Game2048 game) {
        this.game = game;
        assetManager = game.getAssetManager();
    }

    @Override
    public void show() {
        // setup
        viewport = new FitViewport(GameConfig.WIDTH, GameConfig.HEIGHT);
        stage = new Stage(viewport, game.getBatch());

        // retrieving gameplay assets
        gameplayAtlas = assetManager.get(AssetDescriptors.GAME_PLAY);
        skin = assetManager.get(AssetDescriptors.UI_SKIN);

        // create ui
        stage.addActor(createUi());

        // input handling
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void resize(int width, int height) {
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
        // The stage is disposed on hide, so this instance can't be shown again.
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
        outerTable.setFillParent(true);

        // create content table with background
        Table contentTable = new Table();
        contentTable.pad(20); // padding inside the table
        Drawable background = skin.getDrawable("content-background");
        contentTable.setBackground(background);

        // title
        Label title = new Label("Leaderboard", skin, "title");

        //leaderboard entries

        Table leaderboardTable = new Table();
        leaderboardTable.pad(10).padRight(30).padLeft(30); // Adjust padding around the table
        Drawable leaderboardBackground = skin.getDrawable("content-background-black");
        leaderboardTable.setBackground(leaderboardBackground);

        // headers (Player, Score)
        leaderboardTable.add(new Label("Player", skin)).pad(10).expandX().align(Align.left);
        leaderboardTable.add(new Label("Score", skin)).pad(10).expandX().align(Align.right);
        leaderboardTable.row();

        // add the sorted leaderboard scores to the table
        for (GameManager.ScoreEntry entry : GameManager.getINSTANCE().getSortedScores()) {
            leaderboardTable.add(new Label(entry.getPlayerName(), skin)).pad(5).expandX().align(Align.left);
            leaderboardTable.add(new Label(String.valueOf(entry.getScore()), skin)).pad(5).expandX().align(Align.right);
            leaderboardTable.row();
        }

        ScrollPane scrollPane = new ScrollPane(leaderboardTable, skin);

        // keep scroll bars visible
        scrollPane.setFadeScrollBars(false);
        // The first argument disables horizontal scrolling and the second keeps vertical scrolling
        // enabled.
        scrollPane.setScrollingDisabled(true, false); // Allow vertical scrolling only

        // wrap scrollPane in a table to limit its size
        Table scrollTableWrapper = new Table();
        // The list area is fixed at 600x400; longer lists scroll inside it instead of growing the
        // layout.
        scrollTableWrapper.add(scrollPane).height(400).width(600).center();

        // Add "Back to Menu" button
        TextButton backButton = new TextButton("Back to Menu", skin);
        backButton.addListener(event -> {
            // Acts only on events an earlier listener on the button already handled. Returning
            // true marks every event reaching this listener as handled.
            if (event.isHandled()) {
                // back to menu
                game.playClickSound(game.getAssetManager().get(AssetDescriptors.CLICK_SOUND));
                game.setScreen(new MenuScreen(game));
            }
            return true;
        });

        // Add components to content table
        contentTable.add(title).colspan(1).padBottom(20).center(); // Center the title
        contentTable.row();

        contentTable.add(scrollTableWrapper).center().expand().padBottom(20); // limited size, centered

        contentTable.row();
        contentTable.add(backButton).center().padTop(10); // Add back button at the bottom (centered)


        // Add content table to outer table
        outerTable.add(contentTable).expand().center(); // Center the content table

        return outerTable;
    }

    // Helper function to format time (assuming time is in seconds)
    private String formatTime(float timeInSeconds) {
        // The cast truncates the fraction. For example, 125.9 becomes 125 s, which is 2 min 5 s,
        // shown as "2:05". Minutes are not capped, so 3725 s shows as "62:05".
        int totalSeconds = (int) timeInSeconds;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format("%d:%02d", minutes, seconds);
    }
}
