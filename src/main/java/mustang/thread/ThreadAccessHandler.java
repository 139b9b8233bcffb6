/*
 * Lets a thread register an entry, run its access hook, and block until another thread calls
 * notify with the same id or the timeout passes. Entries live in one list, guarded by
 * synchronizing on that list. Lookups scan from the newest entry backward, so with duplicate ids
 * the latest registration wins. The waiting thread and the notifier meet on the entry's own
 * monitor.
 */
package mustang.thread;

import mustang.set.ArrayList;

public final class ThreadAccessHandler implements ThreadAccess{
  /** Default timeout */
  public static final int TIMEOUT=30*1000;

  private ArrayList entryList=new ArrayList();

  /** Return Entry */
  public ThreadAccessEntry getEntry(int id){
    synchronized(entryList){
      for(int i=entryList.size()-1;i>=0;i--){
        ThreadAccessEntry entry=(ThreadAccessEntry)entryList.get(i);
        if(entry.id==id)return entry;
      }
      return null;
    }
  }

  public void addEntry(ThreadAccessEntry entry){
    synchronized(entryList){
      entryList.add(entry);
    }
  }

  public boolean removeEntry(ThreadAccessEntry entry){
    synchronized(entryList){
      for(int i=entryList.size()-1;i>=0;i--){
        if(entry==entryList.get(i)){
          entryList.removeAt(i);
          return true;
        }
      }
      return false;
    }
  }

  public ThreadAccessEntry removeEntry(int id){
    synchronized(entryList){
      for(int i=entryList.size()-1;i>=0;i--){
        ThreadAccessEntry entry=(ThreadAccessEntry)entryList.get(i);
        if(entry.id==id){
          entryList.removeAt(i);
          return entry;
        }
      }
      return null;
    }
  }
  // --------------------------------------------------------------------------
  /** Execute Entry */
  public Object access(ThreadAccessEntry entry){
    return access(entry,TIMEOUT);
  }

  /** Execute Entry */
  public Object access(ThreadAccessEntry entry,int timeout){
    // The entry is registered before access() runs, so a notify triggered from inside the hook can
    // already find it.
    addEntry(entry);
    try{
      entry.access();
      synchronized(entry){
        // Remaining time is recomputed after each wake-up, so early wake-ups keep waiting. For
        // example, with a timeout of 30000 and a wake after 10000 ms, it waits again for about
        // 20000.
        long end=System.currentTimeMillis()+timeout;
        for(long t=timeout;entry.result==ThreadAccessEntry.NONE&&t>0;t=end-System.currentTimeMillis()){
          // Restores the interrupt status and stops waiting, returning whatever result is present.
          try{entry.wait(t);}catch(InterruptedException e){Thread.currentThread().interrupt();break;}
        }
      }
      // NONE here means the wait timed out or was interrupted before a result arrived.
      return entry.result;
    }finally{
      removeEntry(entry);
    }
  }

  // --------------------------------------------------------------------------
  /** Execute Notify(Set Result to entry) */
  public void notify(int id,Object result){
    ThreadAccessEntry entry=getEntry(id);
    if(entry!=null){
      // An id with no registered entry is ignored, for example after its waiter has timed out and
      // removed it.
      entry.result=result;
      synchronized(entry){entry.notifyAll();}
    }
  }
}
