/*
 * A single shared instance comes from getInstance; update and draw have empty bodies, so calling
 * them every frame changes no state.
 */
package app.skill;

/**
 * The field's weather, updated and drawn with the world while GameConfig.weatherEnabled is on.
 * No weather is handed to it in this build, so there is nothing to move or draw.
 */
public class WeatherEffect {
    private static final WeatherEffect instance = new WeatherEffect();

    private WeatherEffect() {
    }

    public static WeatherEffect getInstance() {
        return instance;
    }

    public void update() {
    }

    public void draw() {
    }
}
