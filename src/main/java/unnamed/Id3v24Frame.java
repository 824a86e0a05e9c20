/*
 * Maps each supported four-letter frame id to the neutral FrameId it fills and to the FrameBody
 * subclass that is instantiated to parse it. FrameIdMaps indexes these constants by name.
 */
package unnamed;

/**
 * Enumeration of supported 2.4 frames.
 */
public enum Id3v24Frame {

  TALB(FrameId.ALBUM, TextFrameBody.class),
  TIT2(FrameId.TITLE, TextFrameBody.class),
  TPE1(FrameId.ARTIST, TextFrameBody.class),

  USLT(FrameId.LYRICS, LyricsFrameBody.class),

  APIC(FrameId.COVER_ART, PictureBodyV24.class),

  TRCK(FrameId.TRACK, TextFrameBody.class);

	private FrameId frameId;
	private Class<?> frameBodyClass;

  Id3v24Frame(FrameId frameId, Class<?> delegate) {
		this.frameId = frameId;
    this.frameBodyClass = delegate;
  }

	public FrameId getFrameId() {
		return this.frameId;
	}

  public Class<?> getBodyClass() {
    return this.frameBodyClass;
  }
}
