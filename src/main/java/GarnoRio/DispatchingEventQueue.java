package GarnoRio;

import java.awt.AWTEvent;
import java.awt.EventQueue;

/** An AWT event queue whose dispatchEvent the EventPump can call while a component waits on the GUI thread. */
class DispatchingEventQueue extends EventQueue {
	@Override
	public void dispatchEvent(AWTEvent event) {
		super.dispatchEvent(event);
	}
}
