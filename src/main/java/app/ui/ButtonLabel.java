package app.ui;

public class ButtonLabel {
}
