/*
 * A thin delegate over the platform RemoteControlClient, built for one media-button PendingIntent.
 * Each setter passes straight through. editMetadata returns a MetadataEditor whose puts can be
 * chained and which changes nothing shown until apply is called.
 */
package unnamed;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

/**
 * Wraps android.media.RemoteControlClient: lock-screen transport controls and track metadata for
 * the media button receiver's PendingIntent.
 */
public class RemoteControlClientWrapper {

    private final RemoteControlClient remoteControlClient;

    public RemoteControlClientWrapper(PendingIntent mediaButtonIntent) {
        remoteControlClient = new RemoteControlClient(mediaButtonIntent);
    }

    /**
     * Looks the class up by name through the given loader and throws ClassNotFoundException when
     * that loader cannot find it.
     */
    public static Class<?> getRemoteControlClientClass(ClassLoader classLoader) throws ClassNotFoundException {
        return classLoader.loadClass("android.media.RemoteControlClient");
    }

    /**
     * Returns the platform client typed as Object.
     */
    public Object getRemoteControlClient() {
        return remoteControlClient;
    }

    public void setTransportControlFlags(int flags) {
        remoteControlClient.setTransportControlFlags(flags);
    }

    public void setPlaybackState(int state) {
        remoteControlClient.setPlaybackState(state);
    }

    public MetadataEditor editMetadata(boolean startEmpty) {
        // startEmpty goes to the platform editor; true starts from no metadata instead of the
        // current values.
        return new MetadataEditor(remoteControlClient.editMetadata(startEmpty));
    }

    public static class MetadataEditor {
        private final RemoteControlClient.MetadataEditor editor;

        MetadataEditor(RemoteControlClient.MetadataEditor editor) {
            this.editor = editor;
        }

        public MetadataEditor putString(int key, String value) {
            editor.putString(key, value);
            return this;
        }

        public MetadataEditor putBitmap(int key, Bitmap bitmap) {
            editor.putBitmap(key, bitmap);
            return this;
        }

        /**
         * Commits the edits collected through putString and putBitmap.
         */
        public void apply() {
            editor.apply();
        }
    }
}
