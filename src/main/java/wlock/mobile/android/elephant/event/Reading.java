package wlock.mobile.android.elephant.event;

/**
 * A single reading with its value and weight.
 */
public class Reading {

	/**
	 * The index is stored as given and has no getter.
	 */
	private int index;
	private int value;
	private float weight;


	public Reading(int index, int value, float weight) {
		this.index = index;
		this.value = value;
		this.weight = weight;
	}

	public int getValue() {
		return value;
	}

	public float getWeight() {
		return weight;
	}

}
