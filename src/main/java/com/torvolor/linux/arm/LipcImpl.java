/*
 * Bridges Java callers to a native lipc library: most public methods pass their arguments, with
 * the handle returned by open, straight to a static native method. The plain property calls pass
 * null as the source and false as the dynamic flag, the Dynamic variants pass true, and methodCall
 * takes the sender, target and dynamic flag from a LipcRequest instead. Incoming events travel the
 * other way: the native layer calls onEvent, which only enqueues the payload and handler in one
 * shared LipcQueue. A single daemon thread, started once the framework reports that initialization
 * is complete, takes tuples off that queue in arrival order and calls each handler's fireRawEvent.
 */
package com.torvolor.linux.arm;

import com.amazon.ebook.util.log.Log;
import com.amazon.kindle.restricted.runtime.Framework;
import com.amazon.kindle.restricted.runtime.FrameworkInitializedListener;
import com.amazon.kindle.util.lipc.LipcException;
import com.amazon.kindle.util.lipc.LipcPropertyProvider;
import com.amazon.kindle.util.lipc.LipcPropertyProviderNew;
import com.amazon.kindle.util.lipc.LipcRequest;
import com.amazon.kindle.util.lipc.LipcRequestType;
import com.amazon.kindle.util.lipc.impl.Lipc;
import com.amazon.kindle.util.lipc.impl.LipcEventHandler;

import java.util.LinkedList;
import java.util.List;

public class LipcImpl implements Lipc {

    /**
     * Shared by the queue thread and by add for its added, fired and failed event messages.
     */
    private static final Log LOG = Log.tm("LipcImpl");
    
    /**
     * Static, so every LipcImpl instance and the static onEvent callback feed the same queue and
     * the same delivery thread.
     */
    private static LipcImpl.LipcQueue eventQueue;
    
    static {
        // Building the queue only registers a framework init listener; the delivery thread does
        // not run until initialization completes, so events that arrive earlier wait in
        // pendingEvents.
        eventQueue = new LipcQueue();
        // Backs every native method in this class; if the library cannot be loaded, the resulting
        // UnsatisfiedLinkError makes class initialization fail.
        System.loadLibrary("lipcjni");
    }
    
	/**
	 * Hash-array access with no source name and the dynamic flag off; methodCall reaches the same
	 * native with the request's sender and flag.
	 */
	public List accessProperty(long lHandle, String multiTargetName,
			String propertyName, List in) throws LipcException {
		return accessProperty0(lHandle, null, multiTargetName,
				propertyName, in, false);
	}

	/**
	 * Goes to a separate native that takes neither a source nor a dynamic flag.
	 */
	public List accessDynamicProperty(long lHandle, String multiTargetName,
			String propertyName, List in) throws LipcException {
		return accessDynamicProperty0(lHandle, multiTargetName,
				propertyName, in);
	}

	public void close(long lHandle) throws LipcException {
		close0(lHandle);
	}

	/**
	 * Shares getIntProperty0 with getDynamicIntProperty; the two differ only in the last argument,
	 * false here.
	 */
	public int getIntProperty(long lHandle, String multiTargetName,
			String propertyName) throws LipcException {
		return getIntProperty0(lHandle, null, multiTargetName,
							   propertyName, false);
	}

	public String getStringProperty(long lHandle, String multiTargetName,
			String propertyName) throws LipcException {
		return getStringProperty0(lHandle, null, multiTargetName, propertyName, false);
	}

	/**
	 * Same native as getIntProperty, with the dynamic flag set to true.
	 */
	public int getDynamicIntProperty(long lHandle, String multiTargetName,
			String propertyName) throws LipcException {
		return getIntProperty0(lHandle, null, multiTargetName, propertyName, true);
	}

	public String getDynamicStringProperty(long lHandle, String multiTargetName,
			String propertyName) throws LipcException {
		return getStringProperty0(lHandle, null, multiTargetName,
				propertyName, true);
	}

	/**
	 * The returned handle is the first argument of every other call here, and close ends it.
	 */
	public long open(String name) throws LipcException {
		return open0(name);
	}

	public void requestAlias(long lHandle, String alias) throws LipcException {
		requestAlias0(lHandle, alias);
	}

	public void postEvent(long lHandle, String eventName, List payloadList)
			throws LipcException {
		postEvent0(lHandle, eventName, payloadList);
	}

	/**
	 * This overload and the next are chosen at compile time by the provider type:
	 * LipcPropertyProvider goes to registerProperty0, LipcPropertyProviderNew to
	 * registerProperty1.
	 */
	public void registerProperty(long lHandle, String propertyName,
			LipcPropertyProvider iface, int propertySupports, int accessType)
			throws LipcException {
		registerProperty0(lHandle, propertyName,
				iface, propertySupports, accessType);
	}
	
	public void registerProperty(long lHandle, String propertyName,
			LipcPropertyProviderNew lppn, int propertySupports, int accessType)
			throws LipcException {
		registerProperty1(lHandle, propertyName,
				lppn, propertySupports, accessType);
	}

	/**
	 * The int and String overloads of setProperty resolve to the matching int or String native
	 * setProperty0.
	 */
	public void setProperty(long lHandle, String multiTargetName,
			String propertyName, int value) throws LipcException {
		setProperty0(lHandle, null, multiTargetName, propertyName, value, false);
	}

	public void setProperty(long lHandle, String multiTargetName,
			String propertyName, String value) throws LipcException {
		setProperty0(lHandle, null, multiTargetName, propertyName, value, false);
	}
	
	public void setDynamicProperty(long lHandle, String multiTargetName,
			String propertyName, int value) throws LipcException {
		setProperty0(lHandle, null, multiTargetName, propertyName, value, true);
	}
	
	public void setDynamicProperty(long lHandle, String multiTargetName,
			String propertyName, String value) throws LipcException {
		setProperty0(lHandle, null, multiTargetName, propertyName, value, true);
	}

	/**
	 * Events for this subscription come back through onEvent and run on the queue thread, not on
	 * the native thread that received them.
	 */
	public void subscribeTo(long lHandle, String eventName,
			String multiTargetName, LipcEventHandler iface) throws LipcException {
		subscribeTo0(lHandle, eventName, multiTargetName, iface);
	}

	public void unregisterProperty(long lHandle, String propertyName)
			throws LipcException {
		unregisterProperty0(lHandle, propertyName);
	}

	public void unsubscribeFrom(long lHandle, String eventName,
			String multiTargetName) throws LipcException {
		unsubscribeFrom0(lHandle, eventName, multiTargetName);
	}
	
	/**
	 * True only when called from inside handler delivery on the LipcEventQueue thread.
	 */
	public boolean isLipcEventThread() {
        return eventQueue.isQueueThread();
    }

	/**
     * Open up a lipc connection
     * @return lipc handle
     */
    private native static long open0(String name) throws LipcException;
    
    /**
     * Request alias name for your lipc connection
     */
    private native static void requestAlias0(final long lHandle, final String name) throws LipcException;
    
    /**
     * Close a lipc connection
     */
    private native static void close0(final long lHandle) throws LipcException;
        
    /**
     * Subscribe to a lipc event
     */
    private native static void subscribeTo0(final long lHandle, final String eventName, final String objectName,
            final LipcEventHandler iface) throws LipcException;
    
    /**
     * Unsubscribe to a lipc event
     */
    private native static void unsubscribeFrom0(final long lHandle, final String eventName, final String objectName)
            throws LipcException;
    
    /**
     * Post a lipc event
     */
    private native static void postEvent0(final long lHandle, final String eventName, final List payloadList)
            throws LipcException;
    
    /**
     * Get a lipc string property
     */
    private native static String getStringProperty0(final long lHandle, final String src, final String dst, final String propertyName, final boolean isDynamic)
            throws LipcException;

    /**
     * Get a lipc int property
     */
    private native static int getIntProperty0(final long lHandle, final String src, final String dst, final String propertyName, final boolean isDynamic) 
            throws LipcException;

    /**
     * Set a lipc string property
     */
    private native static void setProperty0(final long lHandle, final String src, final String dst, final String propertyName, final String value, final boolean isDynamic)
            throws LipcException;

    /**
     * Set a lipc int property
     */
    private native static void setProperty0(final long lHandle, final String src, final String dst, final String propertyName, final int value, final boolean isDynamic)
            throws LipcException;

    /**
     * Access a lipc hash property
     */
    private native static List accessProperty0(final long lHandle, final String src, final String dst, final String propertyName, final List hash, final boolean isDynamic)
            throws LipcException;
    
    /**
     * Access a lipc hash property
     */
    private native static List accessDynamicProperty0(final long lHandle, final String dst, final String propertyName, final List hash)
            throws LipcException;
    
    /**
     * Register a lipc property 
     */
    private native static void registerProperty0(final long lHandle, final String propertyName, 
            final LipcPropertyProvider iface, final int accessFlags, final int propertyType)
            throws LipcException;
    
    /**
     * Register a lipc property
     */
    private native static void registerProperty1(final long lHandle, final String propertyName, 
            final LipcPropertyProviderNew iface, final int accessFlags, final int propertyType)
            throws LipcException;
    
    /**
     * Unregister a lipc property
     */
    private native static void unregisterProperty0(final long lHandle, final String propertyName)
            throws LipcException;
    
    /**
     * Called from the JNI layer when an event is received.
     * It enqueues the event for the queue thread.
     */
    private final static void onEvent(final long lHandle, final List payload, final LipcEventHandler handler){
        // Runs on the native caller's thread; add only queues and notifies, so that thread does
        // not wait for the handler to finish.
        eventQueue.add(payload, handler);
    }
    
    /**
     * This class queues incoming events and notifies the Lipc event thread.
     */
    private static class LipcQueue implements Runnable {
        // tuples are pooled to avoid additional object allocations
        private static final int TUPLE_SIZE = 2;
        /**
         * FIFO of {payload, handler} arrays, guarded by its own monitor, which also serves as the
         * wait/notify point between add and run.
         */
        private LinkedList pendingEvents = new LinkedList();
        /**
         * Recycled two-slot arrays, guarded by their own monitor; the pool grows to the largest
         * number of tuples that were outstanding at one time.
         */
        private LinkedList tuplePool = new LinkedList();
        /**
         * Created here but started only from the framework init listener below.
         */
        private Thread thread = new Thread(this);
        
        public LipcQueue() {
            thread.setName("LipcEventQueue");
            // As a daemon the queue thread does not keep the JVM alive; priority 6 is one above
            // Thread.NORM_PRIORITY.
            thread.setDaemon(true);
            thread.setPriority(6);
            Framework.addInitListener(new FrameworkInitializedListener() {
                @Override
                public void onInitializationComplete() {
                    LipcQueue.this.thread.start();
                }});
        }
        
        public boolean isQueueThread() {
            // Compared by identity with the single queue thread, so every other thread gets false.
            return Thread.currentThread().equals(thread);
        }
        
        public void stop() {
            // The interrupt makes a pending or later wait throw InterruptedException, which ends
            // run; tuples still queued are delivered first, because wait is reached only once
            // pendingEvents is empty.
            thread.interrupt();
        }

        public Object[] getTuple()
        {
            synchronized( tuplePool )
            {
                // An empty pool falls back to a new array, so getTuple never returns null.
                if( tuplePool.size() == 0 )
                {
                    return  new Object[TUPLE_SIZE];
                }
                return (Object[])tuplePool.removeFirst();
            }
        }

        public void returnTuple( Object[] tuple )
        {
            synchronized( tuplePool )
            {
                // Clearing both slots keeps the pool from holding references to old payloads and
                // handlers.
                tuple[0] = null;
                tuple[1] = null;
                tuplePool.add( tuple );
            }
        }

        /**
         * Adds an event/handler tuple to the event queue and notifies the queue thread.
         */
        public void add(List event, LipcEventHandler handler) {
            // Taken before getTuple and the lock, so the logged start-to-end span includes any
            // wait for either monitor.
            long receiptTime = System.currentTimeMillis();

            Object[] tuple = getTuple();
            tuple[0] = event;
            tuple[1] = handler;
            synchronized (pendingEvents) {
                pendingEvents.addLast(tuple);
                // Expects the payload to hold the source at index 0 and the event name at index 1;
                // the same layout is read in run.
                LOG.info( "Added Event : Source - " + event.get( 0 ) + " , Event Name - " +
                        event.get(1) + " : Time Start - " + receiptTime +
                    ", End - " + System.currentTimeMillis() );
                // Wakes the queue thread if it is parked in pendingEvents.wait().
                pendingEvents.notifyAll();
            }
        }

        /**
         * This method is event queue processing thread.
         */
        public void run() {
            // The loop leaves only through InterruptedException.
            while( true ) {
                try {
                    Object[] tuple = null;
                    synchronized (pendingEvents) {

                        // After a wait, tuple is still null, so the loop goes round and checks the
                        // size again; this also covers wakeups with nothing queued.
                        if (pendingEvents.size() == 0) {
                            pendingEvents.wait();
                        } else {
                            // Only the dequeue happens under the lock; the handler runs outside it
                            // so add is not blocked while an event is delivered.
                            tuple = (Object[]) pendingEvents.removeFirst();
                        }
                    }

                    if( tuple != null ) {
                        long receiptTime = System.currentTimeMillis();

                        // All fields are read out before returnTuple, because it clears both slots
                        // and the pool may hand the same array to another add at once.
                        List event = (List) tuple[0];
                        String evtSource = (String)event.get(0);
                        String evtName = (String)event.get(1);
                        LipcEventHandler handler = (LipcEventHandler) tuple[1];

                        // Returned before firing, so a slow handler does not hold a pooled tuple.
                        returnTuple( tuple );

                        // An unchecked exception from a handler is logged, so the queue thread
                        // goes on delivering later events.
                        try {
                            // Only RuntimeException is caught; an Error thrown by a handler leaves
                            // run and ends the queue thread.
                            handler.fireRawEvent(event);
                        } catch (RuntimeException ex) {
                            LOG.error( "Failed Event : Source - " + evtSource + " , Event Name - " +
                                evtName + " : " + ex );
                        }
                        // Written after success and after a logged failure alike, with timing that
                        // covers only the delivery.
                        LOG.info( "Fired Event : Source - " + evtSource + " , Event Name - " + evtName +
                            " : Time Start - " + receiptTime + ", End - " + System.currentTimeMillis() );
                    }
                } catch (InterruptedException ex) {
                    return;
                }
            }
        }
    }
    
    /**
     * Dispatches a LipcRequest by type, passing the request's sender as the source: GET_INT yields
     * an Integer, GET_STRING a String, SET_INT and SET_STRING null, ACCESS_HASHARRAY a List, and
     * any other type null with no native call.
     */
    public Object methodCall(long lHandle, LipcRequest request) throws LipcException {
        LipcRequestType type = request.getType();
        String sender = request.getSender();
        String target = request.getTargetServiceName();
        String propertyName = request.getPropertyName();
        boolean isDynamic = request.isDynamic();
        
        if (type.equals(LipcRequestType.GET_INT)) {
            int value = getIntProperty0(lHandle, sender, target, propertyName, isDynamic);
            // Boxed because the method returns Object.
            return new Integer(value);
        }
        if (type.equals(LipcRequestType.GET_STRING)) {
            return getStringProperty0(lHandle, sender, target,
					propertyName, isDynamic);
        }
        // Read only after both getter types are handled, since the getters ignore the data.
        Object data = request.getData();
        if (type.equals(LipcRequestType.SET_INT)) {
            // For example, SET_INT carrying the String "5" fails here with LipcException before
            // any native call.
            if (null == data || !(data instanceof Integer)) {
                throw new LipcException(
                        "Null data or data type is not an integer");
            }
            setProperty0(lHandle, sender, target, propertyName, ((Integer) data).intValue(), isDynamic);
            return null;
        }
        if (type.equals(LipcRequestType.SET_STRING)) {
            if (null == data || !(data instanceof String)) {
                throw new LipcException(
                        "Null data or data type is not a String");
            }
            setProperty0(lHandle, sender, target, propertyName, (String) data, isDynamic);
            return null;
        }
        // Access a blob type
        if (type.equals(LipcRequestType.ACCESS_HASHARRAY)) {
            // The List is passed as the hash input, and the native result is returned as is.
            if (null == data || !(data instanceof List)) {
                throw new LipcException("Null data or data type is not a List");
            }
            return accessProperty0(lHandle, sender, target, propertyName, (List)data, isDynamic);
        }
        // An unmatched type gives the same null as a successful set.
        return null;
    }
}
