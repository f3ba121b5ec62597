package app.ui;

public class AccessibilityHost {
}
