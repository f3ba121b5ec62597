/*
 * An immutable Event value carrying an optional integer code, a required payload and a required
 * priority, with equality and hashing based on those values.
 */
package app.event;

final class AutoEvent extends Event {
    private final Integer code;
    private final Object payload;
    private final Priority priority;

    AutoEvent(Integer code, Object payload, Priority priority) {
        this.code = code;
        // Payload and priority are checked here so equals and hashCode can call them without null
        // checks; only the code may be null.
        if (payload == null) {
            throw new NullPointerException("Null payload");
        }
        this.payload = payload;
        if (priority == null) {
            throw new NullPointerException("Null priority");
        }
        this.priority = priority;
    }

    @Override
    public Integer getCode() {
        return this.code;
    }

    @Override
    public Object getPayload() {
        return this.payload;
    }

    @Override
    public Priority getPriority() {
        return this.priority;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Compares through Event's getters, so an instance equals any Event with the same three
        // values, not only another AutoEvent.
        if (obj instanceof Event) {
            Event eventVar = (Event) obj;
            Integer num = this.code;
            if ((num == null ? eventVar.getCode() == null : num.equals(eventVar.getCode())) && this.payload.equals(eventVar.getPayload()) && this.priority.equals(eventVar.getPriority())) {
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        Integer num = this.code;
        // Mixes the three hashes with multiplier 1000003 in wrapping int arithmetic, counting a
        // null code as 0. For example, a null code starts from 1000003 ^ 0 = 1000003, which is
        // multiplied by 1000003 before the payload hash is XORed in.
        return ((((1000003 ^ (num == null ? 0 : num.hashCode())) * 1000003) ^ this.payload.hashCode()) * 1000003) ^ this.priority.hashCode();
    }

    public String toString() {
        return "Event{code=" + this.code + ", payload=" + this.payload + ", priority=" + this.priority + "}";
    }
}
