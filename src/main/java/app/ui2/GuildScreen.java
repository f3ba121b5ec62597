package app.ui2;

// The guild menu under the name the island's menu list gives it.
public class GuildScreen extends GuildMenu {
}
