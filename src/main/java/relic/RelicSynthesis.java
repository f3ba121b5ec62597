/*
 * Plain mutable holder filled through three setters, all starting at 0. degree and limit are
 * shorts, so each lies in -32768..32767.
 */
package relic;

/**
 * The result of a crysta synthesis as the server answers it: the crysta's item id, its degree
 * and its limit.
 */
public class RelicSynthesis {
    private int crystaId;
    private short degree;
    private short limit;

    public void setCrystaId(int crystaId) {
        this.crystaId = crystaId;
    }

    public void setDegree(short degree) {
        this.degree = degree;
    }

    public void setLimit(short limit) {
        this.limit = limit;
    }
}
