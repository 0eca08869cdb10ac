// Stand-in for the wheel widget's WheelView (no registry serves it): a scrollable list of the
// adapter's rows, the current item being the row chosen. Only the members the app calls.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends ListView {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChoiceMode(CHOICE_MODE_SINGLE);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		setAdapter(adapter);
	}

	public void setCurrentItem(int index) {
		setItemChecked(index, true);
		setSelection(index);
	}

	/**
	 * Gives -1 until an item is set, unlike the library, which starts at 0.
	 */
	public int getCurrentItem() {
		return getCheckedItemPosition();
	}
}
