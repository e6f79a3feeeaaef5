/*
 * Pumps AWT events by hand for a caller that polls it. The first call only does setup: it fetches
 * the system EventQueue, or marks the GUI unavailable if that fails. In mode 1 it keeps that
 * queue, and later calls dispatch at most one event to its Component or MenuComponent source. In
 * other modes it pushes a DispatchingEventQueue, and later calls on the dispatch thread drain that
 * queue.
 */
package GarnoRio;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.Toolkit;

class EventPump
{
   /**
    * While this stays null, every call reruns setup instead of dispatching; outside mode 1 that
    * happens when no queue was pushed.
    */
   public static EventQueue eventQueue = null;
   public static Thread dispatchThread = null;
   public static int mode = ExecutionConfig.getJdkVersion();
   private final static AWTEvent wakeupEvent = new ActiveEventTask();

   public static void pumpEvents(ExecutionConfig config)
   {
      if (eventQueue == null)
      {
         EventQueue queue = null;
         try
         {
            queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
         }
         catch (Throwable e) 
         {
         }
         if (queue == null)
         {
            config.setGuiAvailable(false);
            return;
         }      
         if (mode == 1)
            eventQueue = queue;
         else
         {
            if (EventQueue.isDispatchThread())
               dispatchThread = Thread.currentThread();
            // Outside mode 1 only a DispatchingEventQueue is ever assigned, which the cast in the
            // draining branch relies on.
            if (config.isUseCustomQueue() || dispatchThread != null || EventQueue.isDispatchThread())
            {
               eventQueue = new DispatchingEventQueue();
               queue.push(eventQueue);
            }
         }
         return;
      }
      else if (mode == 1)
      {
         if (eventQueue.peekEvent() != null) 
         {
            try
            {
               AWTEvent nextEvent = eventQueue.getNextEvent();
               Object source = nextEvent.getSource();             
               if (source instanceof Component)
                  ((Component)source).dispatchEvent(nextEvent);
               else if (source instanceof MenuComponent)
                  ((MenuComponent)source).dispatchEvent(nextEvent);
            } 
            catch (Throwable e)
            {
            }
            finally
            {
               // Runs even when dispatch throws, so the caller is told about each event taken.
               config.afterDispatch();
            }
         }
      }         
      else if (dispatchThread != null || EventQueue.isDispatchThread()) 
      {
         try
         {
            if(eventQueue.peekEvent() != null)
            {
               while(eventQueue.peekEvent() != null)
               {
                  AWTEvent nextEvent = eventQueue.getNextEvent();
                  ((DispatchingEventQueue)eventQueue).dispatchEvent(nextEvent);
               }
            }
            else
            {
               // When the queue is empty, wakeupEvent is posted instead, so the next call finds an
               // event.
               eventQueue.postEvent(wakeupEvent);
            }
         }
         catch (Throwable e) 
         {
         }
      }
   }

}
