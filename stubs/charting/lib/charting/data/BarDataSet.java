// Small stand-in for the old charting library that no registry serves, written from the app's calls.
package lib.charting.data;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {

	private List<BarEntry> mEntries;
	private List<Integer> mColors = new ArrayList<Integer>();

	/** The label is not drawn: this stand-in has no legend. */
	public BarDataSet(List<BarEntry> entries, String label) {
		mEntries = entries;
		mColors.add(0xFF8CEAFF);
	}

	public List<BarEntry> getEntries() {
		return mEntries;
	}

	public void setColors(List<Integer> colors) {
		mColors = colors;
	}

	/** Colour of the entry at position i; the colours repeat when there are fewer than entries. */
	public int getColor(int i) {
		return mColors.isEmpty() ? 0xFF8CEAFF : mColors.get(i % mColors.size());
	}
}
