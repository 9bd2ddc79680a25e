package info.selmevia.capture.master;

/**
 * EventBus event that carries one message name, such as "record_complete".
 */
public class TextHolder {
	public final String value;

	public TextHolder(String value) {
		this.value = value;
	}
}
