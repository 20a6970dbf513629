/*
 * Receiver of CommonEvent dispatches; DateSource calls handleEvent on instances whose class name
 * matches.
 */
package common.lib.com;

import java.util.EventListener;

public interface IDateListener extends EventListener{
	public void handleEvent(CommonEvent<? extends IDateListener> be);
}
