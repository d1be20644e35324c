// Small stand-in for the old charting library that no registry serves, written from the app's calls.
package lib.charting.data;

public class BarEntry {

	private float mVal;
	private int mXIndex;
	private Object mData;

	public BarEntry(float val, int xIndex) {
		this(val, xIndex, null);
	}

	public BarEntry(float val, int xIndex, Object data) {
		mVal = val;
		mXIndex = xIndex;
		mData = data;
	}

	public float getVal() {
		return mVal;
	}

	public int getXIndex() {
		return mXIndex;
	}

	public Object getData() {
		return mData;
	}
}
