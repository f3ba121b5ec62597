package app.island;

/**
 * Login to one's own island (login type 1, sent by SceneManager.processLogin): connects to the
 * island server and then opens the island.
 */
public class IslandEditScene extends IslandConnectScene {
}
