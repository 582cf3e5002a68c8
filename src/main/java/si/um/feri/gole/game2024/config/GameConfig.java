package si.um.feri.gole.game2024.config;

/**
 * Virtual screen and HUD sizes in pixels. The world is one tenth of that, for example 1280 to 128.
 */
public class GameConfig {
	public static final float WIDTH = 1280f; // Width of the virtual screen
	public static final float HEIGHT = 720f; // Height of the virtual screen
	public static final float HUD_WIDTH = 1280f;
	public static final float HUD_HEIGHT = 720f;
	public static final float WORLD_WIDTH = 128f;
	public static final float WORLD_HEIGHT = 72f;

	private GameConfig() {}
}
