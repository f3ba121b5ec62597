package app.scene;

/**
 * Always reports a count of zero.
 */
public class SceneStub {
	public int getCount() {
		return 0;
	}
}
