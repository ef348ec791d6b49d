package com.pi.sdk.cloud;

import java.util.Vector;

/**
 * Pools of request and response buffers for the cloud calls. A get never returns null and never
 * waits: when the pool is empty, released or not initialised, a new buffer is made. A buffer given
 * back is kept only while the pool is initialised and holds fewer than its size.
 */
public final class CSPooledResources {
	/** Largest response read by CSCloudServerImpl; also holds a SendData request (MTOM header + CHUNK_SIZE + footer). */
	public static final int BUFFER_SIZE = 50176;

	private static final Vector<CSHttpBuffer> _requestBuffers = new Vector<CSHttpBuffer>();
	private static final Vector<CSHttpBuffer> _responseBuffers = new Vector<CSHttpBuffer>();
	private static int _poolSize = 0;

	public static synchronized boolean isInitialized() {
		return _poolSize > 0;
	}

	/**
	 * Fills both pools with numberOfBuffers buffers each.
	 */
	public static synchronized void initialize(int numberOfBuffers) {
		_poolSize = numberOfBuffers;
		while (_requestBuffers.size() < _poolSize)
			_requestBuffers.addElement(new CSHttpBuffer(BUFFER_SIZE));
		while (_responseBuffers.size() < _poolSize)
			_responseBuffers.addElement(new CSHttpBuffer(BUFFER_SIZE));
	}

	/**
	 * Empties both pools. Buffers still in use are dropped when they are given back.
	 */
	public static synchronized void releaseResources() {
		_poolSize = 0;
		_requestBuffers.removeAllElements();
		_responseBuffers.removeAllElements();
	}

	public static synchronized CSHttpBuffer getCloudRequestBuffer() {
		return take(_requestBuffers);
	}

	public static synchronized void releaseCloudRequestBuffer(CSHttpBuffer buffer) {
		giveBack(_requestBuffers, buffer);
	}

	public static synchronized CSHttpBuffer getCloudResponseBuffer() {
		return take(_responseBuffers);
	}

	public static synchronized void releaseCloudResponseBuffer(CSHttpBuffer buffer) {
		giveBack(_responseBuffers, buffer);
	}

	private static CSHttpBuffer take(Vector<CSHttpBuffer> pool) {
		CSHttpBuffer buffer = pool.isEmpty() ? new CSHttpBuffer(BUFFER_SIZE) : pool.remove(pool.size() - 1);
		buffer._offset = 0;
		buffer._length = 0;
		return buffer;
	}

	private static void giveBack(Vector<CSHttpBuffer> pool, CSHttpBuffer buffer) {
		if (buffer != null && pool.size() < _poolSize && !pool.contains(buffer))
			pool.addElement(buffer);
	}
}
