/*
 * Pairs each path from AssetPaths with the type the AssetManager should load it as. Screens can
 * then queue and fetch assets with typed results, such as a Skin or a Music, from one shared
 * constant.
 */
package si.um.feri.gole.game2024.assets;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class AssetDescriptors {
	public static final AssetDescriptor<Skin> UI_SKIN = new AssetDescriptor<>(AssetPaths.UI_SKIN, Skin.class);
	public static final AssetDescriptor<BitmapFont> FONT32 =
		new AssetDescriptor<>(AssetPaths.UI_FONT32, BitmapFont.class);
	public static final AssetDescriptor<BitmapFont> FONT64 =
		new AssetDescriptor<>(AssetPaths.UI_FONT64, BitmapFont.class);
	public static final AssetDescriptor<TextureAtlas> GAME_PLAY =
		new AssetDescriptor<>(AssetPaths.GAME_PLAY, TextureAtlas.class);
	/**
	 * The Music descriptors are streamed tracks, while CLICK_SOUND is a Sound held fully in memory
	 * for short, repeated play.
	 */
	public static final AssetDescriptor<Music> BACKGROUND_GAME_MUSIC =
		new AssetDescriptor<>(AssetPaths.BACKGROUND_GAME_MUSIC, Music.class);
	public static final AssetDescriptor<Music> BACKGROUND_MENU_MUSIC =
		new AssetDescriptor<>(AssetPaths.BACKGROUND_MENU_MUSIC, Music.class);
	public static final AssetDescriptor<Sound> CLICK_SOUND =
		new AssetDescriptor<>(AssetPaths.CLICK_SOUND, Sound.class);

	/**
	 * The private constructor keeps this class a holder of constants only; it is never
	 * instantiated.
	 */
	private AssetDescriptors() {}
}
