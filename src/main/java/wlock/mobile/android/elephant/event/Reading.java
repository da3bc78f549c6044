package wlock.mobile.android.elephant.event;

/**
 * A change of stream: the old stream, the new stream and the volume as a fraction of the old
 * stream's maximum.
 */
public class Reading {

	/**
	 * The old stream is stored as given and has no getter.
	 */
	private int oldStream;
	private int stream;
	private float volumeFraction;


	public Reading(int oldStream, int stream, float volumeFraction) {
		this.oldStream = oldStream;
		this.stream = stream;
		this.volumeFraction = volumeFraction;
	}

	public int getStream() {
		return stream;
	}

	public float getVolumeFraction() {
		return volumeFraction;
	}

}
