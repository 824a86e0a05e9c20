package unnamed;

/**
 * Id3Reader only passes this on to AudioTags.readFrames.
 */
public enum LoadMode {
    LOAD_ALL,
    LOAD_WITHOUT_HEAVY_DATA,
    LOAD_HEAVY_DATA_IF_UNSYN
}
