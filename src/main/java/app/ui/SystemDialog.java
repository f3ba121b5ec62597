package app.ui;

public class SystemDialog {
}
