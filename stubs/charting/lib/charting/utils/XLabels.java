// Small stand-in for the old charting library that no registry serves, written from the app's calls.
package lib.charting.utils;

public class XLabels {

	public enum XLabelPosition {
		BOTTOM
	}

	private boolean mCenterXLabelText;

	/** BOTTOM is the only position: labels are always drawn under the bars. */
	public void setPosition(XLabelPosition position) {
	}

	public void setCenterXLabelText(boolean center) {
		mCenterXLabelText = center;
	}

	public boolean isCenterXLabelText() {
		return mCenterXLabelText;
	}

	/** Every bar gets its label, so no spacing is applied. */
	public void setSpaceBetweenLabels(int chars) {
	}
}
