/*
 * Holds the file paths of the UI skin, fonts, gameplay atlas and audio, relative to the asset
 * root, which AssetDescriptors wraps for loading.
 */
package si.um.feri.gole.game2024.assets;

public class AssetPaths {
	public static final String UI_SKIN = "ui/neon-ui.json";
	public static final String UI_FONT32 = "fonts/font32.fnt";
	public static final String UI_FONT64 = "fonts/font64.fnt";
	public static final String GAME_PLAY = "gameplay/gameplay.atlas";
	public static final String BACKGROUND_GAME_MUSIC = "sounds/backgroundMusicGame.mp3";
	public static final String BACKGROUND_MENU_MUSIC = "sounds/backgroundMusicMenu.mp3";
	public static final String CLICK_SOUND = "sounds/clickSound.wav";

	private AssetPaths() {}
}
