/*
 * Carries one bus message: a type code and source fixed at creation, plus two public int arguments
 * and a payload that stay mutable. Instances come only from the create factories; the shorter one
 * sets both ints to zero.
 */
package bus;

public class BusEvent {
    public int arg1;
    public int arg2;
    public Object payload;

    private Object source;

    private int type;

    private BusEvent(Object source, int type) {
        this.source = source;
        this.type = type;
    }

    public static BusEvent create(Object source, int type, Object payload) {
        return create(source, type, 0, 0, payload);
    }

    public static BusEvent create(Object source, int type, int arg1, int arg2, Object payload) {
        BusEvent busEvent = new BusEvent(source, type);
        busEvent.arg1 = arg1;
        busEvent.arg2 = arg2;
        busEvent.payload = payload;

        return busEvent;
    }

    public int getType() {
        return type;
    }
}
