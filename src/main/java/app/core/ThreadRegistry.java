/*
 * Keeps a process-wide set of running ManagedThreads so stopAll can call doWork on each. A
 * ManagedThread adds itself when run starts and removes itself after runTask returns. One lock
 * guards the set for register, unregister and stopAll.
 */
package app.core;

import logging.Logger2;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ThreadRegistry 
{
	public static abstract class ManagedThread extends Thread
	{
		public abstract void doWork();
		
		public ManagedThread(Runnable runnable) 
		{
			super(runnable);
		}
		
		public ManagedThread(String name)
		{
			super(name);
		}
		
		public void runTask()
		{
			// Thread.run executes the Runnable passed to the constructor, or does nothing for the
			// name-only constructor.
			super.run();
		}
		
		@Override
		public final void run()
	    {
			// register to the registry just before running.
			ThreadRegistry.getInstance().register(this);
			runTask();
			ThreadRegistry.getInstance().unregister(this);
	    }
	}

	
	
	public static ThreadRegistry instance;

	private Set<ManagedThread> threads = new HashSet<ManagedThread>();
	private Lock lock = new ReentrantLock();
	
	private ThreadRegistry()
	{
		
	}
	
	public static synchronized ThreadRegistry getInstance()
	{
		if (null == instance)
			instance = new ThreadRegistry();
		return instance;
	}
	
	public void register(ManagedThread thread)
	{
		lock.lock();
		try 
		{
			threads.add(thread);
		} 
		finally
		{
			lock.unlock();
		}
	}
	
	public void unregister(ManagedThread thread)
	{
		lock.lock();
		try 
		{
			threads.remove(thread);
		} 
		finally
		{
			lock.unlock();
		}		
	}
	
	public void stopAll() 
	{
		lock.lock();
		
		try 
		{
			// The lock is held while every doWork runs, so threads finishing meanwhile block in
			// unregister until it is released.
			Logger2.log("============= stopAndRemoveAllThreads() =========== size=" + threads.size());
			
			for (ManagedThread thread : threads)
				thread.doWork(); 
			
			// Cleared threads that are still running later call unregister, which then removes
			// nothing.
			threads.clear();
		} 
		finally
		{
			lock.unlock();
		}		
	}
	
}
