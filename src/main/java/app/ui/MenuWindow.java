package app.ui;

public class MenuWindow {
}
