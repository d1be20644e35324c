// Small stand-in for the old charting library that no registry serves, written from the app's calls.
package lib.charting.data;

import java.util.List;

public class BarData {

	private List<String> mXVals;
	private BarDataSet mDataSet;

	public BarData(List<String> xVals, BarDataSet dataSet) {
		mXVals = xVals;
		mDataSet = dataSet;
	}

	public List<String> getXVals() {
		return mXVals;
	}

	public BarDataSet getDataSet() {
		return mDataSet;
	}
}
