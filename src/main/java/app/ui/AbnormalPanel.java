package app.ui;

public class AbnormalPanel {
}
