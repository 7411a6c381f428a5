/*
 * Keeps a thread parked in wait() until execute() sets the pending flag and notifies it, then runs
 * the subclass's process() and hands itself back with pool.returnWorker, so setPool must be called
 * before the first execute(). close() clears the run flag and wakes the thread.
 */
package org.lorberen.thread;

/**
 * ThreadPool에서 관리되는 작업 스레드.
 */
public
abstract class WorkerThread extends Thread {
  protected boolean doRun = true;
  private boolean pending = false;
  protected ThreadPool pool; 
  int id = NUMBER++;
  
  static int NUMBER = 0;

  protected WorkerThread() {}
  
  public int getID() {return id;}

  public void setPool(ThreadPool pool) {
    this.pool = pool;
  }

  public ThreadPool getPool() {return pool;}

  public
  void setDoRun(boolean doRun) {
    this.doRun = doRun;
  }

  public
  synchronized void close() {
    doRun = false;
    notify();
  }

  public
  synchronized void run() {
    while (doRun) {
      try {
        while (!pending && doRun) {
          wait();
        }
      } catch (InterruptedException e) {
        Thread.interrupted();
      }
      pending = false;
      process();
      
      pool.returnWorker(this);
    }
  }

  public synchronized void execute() {
    // 대기 중인 스레드를 깨워 작업 처리
    pending = true;
    notify();
  }

  protected abstract void process();

}
