package app.ui;

public class PlayerSession {
}
