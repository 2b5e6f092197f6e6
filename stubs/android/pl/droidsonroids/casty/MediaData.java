// Stand-in for Casty (not served here): the media handed to the cast device.
package pl.droidsonroids.casty;

public class MediaData {

    private final String url;

    private MediaData(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public static class Builder {

        private final String url;

        public Builder(String url) {
            this.url = url;
        }

        public MediaData build() {
            return new MediaData(url);
        }
    }
}
