/*
 * Fragment base exposing a state value and a default; onStateChanged does nothing unless
 * overridden.
 */
package ui.controls;

import androidx.fragment.app.Fragment;

public abstract class StatefulFragment extends Fragment {
	public abstract int getStateValue();
	public abstract int getDefaultValue();
	
	public void onStateChanged() {
	}
}
