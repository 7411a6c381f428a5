/*
 * Empty interface; it declares no methods at all.
 */
package com.welsarel.efc;

public interface IBean {
}
