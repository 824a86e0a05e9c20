package unnamed;

/**
 * Id3Reader only passes this on to AudioTags.read.
 */
public enum LoadMode {
    LOAD_ALL,
    LOAD_WITHOUT_HEAVY_DATA,
    LOAD_HEAVY_DATA_IF_UNSYN
}
