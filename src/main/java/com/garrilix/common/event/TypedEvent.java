package com.garrilix.common.event;

/** An event of a kind (an EventType constant) with a type value. */
public class TypedEvent {
    private final int kind;
    private final int type;

    public TypedEvent(int kind, int type) {
        this.kind = kind;
        this.type = type;
    }

    public int getKind() {
        return kind;
    }

    public int getType() {
        return type;
    }
}
