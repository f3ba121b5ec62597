package app.island;

/**
 * Login to another player's island by invitation (login types 2 and 3, sent by
 * SceneManager.processLogin): connects to the island server and then opens the island.
 */
public class IslandInvitScene extends IslandConnectScene {
}
