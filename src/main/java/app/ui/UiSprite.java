package app.ui;

public class UiSprite {
}
