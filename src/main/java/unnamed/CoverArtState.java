package unnamed;

/**
 * Position of the cover shown by the full-screen cover viewer among the track's covers.
 */
public class CoverArtState {
	public int index;
}
