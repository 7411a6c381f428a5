/*
 * A plain HashMap subclass with no members of its own.
 */
package com.welsarel.efc;

import java.util.HashMap;

public class EntityStore extends HashMap {
}
