// Stand-in for Casty (not served here): the media handed to the cast device.
package pl.droidsonroids.casty;

public class MediaData {

    public static final int STREAM_TYPE_BUFFERED = 1;

    private final String url;

    private MediaData(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public static class Builder {

        private final String url;
        private int streamType;
        private String contentType;
        private String title;

        public Builder(String url) {
            this.url = url;
        }

        public Builder setStreamType(int streamType) {
            this.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Only the url reaches the MediaData; the stream type, content type and title are dropped,
         * where Casty's builder carries them to the cast device.
         */
        public MediaData build() {
            return new MediaData(url);
        }
    }
}
