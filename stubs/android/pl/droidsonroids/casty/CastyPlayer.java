// Stand-in for Casty (not served here): the player of the cast device, which keeps the media it is handed.
package pl.droidsonroids.casty;

public class CastyPlayer {

    private MediaData lastMediaData;

    CastyPlayer() {
    }

    /**
     * Only stores it; nothing plays.
     */
    public void loadMediaAndPlay(MediaData mediaData) {
        lastMediaData = mediaData;
    }

    public MediaData getLastMediaData() {
        return lastMediaData;
    }
}
