/*
 * Holds one property value for a JavaBeans PropertyEditor, exposes it as plain text and tells
 * registered listeners after every setValue. Listener registration is synchronized and creates the
 * list lazily. Notification works on a copy taken under the lock, so callbacks run without holding
 * it. Subclasses choose the event source and may make the editor read-only; in that case setValue
 * keeps the old value but still fires.
 */
package GarnoRio;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.util.Vector;

public class BasePropertyEditor implements PropertyEditor {
  protected Object value = null;

  protected Object source = null;

  protected Vector listeners = null;
  
  /**
   * Set only by the boolean constructor; the Object-source constructor leaves it false.
   */
  private boolean readOnly = false;
  
  protected BasePropertyEditor()
  {
    this(false);
  }
  
  protected BasePropertyEditor(boolean readOnly)
  {
    this.source = this;
    this.readOnly = readOnly;
  }

  protected BasePropertyEditor(Object source) {
    if (source == null)
      throw new NullPointerException();

    this.source = source;
  }

  public void setValue(Object value) {
    // In read-only mode the value stays unchanged, yet listeners are notified anyway.
    if (readOnly == false)
      this.value = value;
    firePropertyChange();
  }

  public Object getValue() {
    return this.value;
  }

  public boolean isPaintable() {
    return false;
  }

  public void paintValue(Graphics gfx, Rectangle box) {
  }

  public String getJavaInitializationString() {
    // For example, a value of 42 yields the text "42" with the quotes included, and a null value
    // yields the bare word null.
    return (this.value == null) ? "null" : "\"" + getAsText() + "\"";
  }

  public String getAsText() {
    Object value = getValue();
    if (value == null)
      return "";

    if (value instanceof String)
      return (String) value;

    return value.toString();
  }

  public void setAsText(String text) throws IllegalArgumentException {
    // A null or String current value accepts any text; any other current type rejects it, with the
    // text as the exception message.
    if (this.value != null && !(this.value instanceof String)) {
      throw new IllegalArgumentException(text);
    }

    setValue(text);
  }

  public String[] getTags() {
    return null;
  }

  public Component getCustomEditor() {
    return null;
  }

  public boolean supportsCustomEditor() {
    return false;
  }

  public synchronized void addPropertyChangeListener(
      PropertyChangeListener listener) {
    if (this.listeners == null) {
      this.listeners = new Vector();
    }

    this.listeners.addElement(listener);
  }

  public synchronized void removePropertyChangeListener(
      PropertyChangeListener listener) {
    if (this.listeners == null) {
      return;
    }
    this.listeners.removeElement(listener);
  }

  public void firePropertyChange() {
    // The event carries no property name and no old or new values, only the source, so listeners
    // must call getValue themselves.
    PropertyChangeEvent event = new PropertyChangeEvent(this.source, null, null,
        null);
    notifyListeners(event);
  }

  public void notifyListeners(PropertyChangeEvent event) {
    Vector listeners;
    synchronized (this) {
      if (this.listeners == null) {
        return;
      }
      // Copying inside the lock lets listeners add or remove listeners during delivery without
      // changing the current pass.
      listeners = (Vector) this.listeners.clone();
    }

    for (int i = 0; i < listeners.size(); i++) {
      PropertyChangeListener l = (PropertyChangeListener) listeners
          .elementAt(i);
      notifyListener(l, event);
    }
  }

  public void notifyListener(PropertyChangeListener l,
      PropertyChangeEvent event) {
    if (l != null)
      l.propertyChange(event);
  }
}
