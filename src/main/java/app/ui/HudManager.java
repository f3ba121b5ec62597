package app.ui;

public class HudManager {
}
