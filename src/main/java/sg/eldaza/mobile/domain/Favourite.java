package sg.eldaza.mobile.domain;

/**
 * A favourite new project, stored as JSON under its id.
 */
public class Favourite {
	private String id;

	public String getId() {
		return id;
	}
}
