/*
 * Counts down two values for one field entry: remainingTime in seconds, and time, which starts at
 * GameConfig.serverTime minus startTime, or at 0 when startTime is 0. advance feeds in elapsed
 * milliseconds and subtracts whole seconds from both counters. It keeps the part under one second
 * for the next call. The getters split the counters into hours, minutes and seconds for display.
 */
package app.field;

import app.config.GameConfig;

public class RemainingTime {
    private int id;
    private int remainingTime;
    private int count;
    private int rank;
    private int milliseconds;
    private String fieldName;
    private int time;
    private int type;

    public RemainingTime(int id, int remainingTime, int count, int rank, int startTime, int type) {
        this.id = id;
        this.remainingTime = remainingTime;
        this.count = count;
        this.rank = rank;
        this.milliseconds = 0;
        this.fieldName = MapManager.getFieldName(id);
        if (startTime == 0) {
            this.time = 0;
        } else {
            this.time = GameConfig.serverTime - startTime;
        }
        this.type = type;
    }

    /**
     * Both counters stop at 0. Starting from 0, a call with 1500 removes 1 second and keeps 500,
     * then a call with 700 removes 1 more and keeps 200.
     */
    public void advance(double d) {
        this.milliseconds = (int) (((double) this.milliseconds) + d);
        this.remainingTime -= this.milliseconds / 1000;
        if (this.remainingTime < 0) {
            this.remainingTime = 0;
        }
        this.time -= this.milliseconds / 1000;
        if (this.time < 0) {
            this.time = 0;
        }
        this.milliseconds %= 1000;
    }

    public int getCount() {
        return this.count;
    }

    /**
     * Splits time, so 3725 gives hours 1, minutes 2 and seconds 5.
     */
    public int getHours() {
        return this.time / 3600;
    }

    public int getId() {
        return this.id;
    }

    public String getLabel() {
        return this.fieldName;
    }

    public int getMinutes() {
        return (this.time % 3600) / 60;
    }

    public int getRank() {
        return this.rank;
    }

    /**
     * remainingTime splits only into minutes and seconds, so 3725 gives 62 and 5.
     */
    public int getRemainingMinutes() {
        return this.remainingTime / 60;
    }

    public int getRemainingSeconds() {
        return this.remainingTime % 60;
    }

    public int getSeconds() {
        return (this.time % 3600) % 60;
    }

    /**
     * Checks time only. remainingTime can reach 0 without this returning true.
     */
    public boolean isExpired() {
        return this.time <= 0;
    }

    public void resetRemainder() {
        this.milliseconds = 0;
    }
}
