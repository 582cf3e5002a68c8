/*
 * Acts as the application entry point. create builds one AssetManager and one SpriteBatch, which
 * screens share through the getters, and then opens IntroScreen. Screens pass in loaded music and
 * sounds. Playback follows the GameManager settings read at each call, and dispose releases the
 * batch and the asset manager.
 */
package si.um.feri.gole.game2024;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Logger;

import si.um.feri.gole.game2024.common.GameManager;
import si.um.feri.gole.game2024.screen.IntroScreen;

public class Game2048 extends Game {
	private AssetManager assetManager;
	private SpriteBatch batch;
	private Music menuMusic;
	private Music gameMusic;
	private Sound clickSound;
	/**
	 * Only the menu-music methods set this flag. stopMenuMusic relies on it, so it never calls
	 * stop on a menu track that was never handed in.
	 */
	private boolean isMusicPlaying = false;


	@Override
	public void create () {
		Gdx.app.setLogLevel(Application.LOG_DEBUG);

		assetManager = new AssetManager();
		assetManager.getLogger().setLevel(Logger.DEBUG);
		batch = new SpriteBatch();
		menuMusic = null;
		gameMusic = null;
		clickSound = null;

		setScreen(new IntroScreen(this));
	}

	public void playMenuMusic(Music menuMusic) {
		this.menuMusic = menuMusic;

		// Settings are read from preferences at each call, so a toggle takes effect the next time
		// a screen starts the track. When music is disabled, the track is stopped rather than left
		// playing.
		if (GameManager.getINSTANCE().isMusicEnabled()) {
			menuMusic.setVolume(GameManager.getINSTANCE().getMusicVolume());
			menuMusic.setLooping(true);
			menuMusic.play();
			isMusicPlaying = true;
		} else {
			menuMusic.stop();
			isMusicPlaying = false;
		}
	}

	public void stopMenuMusic() {
		if (isMusicPlaying) {
			menuMusic.stop();
			isMusicPlaying = false;
		}
	}

	public void playGameMusic(Music gameMusic) {
		this.gameMusic = gameMusic;

		if (GameManager.getINSTANCE().isMusicEnabled()) {
			gameMusic.setVolume(GameManager.getINSTANCE().getMusicVolume());
			gameMusic.setLooping(true);
			gameMusic.play();
		} else {
			gameMusic.stop();
		}
	}

	public void stopGameMusic() {
		gameMusic.stop();
	}

	public void playClickSound(Sound clickSound) {
		this.clickSound = clickSound;

		if (GameManager.getINSTANCE().isSoundEnabled()) {
			clickSound.play(GameManager.getINSTANCE().getMusicVolume());
		}
	}

	@Override
	public void dispose () {
		batch.dispose();
		assetManager.dispose();
	}

	public AssetManager getAssetManager() {
		return assetManager;
	}

    public SpriteBatch getBatch() {
        return batch;
    }

	public Music getMenuMusic() {
		return menuMusic;
	}
}
