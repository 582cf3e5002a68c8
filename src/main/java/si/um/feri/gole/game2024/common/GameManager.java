/*
 * Keeps settings and scores in one lazily created instance. Settings live in a Preferences store
 * and are read with defaults (music and sound on, full volume). They are written only when
 * savePreferences flushes them. Scores are read from a local JSON file on first access, and the
 * whole list is rewritten after each added entry.
 */
package si.um.feri.gole.game2024.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;

import java.util.ArrayList;
import java.util.List;

public class GameManager {
	private static final String PREFERENCES_NAME = "GameSettings";
	private static final String SCORES_FILE_NAME = "scores.json";

	private static GameManager INSTANCE;
	private final Preferences preferences;
	private final Json json;
	private final List<ScoreEntry> scores;

	private GameManager() {
		preferences = Gdx.app.getPreferences(PREFERENCES_NAME);
		json = new Json();
		scores = loadScores();
	}

	/**
	 * The first call creates the instance, which reads preferences and the scores file. That call
	 * must therefore run after the libGDX application is up.
	 */
	public static GameManager getINSTANCE() {
		if (INSTANCE == null) {
			INSTANCE = new GameManager();
		}

		return INSTANCE;
	}

	public Preferences getPreferences() {
		return preferences;
	}

	public void savePreferences() {
		preferences.flush();
	}

	public boolean isMusicEnabled() {
		return preferences.getBoolean("musicEnabled", true);
	}

	public float getMusicVolume() {
		return preferences.getFloat("musicVolume", 1f);
	}

	public boolean isSoundEnabled() {
		return preferences.getBoolean("soundEnabled", true);
	}

	public void addScore(String playerName, int score, float time) {
		scores.add(new ScoreEntry(playerName, score, time));
		saveScores();
	}

	public List<ScoreEntry> getScores() {
		return scores;
	}

	/**
	 * Sorts the stored list itself rather than a copy, highest score first, so getScores
	 * afterwards returns that same order.
	 */
	public List<ScoreEntry> getSortedScores() {
		scores.sort((o1, o2) -> Integer.compare(o2.score, o1.score));
		return scores;
	}

	@SuppressWarnings("unchecked")
	private List<ScoreEntry> loadScores() {
		if (!Gdx.files.local(SCORES_FILE_NAME).exists()) {
			return new ArrayList<>();
		}
		String jsonData = Gdx.files.local(SCORES_FILE_NAME).readString();
		// Json needs ScoreEntry as the element type to rebuild each entry through its no-argument
		// constructor and private fields.
		return json.fromJson(ArrayList.class, ScoreEntry.class, jsonData);
	}

	private void saveScores() {
		String jsonData = json.toJson(scores);
		Gdx.files.local(SCORES_FILE_NAME).writeString(jsonData, false);
		System.out.println("Scores file saved at: " + Gdx.files.local(SCORES_FILE_NAME).file().getAbsolutePath());
	}

	public static class ScoreEntry {
		private String playerName;
		private int score;
		private float time;

		public ScoreEntry() {
		}

		public ScoreEntry(String playerName, int score, float time) {
			this.playerName = playerName;
			this.score = score;
			this.time = time;
		}

		public String getPlayerName() {
			return playerName;
		}

		public int getScore() {
			return score;
		}

		public float getTime() {
			return time;
		}
	}
}
