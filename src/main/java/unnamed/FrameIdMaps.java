/*
 * Builds a lookup table for each tag version on first request, mapping each frame enum constant's
 * name to the constant. Both tables are cached in static fields, so later calls return the same
 * map.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class FrameIdMaps {

  static Map<String, Id3v24Frame> v24Frames;
  static Map<String, Id3v22Frame> v22Frames;

  /**
   * Keys are constant names such as TT2, so an id read from a file can be looked up directly.
   */
  public static Map getV22Map() {
    if(v22Frames==null) {
      Map<String, Id3v22Frame> frames = new HashMap<String, Id3v22Frame>();
      for ( Id3v22Frame values : Id3v22Frame.values()) {
        frames.put(values.name(), values);
      }
      v22Frames = frames;
    }

    return v22Frames;
  }

  public static Map getV24Map() {
    if(v24Frames==null) {
      Map<String, Id3v24Frame> frames = new HashMap<String, Id3v24Frame>();
      for ( Id3v24Frame values : Id3v24Frame.values()) {
        frames.put(values.name(), values);
      }
      v24Frames = frames;
    }

    return v24Frames;
  }
}
