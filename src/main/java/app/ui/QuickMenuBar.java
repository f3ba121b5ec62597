package app.ui;

public class QuickMenuBar {
}
