/*
 * Runs queued download requests one at a time, in insertion order, each on a background thread
 * that calls FileSizeTable.downloadFile. startNext() is meant to be polled: one call notices that
 * the worker has finished and clears it, and a later call starts the next pending pair.
 */
package app.config;

import android.util.Pair;

import java.util.ArrayList;

import app.config2.FileSizeTable;

public class TaskQueue
{
	private static TaskQueue instance = new TaskQueue();
	private PostThread currentWorker = null;
	public boolean active = false;
	private ArrayList pending = new ArrayList<>();
	
	private TaskQueue()
	{
	}
	
	public static TaskQueue getInstance()
	{
		return instance;
	}
	
	public void startNext()
	{
		if(this.currentWorker != null)
		{	
			// Clearing and starting happen on separate calls, so each task takes at least two
			// calls to be replaced by the next.
			if(!this.currentWorker.isAlive())	this.currentWorker = null;
		}
		
		else if(!this.pending.isEmpty())
		{
			Pair<String, String> task = (Pair<String, String>)this.pending.get(0);
			this.currentWorker = new PostThread(task.first, task.second);
			this.currentWorker.start();
			this.pending.remove(0);
		}
	}
	
	public void clearPending()
	{
		this.pending.clear();
	}
	
	public void enqueue(String host, String dirs)
	{
		Pair<String, String> retVal = new Pair<String, String>(host, dirs);
		// Pair equality compares both parts, so the same host and dirs are queued only once while
		// pending; once a pair is started, it can be queued again.
		if(this.pending.contains(retVal)) return;
		
		this.pending.add(retVal);
	}
	
	public boolean isBusy()
	{
		return this.currentWorker != null;
	}
	
	public boolean isIdle()
	{
		// Looks only at pending tasks; a worker may still be running, which isBusy reports.
		return this.pending.isEmpty();
	}
	
	private class PostThread extends Thread
	{
	    	private String host;
	    	private String dirs;
	    	
	    	PostThread(String host, String dirs)
	    	{
	    		this.host = host;
	    		this.dirs = dirs;
	    	}
	    	
	    	public void run()
		{
	    		FileSizeTable.downloadFile(this.host, this.dirs);
		}
	}
	
}
