package app.ui;

public class DisplayScaler {
}
