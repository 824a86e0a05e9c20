/*
 * Maps each supported three-letter frame id to the neutral FrameId it fills and to the FrameBody
 * subclass that is instantiated to parse it. FrameIdMaps indexes these constants by name.
 */
package unnamed;

/**
 * Enumeration of supported 2.2 frames.
 */
public enum Id3v22Frame {

  TAL(FrameId.ALBUM, TextFrameBody.class),
  TT2(FrameId.TITLE, TextFrameBody.class),
  TP1(FrameId.ARTIST, TextFrameBody.class),

  ULT(FrameId.LYRICS, LyricsFrameBody.class),

  PIC(FrameId.COVER_ART, PictureBodyV22.class),

  TRK(FrameId.TRACK, TextFrameBody.class);


	private FrameId frameId;
  private Class<?> frameBodyClass;

  Id3v22Frame(FrameId frameId, Class<?> bodyDelegate) {
		this.frameId = frameId;
    this.frameBodyClass = bodyDelegate;
  }

	public FrameId getFrameId() {
		return this.frameId;
	}

  public Class<?> getBodyClass() {
    return this.frameBodyClass;
  }
}
