package rmt.common;

/**
 * Random group and timesheet key: the 36-character text of a java.util.UUID.
 */
public class UUID {

	private final String text;

	private UUID(String text) {
		this.text = text;
	}

	public static UUID randomUUID() {
		return new UUID(java.util.UUID.randomUUID().toString());
	}

	public String toString() {
		return text;
	}
}
