/*
 * Format-neutral frame kinds that version-specific frame ids map to.
 */
package unnamed;

public enum FrameId {
  TITLE,
  ARTIST,
  ALBUM,
  COVER_ART,
  LYRICS,
  TRACK
}
