/*
 * An AWT event with a new plain Object as source and id 0, whose dispatch does nothing.
 */
package GarnoRio;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;

class ActiveEventTask extends AWTEvent implements ActiveEvent {

  ActiveEventTask() {
    super(new Object(), 0);
  }

  public void dispatch() {
  }
}
