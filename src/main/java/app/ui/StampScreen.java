package app.ui;

public class StampScreen {
}
