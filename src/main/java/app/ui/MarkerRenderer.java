package app.ui;

public class MarkerRenderer {
}
