package app.scene;

/**
 * Migration handler polled by TitleScene in test mode 4; its update always reports 0, so it stays
 * until TitleScene is unloaded.
 */
public class SceneStub {
	public int update() {
		return 0;
	}
}
