/*
 * Holds at most one outgoing Connection call, recorded as an action code with its arguments, until
 * flush runs it. Each queue method sets the code and the fields that call needs, replacing any
 * call not yet flushed. flush takes the connection's syncRoot monitor, clears the code, calls the
 * matching send method and then wakes threads waiting on that monitor, which can check isIdle.
 */
package GarnoRio;

class PendingCall
{	
	void queueStart(CodedException state)
	{
		pendingAction = 4;
		this.state = state;
	}

	void queueNamed(String key, CodedException state)
	{
		pendingAction = 7;
		name = key;
		this.state = state;
	}

	void queueFinish(CodedException state)
	{
		pendingAction = 5;
		this.state = state;
	}

	void queueBytes(byte[] buffer, String method, String field, String value, boolean[] auxData)
	{
		pendingAction = 3;
		this.buffer = buffer;
		this.method = method;
		this.field = field;
		this.value = value;
		this.auxData = auxData;
	}

	void queueText(String text)
	{
		pendingAction = 2;
		this.value = text;
	}

	void queueTriple(CodedException state, Object field1, Object field2)
	{
		pendingAction = 6;
		this.state = state;
		this.param1 = field1;
		this.param2 = field2;
	}

	void queueReset(CodedException state)
	{
		pendingAction = 8;
		this.state = state;
		// Clears the two arguments left over from queueTriple.
		this.param1 = null;
		this.param2 = null;
	}

	void flush()
	{
		int action;

		synchronized (monitor)
		{
			action = pendingAction;
			pendingAction = 0;

			// Code 0 or an unknown code sends nothing but still notifies waiters.
			switch (action)
			{
				case 4:
					connection.sendStart(state);
					break;
				
				case 5:
					connection.sendFinish(state);
					break;
				
				case 2:
					connection.sendText(value);
					break;
				
				case 3:
					connection.sendBytes(buffer, method, field, value, auxData);
					break;

				case 8:
					connection.sendReset(state);
					break;

				case 6:
					connection.sendTriple(state, param1, param2);
					break;
				
				case 7:
					connection.sendNamed(name, state);
					break;
			}

			ThreadMonitor.notifyWaiters(monitor);
		}
	}

	boolean isIdle()
	{
		return pendingAction == 0;
	}

	private Connection connection;

	private Object monitor;
	
	// 0 when nothing is queued.
	private int pendingAction;

	private CodedException state;
	
	private String name;

	private Object param1;
	private Object param2;

	private byte[] buffer;

	private String method;
	private String field;
	private String value;
	private boolean[] auxData;

	PendingCall(Connection connection)
	{
		this.connection = connection;

		monitor = connection.syncRoot;
	}
}
