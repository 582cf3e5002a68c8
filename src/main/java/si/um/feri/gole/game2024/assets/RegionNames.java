/*
 * Names the regions inside the gameplay atlas: one background and one per tile value, each a power
 * of two from 2 up to 8192. The game screen looks up a region by the tile value it shows.
 */
package si.um.feri.gole.game2024.assets;

public class RegionNames {
	public static final String BACKGROUND = "background";
	public static final String NUM_2 = "number_2";
	public static final String NUM_4 = "number_4";
	public static final String NUM_8 = "number_8";
	public static final String NUM_16 = "number_16";
	public static final String NUM_32 = "number_32";
	public static final String NUM_64 = "number_64";
	public static final String NUM_128 = "number_128";
	public static final String NUM_256 = "number_256";
	public static final String NUM_512 = "number_512";
	public static final String NUM_1024 = "number_1024";
	public static final String NUM_2048 = "number_2048";
	public static final String NUM_4096 = "number_4096";
	public static final String NUM_8192 = "number_8192";


	private RegionNames() {
	}
}
