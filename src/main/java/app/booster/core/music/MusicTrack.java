/*
 * An immutable pair of a raw resource id and a name, both fixed when constructed.
 */
package app.booster.core.music;

/**
 * A bundled track: its raw resource and its name.
 */
public class MusicTrack {
    public final int rawResId;
    public final String name;

    public MusicTrack(int rawResId, String name) {
        this.rawResId = rawResId;
        this.name = name;
    }
}
