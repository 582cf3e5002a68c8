/*
 * Builds the window settings before anything else, because Lwjgl3Application reads the
 * configuration when it is constructed. Its constructor then runs the game loop and returns only
 * when the application exits.
 */
package si.um.feri.gole.game2024.lwjgl3;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import si.um.feri.gole.game2024.Game2048;
import si.um.feri.gole.game2024.config.GameConfig;

/**
 * Desktop start: opens a GameConfig.WIDTH x GameConfig.HEIGHT window and runs Game2048 in it.
 */
public class Lwjgl3Launcher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("2048");
		// The casts drop any fractional part, because the window size must be whole pixels.
		config.setWindowedMode((int) GameConfig.WIDTH, (int) GameConfig.HEIGHT);
		new Lwjgl3Application(new Game2048(), config);
	}
}
