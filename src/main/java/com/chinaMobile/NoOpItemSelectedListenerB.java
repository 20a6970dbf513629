/*
 * Selection listener with empty callbacks, for an adapter view that must react to no item choice.
 */
package com.chinaMobile;

import android.view.View;
import android.widget.AdapterView;

/**
 * A {@link AdapterView.OnItemSelectedListener} that ignores all selection events.
 */
final class NoOpItemSelectedListenerB implements AdapterView.OnItemSelectedListener {

	/**
	 * Nothing is read from the arguments.
	 */
	@Override
	public final void onItemSelected(final AdapterView parent, final View view, final int pos,
			final long id) {
	}

	/**
	 * An emptied selection is ignored too.
	 */
	@Override
	public final void onNothingSelected(final AdapterView parent) {
	}

}
