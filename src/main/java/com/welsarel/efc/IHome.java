/*
 * Empty interface implemented by HomeImpl; declares no methods.
 */
package com.welsarel.efc;

public interface IHome {
}
