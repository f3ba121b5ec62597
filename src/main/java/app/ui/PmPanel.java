package app.ui;

public class PmPanel {
}
