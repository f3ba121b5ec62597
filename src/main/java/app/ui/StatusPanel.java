package app.ui;

public class StatusPanel {
}
