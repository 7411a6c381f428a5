/*
 * Defines one callback, sync, which takes no arguments and returns nothing.
 */
package com.welsarel.inf;

/**
 * IEntityObserver 인터페이스
 */
public interface IEntityObserver
{
    public abstract void sync();
}
