/*
 * Abstract base for one decoded tag frame: it keeps the frame identifier plus the raw status and
 * encoding flag bytes, and setEncodingFlags also derives two booleans from the encoding byte.
 * Subclasses read their own content in parse.
 */
package unnamed;

import java.nio.ByteBuffer;

public abstract class FrameBody {
  private String identifier;

  protected byte statusFlags;
  protected byte encodingFlags;
  protected boolean unsynchronised;
  protected boolean hasDataLengthIndicator;

  public FrameBody() {
  }

  public FrameBody(String identifier) {
    this.identifier = identifier;
  }

  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }

  public void setStatusFlags(byte statusFlags) {
    this.statusFlags = statusFlags;
  }

  public void setEncodingFlags(byte encodingFlags) {
    this.encodingFlags = encodingFlags;

    // Bit value 2 marks unsynchronisation and bit value 1 marks a data length indicator.
    unsynchronised = (encodingFlags & 2) != 0;
    hasDataLengthIndicator = (encodingFlags & 1) != 0;
  }

  public boolean isUnsynchronised() {
    return unsynchronised;
  }

  /**
   * The buffer holds only this frame's bytes, and the file pointer gives the offset in the file
   * where those bytes began.
   */
  public abstract void parse(ByteBuffer buffer, long startFrameFilePointer, LoadMode loadMode);
}
