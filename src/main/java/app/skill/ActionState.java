package app.skill;

/**
 * Holds a named action's progress. init and reset both start state at 2; reset keeps the id, name
 * and power.
 */
class ActionState
{
    private boolean active;
    private boolean done;
    private int id;
    private String name;
    private int state;
    private int count;
    private int power;
    private int timer;

    public boolean isActive() {
        return this.active;
    }

    public int getPower() {
        return this.power;
    }

    public String getName() {
        return this.name;
    }

    public int getState() {
        return this.state;
    }

    public int getTimer() {
        return this.timer;
    }

    public boolean isDone() {
        return this.done;
    }

    public int getId() {
        return this.id;
    }

    public int getCount() {
        return this.count;
    }

    public void init(Integer id, String name) {
        this.id = id;
        this.name = name;
        this.state = 2;
        this.count = 0;
        this.power = 0;
        this.active = false;
        this.done = false;
        this.timer = 0;
    }

    public void reset() {
        this.state = 2;
        this.count = 0;
        this.active = false;
        this.done = false;
        this.timer = 0;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
