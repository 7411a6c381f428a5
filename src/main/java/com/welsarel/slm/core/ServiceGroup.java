/*
 * Entity subclass with no members of its own; it shares Entity's static field array.
 */
package com.welsarel.slm.core;

class ServiceGroup extends Entity{
}
